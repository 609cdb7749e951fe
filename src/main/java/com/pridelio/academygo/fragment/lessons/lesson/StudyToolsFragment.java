/*
 * Lists a lesson's study tools and routes a tapped item by its type. References open their link.
 * Care plans, cheat sheets, mnemonics, pathocharts, images and audio require a library
 * subscription, and without one a premium prompt is shown instead. The fragment opens its own
 * Realm instance in onCreateView and closes it in onDestroyView. The lesson is queried
 * asynchronously, the adapter is built on the first valid change callback, and it is refreshed
 * with detached copies after that. Audio playback is handed to the lesson fragment in the lesson
 * container.
 */
package com.pridelio.academygo.fragment.lessons.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.adapter.lessons.LessonStudyToolsAdapter;
import com.pridelio.academygo.flow.lesson.OneLessonFragment;
import com.pridelio.academygo.flow.media.ImageActivity;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.fragment.library.CarePlanFragment;
import com.pridelio.academygo.fragment.library.MnemonicHolderFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.helper.MediaPlayerHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.SnackbarHelper;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.model.library.Reference;
import com.pridelio.academygo.service.PlayerService;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

public class StudyToolsFragment extends Fragment implements LessonStudyToolsAdapter.ActionListener
{

    public static final String ARGUMENT_LESSON_ID = "com.pridelio.academygo.fragment.lessons.StudyToolsFragment.ARGUMENT_LESSON_ID";

    /**
     * This Realm instance belongs to this fragment alone. It is opened per view and must be closed
     * in onDestroyView.
     */
    private Realm mRealm;
    private Lesson mLesson;
    private LessonStudyToolsAdapter mAdapter;
    private RecyclerView mRecycler;

    private View mView;

    @NonNull
    public static StudyToolsFragment newInstance(int lessonId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_LESSON_ID, lessonId);

        StudyToolsFragment fragment = new StudyToolsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_study_tools, null);

        mRealm = Realm.getDefaultInstance();
        // findFirstAsync returns at once with an object that is not yet loaded. Its data reaches
        // this fragment only through the change listener below.
        mLesson = mRealm.where(Lesson.class).equalTo("id", getArguments().getInt(ARGUMENT_LESSON_ID)).findFirstAsync();

        // setup change listener and load data into adapter when become available
        mLesson.addChangeListener(new RealmChangeListener<RealmModel>()
        {
            @Override
            public void onChange(RealmModel object)
            {
                // The object is not valid when no lesson with that id exists, or when the data is
                // unusable. In that case nothing is shown.
                if (!mLesson.isValid())
                {
                    return;
                }
                // The first valid callback builds the adapter. Later callbacks give it a fresh
                // unmanaged copy and redraw the list.
                if (mAdapter != null)
                {
                    mAdapter.refreshData(mRealm.copyFromRealm((Lesson) object));
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    initAdapter();
                }
            }
        });

        mRecycler = mView.findViewById(R.id.recycler);
        // The layout manager is set now, but the adapter is attached only once data arrives, in
        // initAdapter.
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return mView;
    }

    /**
     * The adapter gets an unmanaged copy of the lesson rather than the live object owned by
     * mRealm.
     */
    private void initAdapter()
    {
        mAdapter = new LessonStudyToolsAdapter(getActivity(), mRealm.copyFromRealm(mLesson), this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView()
    {
        // mRealm is null if onCreateView never ran, so it is checked for null before it is closed.
        if (mRealm != null && !mRealm.isClosed())
        {
            mRealm.close();
        }

        super.onDestroyView();
    }

    @Override
    public void onItemClick(Object object)
    {
        // Every branch below casts or uses the activity, so nothing is handled while the fragment
        // is detached.
        if (getActivity() == null)
        {
            return;
        }
        if (object instanceof Reference)
        {
            Reference reference = (Reference) object;

            // An empty link shows an error snackbar instead of opening.
            if (reference.getLink().isEmpty())
            {
                SnackbarHelper.make(getContext(), mView, getString(R.string.link_is_empty), Snackbar.LENGTH_SHORT, R.color.textError);
            }
            else
            {
                IntentHelper.openUrl(getActivity(), reference.getLink());
            }
        }
        else if (object instanceof CarePlan)
        {
            CarePlan carePlan = (CarePlan) object;
            // Each library type uses the same gate. Without a subscription the premium prompt is
            // shown. With one, the lesson panel is collapsed and the main fragment is replaced.
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                ((MainActivity) getActivity()).collapseLessonFragment();
                FragmentHelper.replaceFragment(getActivity(), CarePlanFragment.newInstance(carePlan.getId()));
            }
        }
        else if (object instanceof CheatSheet)
        {
            CheatSheet cheatSheet = (CheatSheet) object;
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                ((MainActivity) getActivity()).collapseLessonFragment();
                FragmentHelper.replaceFragment(getActivity(), WebViewFragment.newInstance(
                    cheatSheet.getCheatSheetTitle(), cheatSheet.getCheatSheetUrl(), true, 0));
            }
        }
        else if (object instanceof Mnemonic)
        {
            Mnemonic mnemonic = (Mnemonic) object;
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                ((MainActivity) getActivity()).collapseLessonFragment();
                // The mnemonic screen gets a one-element id array and that same id as the starting
                // item. For example, id 42 gives [42] with 42 as the start.
                int[] mnemonics = {mnemonic.getId()};
                FragmentHelper.replaceFragment(getActivity(), MnemonicHolderFragment.newInstance(mnemonics, mnemonics[0]));
            }
        }
        else if (object instanceof Pathochart)
        {
            Pathochart pathochart = (Pathochart) object;
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                ((MainActivity) getActivity()).collapseLessonFragment();
                FragmentHelper.replaceFragment(getActivity(), WebViewFragment.newInstance(
                    pathochart.getTitle(), pathochart.getUrl(), true, 0));
            }
        }
        else if (object instanceof Image)
        {
            Image image = (Image) object;
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                // Images open as a separate activity, so the lesson panel is left as it is.
                startImageActivity(image);
            }
        }
        else if (object instanceof Audio)
        {
            Audio audio = (Audio) object;
            if (!((MainActivity) getActivity()).isLibrarySubscribed())
            {
                noAccess();
            }
            else
            {
                initiateAudioPlaying(audio);
            }
        }
    }

    /**
     * Shows the premium prompt. Only the positive button has an action here: it collapses the
     * lesson panel and starts the full-access purchase.
     */
    private void noAccess()
    {
        DialogHelper.INSTANCE.showDialogWithActionButtons(
            getActivity(), true, 0, R.string.study_tools_available_to_premium,
            R.string.start_free_trial, R.string.no_thanks, new DialogHelper.OnActionListener()
            {
                @Override
                public void onPositive(@Nullable Object data)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    ((MainActivity) getActivity()).collapseLessonFragment();
                    ((MainActivity) getActivity()).purchaseFullAccess();
                }
            });
    }

    private void startImageActivity(Image image)
    {
        if (getActivity() == null)
        {
            return;
        }

        // The online check's result is ignored. The helper may show a snackbar, but the image
        // activity starts either way.
        NetworkHelper.isOnline(getActivity(), mView, NetworkHelper.SNACK);

        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra("flow.media.ImageActivity.EXTRA_ID", image.getId());
        intent.putExtra("flow.media.ImageActivity.EXTRA_URL", image.getUrl());

        startActivity(intent);
    }

    /**
     * Audio with a null or empty URL is ignored. Otherwise the fragment in the lesson container
     * must be a OneLessonFragment, because it is cast and told to play the URL.
     */
    private void initiateAudioPlaying(Audio audio)
    {
        if (getActivity() == null || audio.getUrl() == null || audio.getUrl().isEmpty())
        {
            return;
        }

        ((OneLessonFragment) FragmentHelper.getCurrentFragment(getActivity(), R.id.lesson_container)).playAudio(audio.getUrl());
    }

    //----------------------------------------------------------------------------------------------
    // Service prepared interface and receiver
    //----------------------------------------------------------------------------------------------

    public interface ServicePreparedListener
    {
        /**
         * Receives the player service's media helper once the service reports it is not playing.
         */
        void onPrepared(MediaPlayerHelper mediaPlayerHelper);
    }

    /**
     * When the not-playing action arrives, the pending listener gets the service's media helper
     * and is then cleared, so each listener is called at most once.
     */
    public class ServicePreparedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.pridelio.academygo.receiver.PlayerService.ACTION_NOT_PLAYING"))
            {
                if (mServicePreparedListener != null)
                {
                    mServicePreparedListener.onPrepared(PlayerService.getInstance().getMediaPlayerHelper());
                    mServicePreparedListener = null;
                }
            }
        }
    }

    /**
     * One-shot listener that the receiver consumes and clears.
     */
    private ServicePreparedListener mServicePreparedListener;
    private ServicePreparedReceiver mServicePreparedReceiver;
}

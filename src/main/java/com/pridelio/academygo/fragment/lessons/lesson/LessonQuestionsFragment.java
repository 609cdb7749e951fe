/*
 * Shows how many questions a lesson has. When Start is pressed while online, it loads those
 * questions through a loader and then opens the practicing screen with the result, or shows an
 * error. While loading, the button is disabled and a progress dialog is shown. onLoadFinished
 * restores both, and onDestroyView also dismisses the dialog.
 */
package com.pridelio.academygo.fragment.lessons.lesson;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.fragment.npq.PracticingFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.GetQuestionsLoader;

import java.util.ArrayList;

public class LessonQuestionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>
{

    public static final String ARGUMENT_QUESTIONS = "com.pridelio.academygo.fragment.lessons.lesson.LessonOutlineFragment.ARGUMENT_QUESTIONS";

    private ArrayList<String> mQuestionIds;
    private View mStartBtn;
    private MaterialDialog mProgress;

    @NonNull
    public static LessonQuestionsFragment newInstance(ArrayList<String> questions)
    {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARGUMENT_QUESTIONS, questions);

        LessonQuestionsFragment fragment = new LessonQuestionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lesson_questions, null);

        // The question id list must be present, because its size is read right away. The label is
        // the string resource followed by ": " and the count, for example 12.
        mQuestionIds = getArguments().getStringArrayList(ARGUMENT_QUESTIONS);

        ((TextView) view.findViewById(R.id.number_of_questions)).setText(
            TextUtils.concat(getString(R.string.number_of_questions), ": ", String.valueOf(mQuestionIds.size())));

        // Registers this fragment as the callbacks for loader id 1016. The click handler below
        // restarts that same id and forces the load.
        getLoaderManager().initLoader(1016, null, this);

        mStartBtn = view.findViewById(R.id.start);
        mStartBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetworkHelper.isOnline(getActivity(), NetworkHelper.ALERT))
                {
                    mStartBtn.setEnabled(false);
                    mProgress = DialogHelper.INSTANCE.getProgressDialog(getContext(), R.string.getting_questions);
                    mProgress.show();
                    // restartLoader drops any earlier loader with id 1016 and builds a fresh one
                    // through onCreateLoader. forceLoad then starts it.
                    getLoaderManager().restartLoader(1016, null, LessonQuestionsFragment.this).forceLoad();
                }
            }
        });

        return view;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        // The loader is built from the question ids read in onCreateView.
        return new GetQuestionsLoader(getContext(), mQuestionIds);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data)
    {
        // A result that arrives after the fragment is detached is ignored. Otherwise the loader is
        // destroyed at once, so the same result is not delivered again.
        if (!isAdded())
        {
            return;
        }
        getLoaderManager().destroyLoader(loader.getId());

        mStartBtn.setEnabled(true);

        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.dismiss();
        }

        if (data instanceof Object[])
        {
            // An Object[] result has a Long first element, passed to PracticingFragment; any other
            // result (null, or an Integer for no questions) shows the error.
            Object[] result = (Object[]) data;

            // The lesson panel is collapsed only when an activity is attached.
            if (getActivity() != null)
            {
                ((MainActivity) getActivity()).collapseLessonFragment();
            }
            // The first element of the result becomes the practicing screen's argument, and the
            // second argument is true.
            FragmentHelper.replaceFragment(getActivity(), PracticingFragment.newInstance((Long) result[0], true));
        }
        else
        {
            DialogHelper.INSTANCE.showDialogWithActionButtons(getContext(), true,
                R.string.error, R.string.error_unknown, R.string.ok);
        }
    }

    /**
     * Nothing from the loader's data is kept, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader)
    {
    }

    @Override
    public void onDestroyView()
    {
        // A dialog still open when the view goes away would outlive its window, so it is dismissed
        // here.
        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.dismiss();
        }
        super.onDestroyView();
    }
}

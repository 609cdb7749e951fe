/*
 * Shows a course's modules from the local Realm store as a list. A change listener keeps the
 * adapter in step with the store by handing it detached copies. On view creation it may also start
 * a sync for the course once per process, send any stored video tracking record, and check lesson
 * time for users without a lesson subscription. The base class load callbacks drive the progress
 * bar. Toolbar elevation follows the scroll position once the header height is known. Tapping a
 * lesson either reuses the lesson fragment already open for it or adds a new one.
 */
package com.pridelio.academygo.fragment.lessons;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.lessons.ModulesAdapter;
import com.pridelio.academygo.asynctask.GetLessonTimeCounter;
import com.pridelio.academygo.asynctask.SendVideoTrackingAsyncTask;
import com.pridelio.academygo.flow.lesson.OneLessonFragment;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DateTimeHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.Module;
import com.pridelio.academygo.model.lessons.TimeCounter;
import com.pridelio.academygo.view.HeaderItemDecoration;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModulesFragment extends BaseFragment implements ModulesAdapter.ActionListener,
        BaseFragment.OnLoadListener
{

    public static final String ARGUMENT_COURSE_ID = "com.pridelio.academygo.fragment.lessons.ModulesFragment.ARGUMENT_COURSE_ID";

    private ProgressBar mProgress;
    private RecyclerView mRecycler;

    private Course mCourse;
    private RealmResults<Module> mModules;
    private LinearLayoutManager mLayoutManager;

    private int mAbsoluteScrolling = 0;

    /**
     * Course ids whose sync has already been started. The list is static, so all instances share
     * it, and only reset() empties it.
     */
    private static List<Integer> sSynced = new ArrayList<>();

    /**
     * Replaces the list instead of clearing it in place, so every course becomes eligible for sync
     * again the next time its view is created.
     */
    public static void reset()
    {
        sSynced = new ArrayList<>();
    }

    /**
     * The course id travels in the fragment arguments, so onCreateView can read it back after the
     * fragment is recreated.
     */
    @NonNull
    public static ModulesFragment newInstance(int courseId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_COURSE_ID, courseId);

        ModulesFragment fragment = new ModulesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView()
    {
        // The adapter is detached first and all listeners are removed, so no store change can
        // reach a view that is being torn down.
        mRecycler.setAdapter(null);
        mModules.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_modules, null);
        int courseId = getArguments().getInt(ARGUMENT_COURSE_ID);
        setOnLoadListener(this);
        mProgress = view.findViewById(R.id.progress);
        mRecycler = view.findViewById(R.id.recycler);

        // The course must already be stored here. Its title is HTML and is reduced to plain text
        // for the app bar.
        mCourse = realm().where(Course.class).equalTo("id", courseId).findFirst();
        setAppBar(Html.fromHtml(mCourse.getTitle()).toString(), true, 0);

        // modules
        mModules = realm().where(Module.class).equalTo("courseId", courseId).findAll().sort("order", Sort.ASCENDING);
        // On each store change the whole result set is copied again and the adapter is refreshed.
        // Changes that arrive before the adapter is attached are skipped, because the adapter is
        // built with its own copy a few lines below.
        mModules.addChangeListener(new RealmChangeListener<RealmResults<Module>>()
        {
            @Override
            public void onChange(@NonNull RealmResults<Module> modules)
            {
                if (mRecycler.getAdapter() != null)
                {
                    ((ModulesAdapter) mRecycler.getAdapter()).refreshData(realm().copyFromRealm(mModules));
                    mRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // Kept in a field because the scroll listener asks it for the first completely visible
        // item.
        mLayoutManager = new LinearLayoutManager(getMama(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);

        // The adapter gets unmanaged copies of the course and modules, never live Realm objects.
        // The header decoration draws its headers from the same adapter.
        ModulesAdapter adapter = new ModulesAdapter(getMama(), realm().copyFromRealm(mCourse), realm().copyFromRealm(mModules), this);
        mRecycler.addItemDecoration(new HeaderItemDecoration(mRecycler, adapter));
        mRecycler.setAdapter(adapter);

        // The id is recorded before sync runs, so a failed or offline sync is not retried until
        // reset(). The isOnline argument and the sync request code both depend on whether any
        // modules are stored: SNACK and 11 when none are, NONE and 12 otherwise.
        if (!sSynced.contains(courseId)
            && NetworkHelper.isOnline(getContext(), view, mModules.size() == 0 ? NetworkHelper.SNACK : NetworkHelper.NONE))
        {
            sSynced.add(courseId);
            sync(mModules.size() == 0 ? 11 : 12, courseId);
        }

        // Both calls run on every view creation, whether or not a sync was started.
        sendVideoTrackingStatistics();
        checkTimeLeft();

        addLessonCollapseObserver(mRecycler, 0);

        return view;
    }

    @Override
    public void onHeaderHeightCalculated(int height)
    {
        // A new scroll listener is added on every call. Elevation is 0 while item 0 is fully
        // visible and the toolbar_elevation dimension otherwise. For example, if position 0 is
        // reported it stays flat, and if position 3 is reported it is raised.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy)
            {
                getMama().getToolbarLayout().setElevation(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 ?
                    0 : getMama().getResources().getDimension(R.dimen.toolbar_elevation));
            }
        });
    }

    @Override
    public void onItemClick(int lessonId)
    {
        // If the fragment in the lesson container is already showing this lesson id, it is told to
        // open instead of being replaced.
        Fragment fragment = FragmentHelper.getCurrentFragment(getMama(), R.id.lesson_container);

        if (fragment != null && ((OneLessonFragment) fragment).lessonId == lessonId)
        {
            ((OneLessonFragment) fragment).onOpenPressed();
        }
        else
        {
            FragmentHelper.addLessonFragment(getMama(), OneLessonFragment.Companion.newInstance(lessonId, false, false), 0, 0, 0, 0);
        }
    }

    /**
     * Reads the stored tracking id and time, with 0 when absent. It sends only when time is above
     * 0 and the device is online, using integer division by 1000, so 45500 is sent as 45. Both
     * keys are removed afterwards whether or not anything was sent.
     */
    private void sendVideoTrackingStatistics()
    {
        int id = AcademyApp.getInstance().getSp().getInt("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_ID", 0);
        long time = AcademyApp.getInstance().getSp().getLong("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_TIME", 0);

        if (time > 0 && NetworkHelper.isOnline(getActivity(), NetworkHelper.NONE))
        {
            new SendVideoTrackingAsyncTask(id, time/1000).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        AcademyApp.getInstance().getSp().edit()
            .remove("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_ID")
            .remove("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_TIME")
            .apply();
    }

    /**
     * Runs only for users without a lesson subscription and only while online. The transaction
     * runs off the main thread.
     */
    private void checkTimeLeft()
    {
        if (!getMama().isLessonSubscribed() && NetworkHelper.isOnline(getContext(), 0))
        {
            realm().executeTransactionAsync(new Realm.Transaction()
            {
                @Override
                public void execute(@NonNull Realm realm)
                {
                    // Today's counter is looked up by the current date formatted as yyyy-MM-dd. If
                    // there is none, a new counter is created and stored first.
                    TimeCounter timeCounter = realm.where(TimeCounter.class).equalTo(
                        "id", DateTimeHelper.getFormattedDate(new Date(), "yyyy-MM-dd")).findFirst();

                    if (timeCounter == null)
                    {
                        timeCounter = new TimeCounter();
                        realm.copyToRealmOrUpdate(timeCounter);
                    }

                    // The not-sent time read inside the transaction is passed to the background
                    // task.
                    new GetLessonTimeCounter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeCounter.getNotSentTime());
                }
            });
        }
    }

    /**
     * Every request code gets the same treatment: the progress bar is shown at start and hidden at
     * end.
     */
    @Override
    public void onLoadStart(int requestCode)
    {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadEnd(int requestCode)
    {
        mProgress.setVisibility(View.GONE);
    }
}

/*
 * Hub screen for the practice-question section. It shows profile tiles in a staggered grid and
 * routes tile clicks to the practice, achievements, quizzes, saved-questions or
 * category-statistics screens. Statistics come from an NpqStatsLoader under id 1010. The static
 * sRefreshed flag makes only the first view creation per process force a network reload; later
 * creations call initLoader on the activity's manager instead. Each finished load destroys the
 * loader, stops the refresh spinner and may refresh the adapter. On every view creation the screen
 * also tries to upload questions when online. It observes the subscription observable to show or
 * hide the membership section, and unregisters in onDestroyView.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.NpqProfileAdapter;
import com.pridelio.academygo.asynctask.ApiResponseListener;
import com.pridelio.academygo.asynctask.SendQuestionsAsyncTask;
import com.pridelio.academygo.flow.npq.CategoryStatisticsFragment;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.NpqStatsLoader;
import com.pridelio.academygo.model.SubscriptionObservable;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.view.MembershipSectionView;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment as container for NursingPracticeQuestions
 */
public class NpqFragment extends BaseFragment implements NpqProfileAdapter.ActionListener,
                                                         LoaderManager.LoaderCallbacks<Object>,
                                                         Observer {
    /**
     * Shared by all instances and set only after the online check passes, so an offline first
     * attempt is retried on the next view creation; reset() clears it to force the reload again.
     */
    private static boolean sRefreshed = false;
    public static void reset() {sRefreshed = false;}
    private NpqProfileAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mView;
    private MembershipSectionView mMembershipSectionView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_npq, null);
        
        setAppBar(R.string.nursing_practice_questions, false, 2);
        
        mAdapter = new NpqProfileAdapter(getMama(), realm(),  this);
    
        RecyclerView rvProfile = mView.findViewById(R.id.rv_quiz_review);
        // Two columns in portrait, four otherwise.
        int spanCount = DisplayHelper.isOrientationPortrait(getMama()) ? 2 : 4;
        
        rvProfile.setLayoutManager(new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL));
        rvProfile.setAdapter(mAdapter);
        
    
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setOnRefreshListener(this::initiateDataLoading);
        
        if (!sRefreshed) {
            // Deferred via post onto the view's queue; the online check shows a snackbar on mView
            // when offline and then leaves sRefreshed false.
            mView.post(() -> {
                if (!NetworkHelper.isOnline(getMama(), mView, NetworkHelper.SNACK)) return;
                sRefreshed = true;
                
                mSwipeRefreshLayout.setRefreshing(true);
                // Uses the fragment's own loader manager, and forceLoad starts fetching at once;
                // onLoadFinished later stops the spinner.
                getLoaderManager().restartLoader(1010, null, this).forceLoad();
            });
        } else {
            // No forceLoad is called on this path, unlike the first-load branch.
            getMama().getSupportLoaderManager().initLoader(1010, null, this);
        }
        
        // Runs on every view creation and independently of loader 1010; it returns at once when
        // offline.
        sendQuestions();
    
        addLessonCollapseObserver(rvProfile, 8);

        mMembershipSectionView = mView.findViewById(R.id.membership_section);
        mMembershipSectionView.setSection(MembershipSectionView.SECTION_NPQ);
        // set gone or visible according to users NPQ subscription state
        mMembershipSectionView.setVisibility(getMama().isNpqSubscribed() ? View.GONE : View.VISIBLE);
        // add observer to be notified of NPQ subscription changes
        getMama().getSubscriptionObservable().addObserver(this);
        
        return mView;
    }

    /**
     * Without removing the observer, the observable would keep this fragment and keep calling
     * update on a view that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // remove previously added observer
        getMama().getSubscriptionObservable().deleteObserver(this);
    }

    private void initiateDataLoading() {
        // cancel refreshing animation if there is no internet connection
        if (!NetworkHelper.isOnline(getMama(), mView, NetworkHelper.SNACK)) mSwipeRefreshLayout.setRefreshing(false);
        else {
            // force data reloading
            getMama().getSupportLoaderManager().destroyLoader(1010);
            // forceLoad makes the new loader fetch immediately, and onLoadFinished turns the
            // spinner off when it delivers.
            getMama().getSupportLoaderManager().restartLoader(1010, null, this).forceLoad();
        }
    }
    
    @Override
    public void onItemClick(int position, String title) {
        // Positions 0 and 1 need at least one stored CategoryStat; with none, the tap starts a
        // refresh instead of navigating, so the user must tap again after loading. Positions above
        // 3 are matched by title against string resources, and a title matching none of them does
        // nothing.
        if (position == 0) {
            if (realm().where(CategoryStat.class).count() == 0) {
                // no categories data saved yet, load it first
                mSwipeRefreshLayout.setRefreshing(true);
                initiateDataLoading();
                return;
            }
            
            FragmentHelper.replaceFragment(
                    getMama(),
                    new StartPracticingFragment(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
            
        } else if (position == 1) {
            if (realm().where(CategoryStat.class).count() == 0) {
                // no categories data saved yet, load it first
                mSwipeRefreshLayout.setRefreshing(true);
                initiateDataLoading();
                return;
            }
            
            FragmentHelper.replaceFragment(
                    getMama(),
                    new AchievementsFragment(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        } else if (position == 2) {
            // Quizzes open only for NPQ subscribers; others get a dialog whose positive button
            // starts the full-access purchase.
            if (getMama().isNpqSubscribed()) {
                FragmentHelper.replaceFragment(getMama(),
                        new QuizzesFragment(),
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
            } else {
                DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(),
                        true,
                        0,
                        R.string.npq_available_to_premium,
                        R.string.start_free_trial,
                        R.string.no_thanks,
                        new DialogHelper.OnActionListener() {
                            // Only the positive action is overridden, so dismissing or choosing
                            // the negative button just closes the dialog.
                            @Override
                            public void onPositive(Object dialogId) {
                                getMama().purchaseFullAccess();
                            }
                        });

            }
        } else if (position == 3) {
            // Saved questions open without any subscription or data check.
            FragmentHelper.replaceFragment(
                    getMama(),
                    new SavedQuestionsFragment(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        } else if (title.equals(getString(R.string.nursing_category_statistics))) {
            FragmentHelper.replaceFragment(
                    getMama(),
                    CategoryStatisticsFragment.Companion.newInstance(CategoryStatisticsFragment.MODE_NURSING),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        } else if (title.equals(getString(R.string.nclex_category_statistics))) {
            FragmentHelper.replaceFragment(
                    getMama(),
                    CategoryStatisticsFragment.Companion.newInstance(CategoryStatisticsFragment.MODE_NCLEX),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        } else if (title.equals(getString(R.string.hesi_category_statistics))) {
            FragmentHelper.replaceFragment(
                    getMama(),
                    CategoryStatisticsFragment.Companion.newInstance(CategoryStatisticsFragment.MODE_HESI),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        } else if (title.equals(getString(R.string.teas_category_statistics))) {
            FragmentHelper.replaceFragment(
                    getMama(),
                    CategoryStatisticsFragment.Companion.newInstance(CategoryStatisticsFragment.MODE_TEAS),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
            );
        }
    }
    
    @Override public Loader<Object> onCreateLoader(int i, Bundle args) {
        // Only id 1010 yields a loader; any other id returns null.
        if (i == 1010) return new NpqStatsLoader(getContext());
        return null;
    }
    
    @Override public void onLoadFinished(Loader<Object> loader, Object data) {
        // A load can finish after the fragment is detached; then nothing is touched.
        if (!isAdded()) return;
        
        // Destroyed after every delivery so the next initLoader or restartLoader with 1010 creates
        // a new loader rather than redelivering this result; in either manager, as the first load
        // runs in the fragment's and the later ones in the activity's.
        getLoaderManager().destroyLoader(1010);
        getMama().getSupportLoaderManager().destroyLoader(1010);
        // Stops the spinner both after a pull-to-refresh and after the forced first load.
        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        
        // Stats are redrawn only when the result is a String; any other result, null included,
        // just ends the refresh.
        if (data instanceof String) mAdapter.refreshStats();
    }
    
    @Override public void onLoaderReset(Loader<Object> loader) {}
    
    private void sendQuestions() {
        // if there is an internet connection, try sending questions to server
        if (!NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) return;
        
        new SendQuestionsAsyncTask(new ApiResponseListener() {
            @Override public void onSuccess(Object result) {
                // The upload finishes on a background executor, so the fragment may already be
                // gone by then.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
                if (mAdapter != null) mAdapter.refreshStats();
            }
            
            // Upload errors are ignored and the stats are left as they are.
            @Override public void onError(Object error) {}
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * refresh the item at position 2 once the inventory query has finished
     */
    public void onQueryInventoryFinished() {
        // Guards the index so notifyItemChanged(2) is only called when a third item exists.
        if (mAdapter != null && mAdapter.getItemCount() > 2) {
            mAdapter.notifyItemChanged(2);
        }
    }

    /**
     * called by SubscriptionObservable when the subscription state changes;
     * the membership section is shown only without NPQ subscription
     */
    @Override
    public void update(Observable o, Object arg) {
        // The fragment registers only with the activity's subscription observable, which is why o
        // is cast to SubscriptionObservable here.
        if (((SubscriptionObservable) o).getNpqSubscribed())
            mMembershipSectionView.setVisibility(View.GONE);
        else
            mMembershipSectionView.setVisibility(View.VISIBLE);
    }
}

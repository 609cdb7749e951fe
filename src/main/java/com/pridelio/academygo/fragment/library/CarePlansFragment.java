/*
 * Shows the care plan library as a vertical list that the user can sort by title, filter by
 * category and search by title. Each of these actions rebuilds the Realm query held in mCarePlans
 * and then calls setAdapter, which gives a new adapter an unmanaged copy of the results, so the
 * list shows a snapshot rather than live rows. Without a library subscription, free plans are
 * sorted ahead of paid ones, and tapping a paid plan starts a purchase instead of opening it. Sort
 * direction and search keyword survive recreation through the saved state bundle.
 */
package com.pridelio.academygo.fragment.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.CarePlansAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

public class CarePlansFragment extends BaseFragment implements SearchBar.SearchListener {

    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";

    private CarePlansAdapter mAdapter;
    /**
     * Filled only when the options menu is built; it holds the categories whose taxonomy equals
     * the CarePlan simple class name.
     */
    private RealmResults<Category> mCategories;
    /**
     * Current query result. Every sort, filter or search replaces it, and setAdapter must follow
     * each replacement because the adapter holds a copy, not these results.
     */
    private RealmResults<CarePlan> mCarePlans;

    private RecyclerView mRecycler;
    private View mView;

    private String mKeyword;
    /**
     * False means A to Z. It is read back from saved state before the first query, so a recreated
     * screen keeps the chosen order.
     */
    private boolean mDescendingSort;

    /**
     * Static, so the automatic sync in onCreateView runs only once per process for this class;
     * nothing in this class sets it back to false.
     */
    private static boolean sIsSynced;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.care_plans, true, 1);
        mView = inflater.inflate(R.layout.fragment_list, null);
        setHasOptionsMenu(true);
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);
        // Restored before the query below, because the query fixes its direction when it sorts.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
            mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
        }
        mRecycler = mView.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), RecyclerView.VERTICAL, false));
        if(getMama().isLibrarySubscribed()) {
            mCarePlans = realm().where(CarePlan.class).findAll().sort(
                    "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
            );
        } else {
            // Sorting isFree descending puts free plans (true) first, then sorts by title within
            // each group. For example, free B, paid A and free C in ascending order come out as B,
            // C, A; with a subscription the same rows come out as A, B, C.
            mCarePlans = realm().where(CarePlan.class).findAll().sort(
                    "isFree", Sort.DESCENDING,
                    "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
            );
        }
        // The copied list in the adapter does not follow the stored rows, so a change to these
        // results rebuilds the adapter.
        mCarePlans.addChangeListener(new RealmChangeListener<RealmResults<CarePlan>>() {
            @Override
            public void onChange(RealmResults<CarePlan> element) {
                // Skips the rebuild while the recycler has no adapter yet.
                if(mRecycler.getAdapter() != null)
                    setAdapter();
            }
        });
        setAdapter();
        // The keyword is restored after the full list is shown. The search bar is filled later
        // through post, after work already queued on the UI thread has run.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_KEYWORD)) {
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);
        }
        if(mKeyword != null && !mKeyword.isEmpty()) {
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });
        }
        // The flag is set before sync(1) is called, so views created later skip this automatic
        // sync.
        if(!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            sIsSynced = true;
            sync(1);
        }
        addLessonCollapseObserver(mRecycler, 0);
        return mView;
    }

    private void setAdapter() {
        // copyFromRealm detaches the rows from Realm, so the adapter's list stays fixed until the
        // next setAdapter call; each call builds a new adapter in place of the old one.
        mAdapter = new CarePlansAdapter(realm().copyFromRealm(mCarePlans), new CarePlansAdapter.ActionListener() {
            @Override
            public void onItemClick(CarePlan carePlan) {
                // Free plans open for everyone. Paid plans open only with a library subscription;
                // otherwise the tap starts the full-access purchase.
                if(carePlan.isFree() || getMama().isLibrarySubscribed()) {
                    FragmentHelper.replaceFragment(
                            getMama(), CarePlanFragment.newInstance(carePlan.getId()),
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
                    );
                } else {
                    getMama().purchaseFullAccess();
                }
            }
        });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mKeyword is null after the search is closed, so null is stored and no search is
        // restored.
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_care_plans, menu);
        // Each category name is added to the submenu of the menu's second item.
        // onOptionsItemSelected later matches these entries by their title.
        mCategories = realm().where(Category.class).equalTo("taxonomy", CarePlan.class.getSimpleName()).findAll();
        for(Category category : mCategories) {
            menu.getItem(1).getSubMenu().add(category.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == R.id.action_search) {
            getSearchBar().show();
            return true;
        } else if(i == R.id.action_a_z) {
            // A to Z re-sorts the current results instead of querying again, so an active category
            // filter or search is kept.
            mDescendingSort = false;
            if(getMama().isLibrarySubscribed()) {
                mCarePlans = mCarePlans.sort("title", Sort.ASCENDING);
            } else {
                mCarePlans = mCarePlans.sort(
                        "isFree", Sort.DESCENDING,
                        "title", Sort.ASCENDING
                );
            }
            setAdapter();
        } else if(i == R.id.action_z_a) {
            mDescendingSort = true;
            if(getMama().isLibrarySubscribed()) {
                mCarePlans = mCarePlans.sort("title", Sort.DESCENDING);
            } else {
                mCarePlans = mCarePlans.sort(
                        "isFree", Sort.DESCENDING,
                        "title", Sort.DESCENDING
                );
            }
            setAdapter();
        } else if(i == R.id.action_all_categories) {
            // Queries all plans again, which drops any category filter or keyword but keeps the
            // sort direction.
            if(getMama().isLibrarySubscribed()) {
                mCarePlans = realm().where(CarePlan.class).findAll().sort(
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                );
            } else {
                mCarePlans = realm().where(CarePlan.class).findAll().sort(
                        "isFree", Sort.DESCENDING,
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                );
            }
            setAdapter();
        } else if(item.getSubMenu() == null) {
            if(getMama().isLibrarySubscribed()) {
                mCarePlans = realm().where(CarePlan.class).equalTo("categories.name", item.getTitle().toString()).
                        findAll().sort("title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mCarePlans = realm().where(CarePlan.class).equalTo("categories.name", item.getTitle().toString()).
                        findAll().sort(
                        "isFree", Sort.DESCENDING,
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                );
            }
            setAdapter();
        }
        // Every branch except search falls through to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // Calls that arrive while the fragment is not added, or while its view is detached, are
        // ignored and leave mKeyword unchanged.
        if(isAdded() && mView != null && mView.isAttachedToWindow()) {
            mKeyword = keyword;
            // An empty keyword restores the full list. A search always starts from all plans, so a
            // chosen category is not kept.
            if(keyword.isEmpty()) {
                if(getMama().isLibrarySubscribed()) {
                    mCarePlans = realm().where(CarePlan.class).findAll().sort(
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                    );
                } else {
                    mCarePlans = realm().where(CarePlan.class).findAll().sort(
                            "isFree", Sort.DESCENDING,
                            "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                    );
                }
            } else {
                if(getMama().isLibrarySubscribed()) {
                    // Case-insensitive substring match on title: the keyword "heart" matches both
                    // "Heart Failure" and "Congestive heart care".
                    mCarePlans = realm().where(CarePlan.class).contains("title", keyword, Case.INSENSITIVE).findAll().sort(
                            "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                    );
                } else {
                    mCarePlans = realm().where(CarePlan.class).contains("title", keyword, Case.INSENSITIVE).findAll().sort(
                            "isFree", Sort.DESCENDING,
                            "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                    );
                }
            }
            setAdapter();
        }
    }

    @Override
    public void onSearchClosed() {
        if(isAdded() && mView != null && mView.isAttachedToWindow()) {
            mKeyword = null;
            if(getMama().isLibrarySubscribed()) {
                mCarePlans = realm().where(CarePlan.class).findAll().sort(
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                );
            } else {
                mCarePlans = realm().where(CarePlan.class).findAll().sort(
                        "isFree", Sort.DESCENDING,
                        "title", (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING
                );
            }
            setAdapter();
        }
    }
}

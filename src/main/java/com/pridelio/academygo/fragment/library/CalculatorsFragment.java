/*
 * Lists calculators from the local Realm database in a RecyclerView and lets the user filter them
 * by a title keyword or a category menu entry, and switch between A–Z and Z–A order. Each filter
 * or sort change assigns new RealmResults to mCalculators and then calls setAdapter, which wraps
 * them in a fresh CalculatorsAdapter, so the list on screen follows the latest query. When the
 * user is not subscribed, every query sorts by isFree first, so free calculators come ahead of
 * locked ones. The keyword and sort direction survive recreation through the saved-instance
 * Bundle. A one-time network sync starts the first time the list is shown while online.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.CalculatorsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.Calculator;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

@Deprecated
public class CalculatorsFragment extends BaseFragment implements SearchBar.SearchListener {

    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";
    /**
     * Static, so it lasts for the whole process: once a sync has started, later instances of this
     * fragment skip it.
     */
    private static boolean sIsSynced;

    private View mView;

    private RecyclerView mRecycler;

    private CalculatorsAdapter mAdapter;

    private String mKeyword;

    /**
     * True for Z–A title order. Every query reads it, so a new filter keeps the chosen direction.
     */
    private boolean mDescendingSort;

    /**
     * The current query result. It is replaced on every filter or sort change and handed to the
     * adapter by setAdapter.
     */
    private RealmResults<Calculator> mCalculators;

    private RealmResults<Category> mCategories;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getMama().setTitle(R.string.calculators);
        getMama().showBackArrow(true);

        mView = inflater.inflate(R.layout.fragment_list, null);
        setHasOptionsMenu(true);

        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);

        // Restore state
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
            // The sort direction must be restored before the first query below, because that query
            // reads it.
            mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
        }

        // Setup views
        mRecycler = mView.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), LinearLayoutManager.VERTICAL, false));

        if (getMama().isLibrarySubscribed()) {
            // Subscribed users get a plain title sort. Otherwise isFree DESCENDING comes first, so
            // free entries lead, and title breaks ties in the chosen direction.
            mCalculators = realm()
                    .where(Calculator.class)
                    .findAll()
                    .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            mCalculators = realm()
                    .where(Calculator.class)
                    .findAll()
                    .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }

        // This listener is registered only on this first results object. Results built later by
        // filters and sorts reach the screen by recreating the adapter, not through this listener.
        mCalculators.addChangeListener(new RealmChangeListener<RealmResults<Calculator>>() {
            @Override
            public void onChange(RealmResults<Calculator> element) {
                if (mRecycler.getAdapter() != null) {
                    mRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });

        setAdapter();
 
        // Restore state
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEYWORD)) {
            // The keyword is restored after the adapter is set, so the first list is unfiltered
            // until the search bar is refilled below.
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);
        }

        // Handle keyword
        if (mKeyword != null && !mKeyword.isEmpty()) {
            // Posted to the search bar's message queue, so it runs after onCreateView has returned
            // and the view is in place.
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });
        }

        // Synchronize data
        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            // The flag is set before calling sync, so another instance created meanwhile does not
            // start a second sync. When offline the flag stays false, and the next view creation
            // tries again.
            sIsSynced = true;
            sync(8);
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter, so the destroyed view no longer holds it or its results.
        mRecycler.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Always creates a new adapter instance. It is called after each change of mCalculators
     * because the previous adapter still points at the old results.
     */
    private void setAdapter() {
        mAdapter = new CalculatorsAdapter(getActivity(), mCalculators, new CalculatorsAdapter.ActionListener() {
            @Override
            public void onItemClick(Calculator calculator) {
                // Free calculators open for everyone, and the others only with a library
                // subscription; without one the purchase flow starts instead. With
                // NetworkHelper.ALERT, nothing opens while offline.
                if (calculator.isFree() || getMama().isLibrarySubscribed()) {
                    if (NetworkHelper.isOnline(getMama(), NetworkHelper.ALERT)) {
                        FragmentHelper.replaceFragment(getMama(), CalculatorFragment.newInstance(calculator.getId()));
                    }
                } else {
                    getMama().purchaseFullAccess();
                }
            }
        });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Save state
        outState.putString(STATE_KEYWORD, mKeyword);
        // mKeyword may be null here. On restore, getString then returns null and no search is
        // shown again.
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_care_plans, menu);

        // Categories menu
        mCategories = realm()
                .where(Category.class)
                .equalTo("taxonomy", Calculator.class.getSimpleName())
                .findAll();

        // Each category whose taxonomy equals the Calculator class's simple name becomes an entry
        // in the submenu of the menu item at index 1, so that item must have a submenu.
        for (Category category : mCategories) {
            menu.getItem(1).getSubMenu().add(category.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_search) {
            getSearchBar().show();

            return true;
        } else if (itemId == R.id.action_a_z) {
            // A–Z and Z–A re-sort the current results, so an active keyword or category filter
            // stays in place; only the title direction changes.
            mDescendingSort = false;

            if (getMama().isLibrarySubscribed()) {
                mCalculators = mCalculators.sort("title", Sort.ASCENDING);
            } else {
                mCalculators = mCalculators.sort("isFree", Sort.DESCENDING, "title", Sort.ASCENDING);
            }
            setAdapter();
        } else if (itemId == R.id.action_z_a) {
            mDescendingSort = true;

            if (getMama().isLibrarySubscribed()) {
                mCalculators = mCalculators.sort("title", Sort.DESCENDING);
            } else {
                mCalculators = mCalculators.sort("isFree", Sort.DESCENDING, "title", Sort.DESCENDING);
            }
            setAdapter();
        } else if (itemId == R.id.action_all_categories) {
            // Drops any category filter by querying all calculators again, keeping the current
            // sort direction.
            if (getMama().isLibrarySubscribed()) {
                mCalculators = realm()
                        .where(Calculator.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mCalculators = realm()
                        .where(Calculator.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        } else if (item.getSubMenu() == null) {
            // Any other item without a submenu is treated as a category entry added in
            // onCreateOptionsMenu. Its title is matched exactly against the calculators' category
            // names: an entry titled "Renal" keeps only calculators linked to a category named
            // "Renal".
            if (getMama().isLibrarySubscribed()) {
                mCalculators = realm()
                        .where(Calculator.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mCalculators = realm()
                        .where(Calculator.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        }

        // Every branch, including the sort and category items handled above, returns the
        // superclass result here; only search returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // Ignores callbacks that arrive while the fragment is detached or its view is not attached
        // to a window, since realm() and getMama() are used below.
        if (isAdded() && mView != null && mView.isAttachedToWindow()) {

            // Set keyword
            mKeyword = keyword;

            // Filter result
            if (mKeyword.isEmpty()) {
                // An empty keyword shows the full, unfiltered list, sorted the same way as on
                // first load.
                if (getMama().isLibrarySubscribed()) {
                    mCalculators = realm()
                            .where(Calculator.class)
                            .findAll()
                            .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                } else {
                    mCalculators = realm()
                            .where(Calculator.class)
                            .findAll()
                            .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                }
            } else {
                if (getMama().isLibrarySubscribed()) {
                    // Case-insensitive substring match on title: the keyword "DOSE" matches a
                    // title "Dose calculator".
                    mCalculators = realm()
                            .where(Calculator.class)
                            .contains("title", mKeyword, Case.INSENSITIVE)
                            .findAll()
                            .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                } else {
                    mCalculators = realm()
                            .where(Calculator.class)
                            .contains("title", mKeyword, Case.INSENSITIVE)
                            .findAll()
                            .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                }
            }

            // Reset adapter
            setAdapter();
        }
    }

    @Override
    public void onSearchClosed() {
        if (isAdded() && mView != null && mView.isAttachedToWindow()) {

            // Set keyword
            mKeyword = null;

            // Filter result
            if (getMama().isLibrarySubscribed()) {
                // Closing search clears the keyword and also any category filter, because the full
                // list is queried again.
                mCalculators = realm()
                        .where(Calculator.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mCalculators = realm()
                        .where(Calculator.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }

            // Reset adapter
            setAdapter();
        }
    }

}

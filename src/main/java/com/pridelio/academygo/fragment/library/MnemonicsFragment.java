/*
 * Shows the mnemonic library as a sorted, searchable list read from Realm and keeps its filter
 * state across rebuilds. onCreateView restores the sort order, runs the first query, attaches the
 * adapter and may start a one-time sync. Later, menu choices, search bar callbacks and Realm
 * change notifications each replace mMnemonics and call setAdapter, which rebuilds the adapter
 * from a detached copy of those results. When the library is not subscribed, every query puts free
 * items first, and clicks on locked items open the purchase flow instead of the detail screen.
 */
package com.pridelio.academygo.fragment.library;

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
import com.pridelio.academygo.adapter.library.MnemonicsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class MnemonicsFragment extends BaseFragment implements SearchBar.SearchListener {

    /* Variables */
    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";
    /**
     * Static, so it is shared by every instance in the process: once set, later instances skip the
     * sync even if they are created again.
     */
    private static boolean sIsSynced;
    private RecyclerView mRecycler;
    private MnemonicsAdapter mAdapter;
    private View mView;
    /**
     * The results currently on screen; filtering, sorting and item clicks all read or replace this
     * field, never the adapter's copy.
     */
    private RealmResults<Mnemonic> mMnemonics;
    private String mKeyword;
    private boolean mDescendingSort;
    /**
     * Held in a field so the category results stay referenced while the options menu built from
     * them is in use.
     */
    private RealmResults<Category> mCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setAppBar(R.string.mnemonics, true, 1);
        mView = inflater.inflate(R.layout.fragment_list, null);
        setHasOptionsMenu(true);
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);

        // Restore saved instance state
        if (savedInstanceState != null) {
            // The sort flag must be restored before the first query below, because every query
            // reads it to choose the title direction.
            if (savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
                mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
            }
        }

        // Get views
        mRecycler = mView.findViewById(R.id.recycler);

        // Set RecyclerView layout manager
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), LinearLayoutManager.VERTICAL, false));

        // Fetch mnemonics & set change listener
        if (getMama().isLibrarySubscribed()) {
            // Subscribed users see one plain title order, because every item is accessible.
            mMnemonics = realm().where(Mnemonic.class)
                    .findAll()
                    .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            // Sorting isFree descending puts free items first, then orders each group by title;
            // for free "B", locked "A" and free "C" in ascending order the list is B, C, A.
            mMnemonics = realm().where(Mnemonic.class)
                    .findAll()
                    .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }
        // The listener rebuilds the adapter only once the first adapter has been set, so the
        // initial setAdapter call below stays the only one during creation.
        mMnemonics.addChangeListener(new RealmChangeListener<RealmResults<Mnemonic>>() {
            @Override
            public void onChange(RealmResults<Mnemonic> elements) {
                if (mRecycler.getAdapter() != null) {
                    setAdapter();
                }
            }
        });

        // MnemonicsAdapter
        setAdapter();

        // Recover the keyword
        if (savedInstanceState != null) {
            // The keyword is read only after the adapter exists, so the unfiltered list is shown
            // until the search bar reapplies the keyword.
            if (savedInstanceState.containsKey(STATE_KEYWORD)) {
                mKeyword = savedInstanceState.getString(STATE_KEYWORD);
            }
        }

        // Check the keyword in order to show the relevant results
        if (mKeyword != null && !mKeyword.isEmpty()) {
            // Open the search bar.
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that show and setText run from the search bar's message queue
                    // after onCreateView has returned, instead of during inflation.
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });
        }

        // In case this is the first time that we are showing this screen, fetch the data.
        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            // The flag is set before the sync starts, so another instance created while this sync
            // is still running does not start a second one.
            sIsSynced = true;
            sync(5);
        }

        addLessonCollapseObserver(mRecycler, 0);

        return mView;
    }

    /**
     * Rebuilds the adapter from an unmanaged copy of mMnemonics, so the adapter holds a fixed
     * snapshot; any change to the results needs another call to refresh the list.
     */
    private void setAdapter() {
        // MnemonicsAdapter
        mAdapter = new MnemonicsAdapter(getActivity(), realm().copyFromRealm(mMnemonics), new MnemonicsAdapter.ActionListener() {
            @Override
            public void onItemClick(Mnemonic item) {
                if (item.isFree() || getMama().isLibrarySubscribed()) {
                    // Collect the ids of the accessible mnemonics
                    ArrayList<Integer> ids = new ArrayList<>();
                    // Uses the live results in their current order, so the holder gets the same
                    // filtered and sorted sequence; for an unsubscribed user with free 3, free 7
                    // and locked 9, ids is [3, 7] and the clicked id is one of them.
                    for (Mnemonic mnemonic : mMnemonics) {
                        if (mnemonic.isFree() || getMama().isLibrarySubscribed()) {
                            ids.add(mnemonic.getId());
                        }
                    }

                    // Create int[] from ArrayList<Integer>
                    int[] idsArray = new int[ids.size()];
                    // Unboxes by hand because the fragment factory takes an int array.
                    for (int i = 0; i < ids.size(); i++) {
                        idsArray[i] = ids.get(i);
                    }
                    // Launch MnemonicHolderFragment
                    FragmentHelper.replaceFragment(getMama(), MnemonicHolderFragment.newInstance(
                            idsArray, item.getId()),
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // Locked items are only shown to users who are not subscribed, and clicking
                    // one starts the purchase instead of opening the item.
                    getMama().purchaseFullAccess();
                }
            }
        });

        // Attach adapter to RecyclerView.
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null keyword is saved as well; restoring it gives null, which the keyword check in
        // onCreateView skips.
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_care_plans, menu);

        // Add category submenus.
        mCategories = realm().where(Category.class).equalTo("taxonomy", Mnemonic.class.getSimpleName()).findAll();
        for (Category category : mCategories) {
            // Relies on the menu's second item having a submenu; one entry is added per category
            // whose taxonomy is the Mnemonic class's simple name.
            menu.getItem(1).getSubMenu().add(category.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Activate SearchBar
            getSearchBar().show();
            return true;
        }
        else if (id == R.id.action_a_z) {
            // Re-sorts the current results, so an active category or keyword filter is kept and
            // only the order changes.
            mDescendingSort = false;
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = mMnemonics.sort("title", Sort.ASCENDING);
            } else {
                mMnemonics = mMnemonics.sort("isFree", Sort.DESCENDING, "title", Sort.ASCENDING);
            }
            setAdapter();
        }
        else if (id == R.id.action_z_a) {
            mDescendingSort = true;
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = mMnemonics.sort("title", Sort.DESCENDING);
            } else {
                mMnemonics = mMnemonics.sort("isFree", Sort.DESCENDING, "title", Sort.DESCENDING);
            }
            setAdapter();
        }
        else if (id == R.id.action_all_categories) {
            // Re-queries every mnemonic, dropping both the category filter and any keyword filter.
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = realm().where(Mnemonic.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mMnemonics = realm().where(Mnemonic.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        } else if (item.getSubMenu() == null) {
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = realm().where(Mnemonic.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mMnemonics = realm().where(Mnemonic.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        }

        // Only the search action reports the event as handled here; the others return the result
        // of the base class call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // The search bar is shared, so callbacks are ignored unless this fragment is added and its
        // view is attached to a window.
        if (!isAdded() || mView == null || !mView.isAttachedToWindow()) {return;}
        // Keep the keyword
        mKeyword = keyword;
        // Do the search
        if (keyword.isEmpty()) {
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = realm()
                        .where(Mnemonic.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mMnemonics = realm()
                        .where(Mnemonic.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
        } else {
            // Matches title or acronym anywhere, ignoring case: "abc" matches a title "ABCDE" or
            // an acronym "xAbC", and the search replaces any category filter.
            if (getMama().isLibrarySubscribed()) {
                mMnemonics = realm()
                        .where(Mnemonic.class)
                        .contains("title", keyword, Case.INSENSITIVE)
                        .or()
                        .contains("acronym", keyword, Case.INSENSITIVE)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mMnemonics = realm()
                        .where(Mnemonic.class)
                        .contains("title", keyword, Case.INSENSITIVE)
                        .or()
                        .contains("acronym", keyword, Case.INSENSITIVE)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
        }
        setAdapter();
    }

    @Override
    public void onSearchClosed() {
        // Same guard as the keyword callback; closing the search then shows every mnemonic again
        // in the current sort order.
        if (!isAdded() || mView == null || !mView.isAttachedToWindow()) {return;}
        // Clear keyword
        mKeyword = null;
        // Reset all mnemonics
        if (getMama().isLibrarySubscribed()) {
            mMnemonics = realm().where(Mnemonic.class)
                    .findAll()
                    .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            mMnemonics = realm().where(Mnemonic.class)
                    .findAll()
                    .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }
        setAdapter();
    }
}

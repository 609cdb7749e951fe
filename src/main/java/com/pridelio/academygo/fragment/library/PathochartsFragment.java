/*
 * Shows the pathochart library as a sorted, searchable list from Realm and lets accessible entries
 * be viewed on the web, downloaded as PDFs or opened from local files. The list logic matches the
 * mnemonics screen: each filter or sort replaces mPathocharts and calls setAdapter, which rebuilds
 * the adapter from a detached copy, and unsubscribed users get free items first plus a purchase
 * prompt on locked ones. A download first records the title, URL and list position in fields, then
 * asks for storage permission, and starts only from one of the permission callbacks. Progress
 * comes back as broadcasts on ACTION_PROGRESS, which a receiver registered with the activity for
 * the view's lifetime forwards to the adapter by row position.
 */
package com.pridelio.academygo.fragment.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pridelio.academygo.adapter.library.PathochartsAdapter;
import com.pridelio.academygo.fragment.PdfReaderFragment;
import com.pridelio.academygo.fragment.StorageClaimant;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DownloadManagerHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.PermissionHelper;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Implements StorageClaimant so that storage permission results can reach onStorePermissionGranted
 * as well as the permission checker callback.
 */
public class PathochartsFragment extends BaseFragment implements SearchBar.SearchListener, StorageClaimant {
    /* Constants */
    public static final String ACTION_PROGRESS = "com.pridelio.academygo.fragment.library.CheatSheetsFragment.ACTION_PROGRESS";
    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";
    /**
     * Static, so the first sync runs once for all instances in the process rather than once per
     * fragment.
     */
    private static boolean sIsSynced;
    private PathochartsAdapter mAdapter;
    private RecyclerView mRecycler;
    private String mKeyword;
    private View mView;
    private RealmResults<Pathochart> mPathocharts;
    private boolean mDescendingSort;
    private RealmResults<Category> mCategories;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it exists only while the
     * view does.
     */
    private DownloadingReceiver mDownloadReceiver;
    /**
     * The download target (mFileUrl, mFileTitle, mPosition) is kept in fields because the
     * permission request returns later through a callback.
     */
    private String mFileUrl;
    private String mFileTitle;
    private int mPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setAppBar(R.string.pathocharts, true, 1);
        mView = inflater.inflate(R.layout.fragment_list, null);
        setHasOptionsMenu(true);

        // Setup the receiver.
        mDownloadReceiver = new DownloadingReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_PROGRESS);
        // Registered on the activity rather than the fragment, so onDestroyView must unregister it
        // on the same activity.
        getMama().registerReceiver(mDownloadReceiver, intentFilter);

        // Setup SearchBar
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);

        // Restore saved instance state
        if (savedInstanceState != null) {
            // Restored before the first query, which reads the flag for the title direction.
            if (savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
                mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
            }
        }

        // Get views
        mRecycler = mView.findViewById(R.id.recycler);

        // Set RecyclerView layout manager
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), LinearLayoutManager.VERTICAL, false));

        // Fetch pathocharts & set change listener
        if (getMama().isLibrarySubscribed()) {
            mPathocharts = realm().where(Pathochart.class)
                    .findAll()
                    .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            // When unsubscribed, free charts come first and are sorted by title within each group;
            // locked charts follow.
            mPathocharts = realm().where(Pathochart.class)
                    .findAll()
                    .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }
        // Rebuilds the list on data changes, but only after the initial adapter below has been
        // attached.
        mPathocharts.addChangeListener(new RealmChangeListener<RealmResults<Pathochart>>() {
            @Override
            public void onChange(RealmResults<Pathochart> elements) {
                if (mRecycler.getAdapter() != null) {
                    setAdapter();
                }
            }
        });

        // PathochartsAdapter
        setAdapter();

        // Recover the keyword
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_KEYWORD)) {
                // Read after the adapter is built, so the full list shows until the posted search
                // bar update reapplies the keyword.
                mKeyword = savedInstanceState.getString(STATE_KEYWORD);
            }
        }

        // Check the keyword in order to show the relevant results
        if (mKeyword != null && !mKeyword.isEmpty()) {
            // Open the search bar.
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that showing the search bar and setting its text happen after
                    // onCreateView returns.
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });
        }

        // In case this is the first time that we are showing this screen, fetch the data.
        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            // Set before syncing so that later instances skip the sync even while this one is
            // still running.
            sIsSynced = true;
            sync(6);
        }

        addLessonCollapseObserver(mRecycler, 0);

        return mView;
    }

    /**
     * Each call creates a new adapter over an unmanaged copy of mPathocharts, so any progress
     * values held by the previous adapter are not carried over.
     */
    private void setAdapter() {
        // PathochartsAdapter
        mAdapter = new PathochartsAdapter(getActivity(), realm().copyFromRealm(mPathocharts), new PathochartsAdapter.ActionListener() {
            @Override
            public void onItemClick(Pathochart item, int position) {
                // Views the chart from its URL; the clicked row position is passed along with the
                // title and URL.
                if (item.isFree() || getMama().isLibrarySubscribed()) {
                    // Display the pathochart.
                    FragmentHelper.replaceFragment(getMama(), WebViewFragment.newInstance(item.getTitle(), item.getUrl(), true, position),
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    getMama().purchaseFullAccess();
                }
            }

            @Override
            public void downloadPdf(Pathochart item, int position) {
                if (item.isFree() || getMama().isLibrarySubscribed()) {
                    // Nothing is recorded when offline; the ALERT mode passed here is the helper's
                    // option for the offline case.
                    if (NetworkHelper.isOnline(getContext(), NetworkHelper.ALERT)) {
                        // Save the url, title and list position that should be downloaded in case the user grants the permission.
                        mFileTitle = item.getTitle();
                        mFileUrl = item.getUrl();
                        // The position is kept so progress broadcasts for this download can update
                        // the right row.
                        mPosition = position;
                        // Check for the permission.
                        checkStoragePermission();
                    }
                } else {
                    getMama().purchaseFullAccess();
                }
            }

            @Override
            public void openPdf(Pathochart item) {
                // Opens the chart by its stored file name rather than its URL, so it reads a file
                // that a download has already saved.
                if (item.isFree() || getMama().isLibrarySubscribed()) {
                    // Open PDF.
                    FragmentHelper.replaceFragment(getMama(), PdfReaderFragment.newInstance(item.getTitle(), item.getFileName(), true));
                } else {
                    getMama().purchaseFullAccess();
                }
            }
        });

        // Attach adapter to RecyclerView.
        mRecycler.setAdapter(mAdapter);
    }

    private void checkStoragePermission() {
        // Asks for both read and write storage access; when all are granted the download starts at
        // once.
        PermissionHelper.requestPermissions(getMama(), 2, new PermissionHelper.PermissionsChecker() {
            @Override
            public void allPermissionsGranted() {
                startDownloading();
            }
        }, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    private void startDownloading() {
        // Skips the download if no item has been chosen yet, so a permission result that arrives
        // first does nothing.
        if (mFileTitle != null && mFileUrl != null) {
            DownloadManagerHelper.download(getMama(), mFileTitle, mFileUrl, mPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fills the menu's second item with one submenu entry per category whose taxonomy is the
        // Pathochart class's simple name.
        inflater.inflate(R.menu.fragment_care_plans, menu);

        // Add category submenus.
        mCategories = realm().where(Category.class).equalTo("taxonomy", Pathochart.class.getSimpleName()).findAll();
        for (Category category : mCategories) {
            menu.getItem(1).getSubMenu().add(category.getName());
        }
    }

    @Override
    public void onDestroyView() {

        if (mDownloadReceiver != null) {
            // Unregistering here pairs with the registration in onCreateView; clearing the field
            // prevents a second unregister if this runs again.
            getMama().unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }

        super.onDestroyView();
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
            mDescendingSort = false;
            if (getMama().isLibrarySubscribed()) {
                // Re-sorts the current results in place, keeping any category or keyword filter.
                mPathocharts = mPathocharts.sort("title", Sort.ASCENDING);
            } else {
                mPathocharts = mPathocharts.sort("isFree", Sort.DESCENDING, "title", Sort.ASCENDING);
            }
            setAdapter();
        }
        else if (id == R.id.action_z_a) {
            mDescendingSort = true;
            if (getMama().isLibrarySubscribed()) {
                mPathocharts = mPathocharts.sort("title", Sort.DESCENDING);
            } else {
                mPathocharts = mPathocharts.sort("isFree", Sort.DESCENDING, "title", Sort.DESCENDING);
            }
            setAdapter();
        }
        else if (id == R.id.action_all_categories) {
            if (getMama().isLibrarySubscribed()) {
                // Re-queries every chart, dropping any category or keyword filter.
                mPathocharts = realm().where(Pathochart.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mPathocharts = realm().where(Pathochart.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        } else if (item.getSubMenu() == null) {
            if (getMama().isLibrarySubscribed()) {
                mPathocharts = realm().where(Pathochart.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mPathocharts = realm().where(Pathochart.class)
                        .equalTo("categories.name", item.getTitle().toString())
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        }
        // Only the search action is marked handled; the others return the result of the base class
        // call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // Ignores callbacks from the shared search bar unless this fragment is added and its view
        // is attached.
        if (!isAdded() || mView == null || !mView.isAttachedToWindow()) {return;}
        // Keep the keyword
        mKeyword = keyword;
        // Do the search
        if (keyword.isEmpty()) {
            // Reset all pathocharts.
            if (getMama().isLibrarySubscribed()) {
                mPathocharts = realm().where(Pathochart.class)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mPathocharts = realm().where(Pathochart.class)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
        } else {
            if (getMama().isLibrarySubscribed()) {
                // Unlike the mnemonics screen, only the title is searched, ignoring case and
                // matching anywhere in it, so "cardio" matches "Cardiomyopathy".
                mPathocharts = realm().where(Pathochart.class)
                        .contains("title", keyword, Case.INSENSITIVE)
                        .findAll()
                        .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mPathocharts = realm().where(Pathochart.class)
                        .contains("title", keyword, Case.INSENSITIVE)
                        .findAll()
                        .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
        }
        setAdapter();
    }

    @Override
    public void onSearchClosed() {
        // After the same guard, closing the search clears the keyword and shows every chart in the
        // current order.
        if (!isAdded() || mView == null || !mView.isAttachedToWindow()) {return;}
        // Clear keyword
        mKeyword = null;
        // Reset all pathocharts
        if (getMama().isLibrarySubscribed()) {
            mPathocharts = realm().where(Pathochart.class)
                    .findAll()
                    .sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            mPathocharts = realm().where(Pathochart.class)
                    .findAll()
                    .sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }
        setAdapter();
    }

    @Override
    public void onStorePermissionGranted(boolean canStore) {
        // A grant reuses the saved download target; a refusal shows the access denied alert and
        // leaves the saved target in place for the next attempt.
        if (canStore) {
            if (mFileTitle != null && mFileUrl != null) {
                startDownloading();
            }
        } else {
            PermissionHelper.accessDeniedAlert(getMama());
        }
    }

    private class DownloadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_PROGRESS)) {
                if (mAdapter != null) {
                    // Both extras default to 0, so a broadcast without them updates row 0 with
                    // progress 0; the update is dropped when no adapter exists.
                    mAdapter.setProgress(
                            intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_POSITION", 0),
                            intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_PROGRESS", 0)
                    );
                }
            }
        }
    }
}

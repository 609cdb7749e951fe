/*
 * Lists cheat sheets that have both a non-empty title and a non-empty URL, with sorting, category
 * filtering and title search, all through asynchronous Realm queries. The adapter is created once,
 * and each new mCheatSheets result reaches it only through the listener that addChangeListener
 * attaches. The first view creation and pull-to-refresh both trigger sync(2), and the load
 * callbacks drive the refresh spinner. Downloading a PDF stores the file details, asks for storage
 * permission and then starts the download; progress broadcasts then update the matching row. For
 * users without a library subscription a membership section replaces the menu, and it follows
 * subscription changes through an observer.
 */
package com.pridelio.academygo.fragment.library;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.CheatSheetsAdapter;
import com.pridelio.academygo.fragment.PdfReaderFragment;
import com.pridelio.academygo.fragment.StorageClaimant;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DownloadManagerHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.PermissionHelper;
import com.pridelio.academygo.model.SubscriptionObservable;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.view.MembershipSectionView;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Observable;
import java.util.Observer;

public class CheatSheetsFragment extends BaseFragment implements
        SearchBar.SearchListener, StorageClaimant, BaseFragment.OnLoadListener, Observer {

    /**
     * Broadcast action for download progress; DownloadingReceiver reads the position and progress
     * extras from it.
     */
    public static final String ACTION_PROGRESS =
            "com.pridelio.academygo.fragment.library.CheatSheetsFragment.ACTION_PROGRESS";

    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";

    private CheatSheetsAdapter mAdapter;
    private RealmResults<Category> mCategories;
    private RealmResults<CheatSheet> mCheatSheets;

    private DownloadingReceiver mDownloadReceiver;
    private MembershipSectionView mMembershipSectionView;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefresh;
    private View mView;

    private String mKeyword;
    /**
     * mFileTitle, mFileUrl and mPosition hold the pending download between the tap and the
     * permission result, and they stay set after the download starts.
     */
    private String mFileTitle;
    private String mFileUrl;
    private boolean mDescendingSort;
    private int mPosition;

    /**
     * Static and shared by all instances: once it is set, later views skip the automatic sync
     * until reset clears it. Pull-to-refresh sets it as well.
     */
    private static boolean sIsSynced;

    /**
     * Lets the next onCreateView sync again when online.
     */
    public static void reset() {
        sIsSynced = false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.cheat_sheets, false, 1);
        mView = inflater.inflate(R.layout.fragment_cheat_sheets, null);
        setHasOptionsMenu(true);
        setOnLoadListener(this);
        // Registered on the activity each time a view is created and unregistered in
        // onDestroyView, so each view has exactly one receiver.
        mDownloadReceiver = new DownloadingReceiver();
        IntentFilter filter = new IntentFilter(ACTION_PROGRESS);
        getMama().registerReceiver(mDownloadReceiver, filter);
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
            mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
        }
        mSwipeRefresh = mView.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        // When offline, the spinner is stopped at once, because no load starts and onLoadEnd would
        // never clear it.
        mSwipeRefresh.setOnRefreshListener(() -> {
            if(NetworkHelper.isOnline(getActivity(), getMama().getCoordinatorLayout(), NetworkHelper.SNACK)) {
                sIsSynced = true;
                sync(2);
            } else {
                mSwipeRefresh.setRefreshing(false);
            }
        });
        // The adapter must exist before the query listener is attached; otherwise the listener's
        // null check would skip the first results.
        initAdapter();
        mRecycler = mView.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), RecyclerView.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
        // findAllAsync returns at once with empty results; the rows arrive later through the
        // change listener added next.
        mCheatSheets = realm().where(CheatSheet.class).
                isNotEmpty("cheatSheetTitle").
                isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
        addChangeListener();
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_KEYWORD)) {
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);
        }
        if(mKeyword != null && !mKeyword.isEmpty()) {
            // Posted so that the search bar is shown and filled only after work already queued on
            // the UI thread has run.
            getSearchBar().post(() -> {
                getSearchBar().show();
                getSearchBar().setText(mKeyword);
            });
        }
        if(!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            sIsSynced = true;
            sync(2);
        }
        addLessonCollapseObserver(mRecycler, 0);
        mMembershipSectionView = mView.findViewById(R.id.membership_section);
        mMembershipSectionView.setSection(MembershipSectionView.SECTION_CHEAT_SHEETS);
        // membership view is visible if user is not subscribed to the library
        setMembershipViewVisibility(!getMama().isLibrarySubscribed());
        // Removed in onDestroyView, so subscription changes stop reaching a destroyed view.
        getMama().getSubscriptionObservable().addObserver(this);
        return mView;
    }

    /**
     * Call this after every reassignment of mCheatSheets, or the adapter never receives the new
     * results. Clearing listeners first stops the same results being registered twice. Results
     * replaced since no longer refresh the adapter.
     */
    private void addChangeListener() {
        if(mCheatSheets == null) {
            return;
        }
        mCheatSheets.removeAllChangeListeners();
        mCheatSheets.addChangeListener(results -> {
            if(mAdapter != null && results == mCheatSheets) {
                mAdapter.refresh(results);
            }
        });
    }

    private void initAdapter() {
        // Built once per view. Later queries never replace it; the change listener refreshes it
        // instead.
        mAdapter = new CheatSheetsAdapter(new CheatSheetsAdapter.ActionListener() {
            @Override
            public void onItemClick(CheatSheet cheatSheet, int position) {
                FragmentHelper.replaceFragment(getMama(), WebViewFragment.newInstance(
                        cheatSheet.getCheatSheetTitle(), cheatSheet.getCheatSheetUrl(), true, position),
                        R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            @Override
            public void downloadPdf(CheatSheet cheatSheet, int position) {
                // When offline, an alert is shown and nothing is stored.
                if (!NetworkHelper.isOnline(getContext(), NetworkHelper.ALERT)) {
                    return;
                }
                // Kept in fields because the permission result can arrive later through
                // onStorePermissionGranted, which reads them from there.
                mFileTitle = cheatSheet.getFixedTitle();
                mFileUrl = cheatSheet.getCheatSheetUrl();
                mPosition = position;
                checkStoragePermission();
            }

            @Override
            public void openPdf(CheatSheet cheatSheet) {
                FragmentHelper.replaceFragment(getMama(), PdfReaderFragment.newInstance(
                        cheatSheet.getFixedTitle(), cheatSheet.getFileName(), true));
            }
        });
    }

    private void checkStoragePermission() {
        CheatSheetsFragment fragment = this;
        PermissionHelper.requestPermissions(
                getMama(),
                2,
                () -> {
                    fragment.startDownloading();
                },
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_care_plans, menu);
        // Categories load asynchronously, sorted by name, and the submenu is rebuilt on every
        // change. "All categories" keeps its id so it is matched by id; the other entries are
        // matched by title. The query of an earlier menu stops listening.
        if (mCategories != null) mCategories.removeAllChangeListeners();
        mCategories = realm().where(Category.class).equalTo("taxonomy", CheatSheet.class.getSimpleName()).sort("name").findAllAsync();
        mCategories.addChangeListener(categories -> {
            // The callback can fire after the fragment is detached or the menu has changed, so
            // both are checked before the submenu is touched.
            if (!isDetached() && menu.findItem(R.id.action_category) != null) {
                menu.findItem(R.id.action_category).getSubMenu().clear();
                menu.findItem(R.id.action_category).getSubMenu().add(0, R.id.action_all_categories, 0, R.string.all_categories);
                for (Category category : categories) {
                    menu.findItem(R.id.action_category).getSubMenu().add(category.getName());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == R.id.action_search) {
            getSearchBar().show();
            return true;
        } else if(i == R.id.action_a_z) {
            // A to Z and Z to A build a fresh query, so any category filter or keyword is dropped;
            // only the direction flag carries over to later queries.
            mDescendingSort = false;
            mCheatSheets = realm().where(CheatSheet.class).
                    isNotEmpty("cheatSheetTitle").
                    isNotEmpty("cheatSheetUrl").
                    sort("cheatSheetTitle", Sort.ASCENDING).findAllAsync();
            addChangeListener();
        } else if(i == R.id.action_z_a) {
            mDescendingSort = true;
            mCheatSheets = realm().where(CheatSheet.class).
                    isNotEmpty("cheatSheetTitle").
                    isNotEmpty("cheatSheetUrl").
                    sort("cheatSheetTitle", Sort.DESCENDING).findAllAsync();
            addChangeListener();
        } else if(i == R.id.action_all_categories) {
            mCheatSheets = realm().where(CheatSheet.class).
                    isNotEmpty("cheatSheetTitle").
                    isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                    (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
            addChangeListener();
        } else if(item.getSubMenu() == null) {
            // A category entry keeps the title and URL checks, so a sheet in that category but
            // missing a URL still stays hidden.
            mCheatSheets = realm().where(CheatSheet.class).
                    equalTo("categories.name", item.getTitle().toString()).
                    isNotEmpty("cheatSheetTitle").
                    isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                    (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
            addChangeListener();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        if(isAdded() && mView != null && mView.isAttachedToWindow()) {
            mKeyword = keyword;
            // An empty keyword shows every sheet. A non-empty keyword searches all sheets, not
            // only those in a chosen category.
            if(mKeyword.isEmpty()) {
                mCheatSheets = realm().where(CheatSheet.class).
                        isNotEmpty("cheatSheetTitle").
                        isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                        (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
            } else {
                mCheatSheets = realm().where(CheatSheet.class).
                        contains("cheatSheetTitle", mKeyword, Case.INSENSITIVE).
                        isNotEmpty("cheatSheetTitle").
                        isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                        (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
            }
            addChangeListener();
        }
    }

    @Override
    public void onSearchClosed() {
        if(isAdded() && mView != null && mView.isAttachedToWindow()) {
            mKeyword = null;
            mCheatSheets = realm().where(CheatSheet.class).
                    isNotEmpty("cheatSheetTitle").
                    isNotEmpty("cheatSheetUrl").sort("cheatSheetTitle",
                    (mDescendingSort) ? Sort.DESCENDING : Sort.ASCENDING).findAllAsync();
            addChangeListener();
        }
    }

    @Override
    public void onLoadStart(int loadCode) {
        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onLoadEnd(int loadCode) {
        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onStorePermissionGranted(boolean isGranted) {
        // On denial only the alert is shown. The null check skips the download when no download
        // tap has stored a file yet.
        if(!isGranted) {
            PermissionHelper.accessDeniedAlert(getMama());
            return;
        }
        if(mFileTitle == null || mFileUrl == null) {
            return;
        }
        startDownloading();
    }

    private void startDownloading() {
        if(mFileTitle == null || mFileUrl == null) {
            return;
        }
        // mPosition travels with the download so that progress broadcasts can be matched back to
        // the row that was tapped.
        DownloadManagerHelper.download(getMama(), mFileTitle, mFileUrl, mPosition);
    }

    private class DownloadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so such a broadcast sets the first row's progress to 0.
            if(intent.getAction().equals(ACTION_PROGRESS) && mAdapter != null) {
                mAdapter.setProgress(
                        intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_POSITION", 0),
                        intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_PROGRESS", 0)
                );
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before super so that the activity's observer and receiver are released
        // while the view still exists.
        getMama().getSubscriptionObservable().deleteObserver(this);
        if(mDownloadReceiver != null) {
            getMama().unregisterReceiver(mDownloadReceiver);
            // Nulled so that a second onDestroyView skips the unregister call.
            mDownloadReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object o) {
        // A subscription hides the membership section and shows the menu; without one, the reverse
        // happens.
        if (((SubscriptionObservable) observable).getLibrarySubscribed()) {
            setMembershipViewVisibility(false);
        } else {
            setMembershipViewVisibility(true);
        }
    }

    private void setMembershipViewVisibility(boolean isVisible) {
        if (isVisible) {
            // The options menu is hidden whenever the membership section is visible, so search,
            // sort and category actions are unavailable then.
            setMenuVisibility(false);
            mMembershipSectionView.setVisibility(View.VISIBLE);
        } else {
            setMenuVisibility(true);
            mMembershipSectionView.setVisibility(View.GONE);
        }
    }
}

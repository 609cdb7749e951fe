/*
 * Hosts the tab screens and the lesson panel in one activity and keeps the panel's collapse state
 * in a LiveData that lesson screens observe. onCreate sends the user to SyncActivity while the
 * sync preference is unset. Otherwise it binds the views, seeds the subscription observable and
 * hooks fragment lifecycle callbacks that reset the panel to expanded whenever a lesson's view
 * appears or goes. It then shows CoursesFragment on a fresh start and starts RevenueCatHelper with
 * itself as listener. Back presses, the up arrow and activity and permission results reach the
 * panel or the current fragment in a fixed order.
 */
package com.pridelio.academygo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.core.BaseActivity;
import com.pridelio.academygo.flow.lesson.CoursesFragment;
import com.pridelio.academygo.flow.purchase.UpgradeFragment;
import com.pridelio.academygo.fragment.StorageClaimant;
import com.pridelio.academygo.fragment.lessons.LessonFragment;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.PermissionHelper;
import com.pridelio.academygo.helper.RevenueCatHelper;
import com.pridelio.academygo.model.SubscriptionObservable;
import com.pridelio.academygo.view.BottomBar;
import com.pridelio.academygo.view.SearchBar;
import com.pridelio.academygo.view.ToolbarLayout;

/**
 * The frame of every signed-in screen: toolbar, search bar, bottom bar, the tab screens in
 * R.id.container and the lesson panel in R.id.lesson_container, which collapses to a 72dp bar
 * above the bottom bar. Until the first full sync has run it opens SyncActivity instead.
 */
public class MainActivity extends BaseActivity implements RevenueCatHelper.OnProductsSavedListener {

    private ToolbarLayout mToolbarLayout;
    private SearchBar mSearchBar;
    private BottomBar mBottomBar;
    private View mCoordinatorLayout;
    private View mContainer;
    private View mLessonContainer;

    /**
     * Starts as false (expanded) and changes only in setLessonCollapsed; setValue works only on
     * the main thread.
     */
    private final MutableLiveData<Boolean> mLessonCollapseLiveData = new MutableLiveData<>(false);
    /**
     * Shared with fragments through getSubscriptionObservable; refreshed here on create and again
     * after each onProductsSaved.
     */
    private final SubscriptionObservable mSubscriptionObservable = new SubscriptionObservable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference counts as not synced, so a fresh install always goes to
        // SyncActivity first.
        if (!AcademyApp.getInstance().getSp().getBoolean("com.pridelio.academygo.Constants.Prefs.LIBRARY_SYNC", false)) {
            // SyncActivity comes back here with a cleared task once the content is stored.
            startActivity(new Intent(this, SyncActivity.class));
            finish();
            // Returning before setContentView leaves every view field null, which is why
            // onTitleChanged and onBackPressed check for null.
            return;
        }

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbarLayout = findViewById(R.id.toolbarLayout);
        mSearchBar = findViewById(R.id.searchBar);
        mBottomBar = findViewById(R.id.bottomBar);
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        mContainer = findViewById(R.id.container);
        mLessonContainer = findViewById(R.id.lesson_container);
        mToolbarLayout.setTitle(getTitle());

        mSubscriptionObservable.setSubscriptions(isLessonSubscribed(), isLibrarySubscribed(), isNpqSubscribed());

        // A lesson opens expanded; when it goes, the panel state goes with it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (f.getId() == R.id.lesson_container) setLessonCollapsed(false);
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f.getId() == R.id.lesson_container) setLessonCollapsed(false);
            }
        }, false);

        // After recreation the FragmentManager restores the shown fragment itself; adding
        // CoursesFragment again would put a second one on top.
        if (savedInstanceState == null) {
            FragmentHelper.replaceFragmentWithoutAddingToStack(this, new CoursesFragment());
        }

        // The second argument is the listener, so onProductsSaved below runs when the products are
        // stored.
        RevenueCatHelper.init(this, this);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Can run while mToolbarLayout is null, for example after onCreate returned early for the
        // sync screen.
        if (mToolbarLayout != null) mToolbarLayout.setTitle(title);
    }

    public void showBackArrow(boolean show) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the up arrow through onBackPressed gives it the same order: collapse the
            // lesson, then hide search, then leave.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only an expanded lesson is collapsed; a collapsed one lets back fall through to the
        // search bar and then to the default handling.
        if (hasLessonFragment() && !Boolean.TRUE.equals(mLessonCollapseLiveData.getValue())) {
            collapseLessonFragment();
        } else if (mSearchBar != null && mSearchBar.isVisible()) {
            mSearchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shrinks an open lesson to the bar above the bottom bar; does nothing without a lesson.
     */
    public void collapseLessonFragment() {
        if (hasLessonFragment()) setLessonCollapsed(true);
    }

    /**
     * Opens a collapsed lesson to full size again.
     */
    public void expandLessonFragment() {
        if (hasLessonFragment()) setLessonCollapsed(false);
    }

    private boolean hasLessonFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.lesson_container) != null;
    }

    private void setLessonCollapsed(boolean collapsed) {
        ViewGroup.LayoutParams params = mLessonContainer.getLayoutParams();
        // A collapsed panel keeps a fixed 72dp height for its header; expanded it fills its
        // parent.
        params.height = collapsed ? DisplayHelper.dpToPx(this, 72) : ViewGroup.LayoutParams.MATCH_PARENT;
        mLessonContainer.setLayoutParams(params);
        mLessonCollapseLiveData.setValue(collapsed);
    }

    /**
     * The answer to every locked item: the upgrade screen.
     */
    public void purchaseFullAccess() {
        // The panel is collapsed first so the upgrade screen in the container is not covered by an
        // open lesson.
        collapseLessonFragment();
        // Skipped when UpgradeFragment is already current, so repeated taps never stack a second
        // one.
        if (!(FragmentHelper.getCurrentFragment(this) instanceof UpgradeFragment)) {
            FragmentHelper.replaceFragment(this, new UpgradeFragment(),
                    R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    public void invalidateUpgradeFragment(int height) {
        Fragment fragment = FragmentHelper.getCurrentFragment(this);
        // The height is dropped when another fragment is current.
        if (fragment instanceof UpgradeFragment) ((UpgradeFragment) fragment).invalidate(height);
    }

    @Override
    public void onProductsSaved() {
        refreshUser();
        // The same three subscription checks as in onCreate, read again after refreshUser.
        mSubscriptionObservable.setSubscriptions(isLessonSubscribed(), isLibrarySubscribed(), isNpqSubscribed());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Voice search started by the search bar.
            mSearchBar.onResult(data);
        } else if (requestCode == 4) {
            // Full-size video started by the lesson screen.
            Fragment fragment = FragmentHelper.getCurrentFragment(this);
            if (fragment instanceof LessonFragment) ((LessonFragment) fragment).onVideoResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            Fragment fragment = FragmentHelper.getCurrentFragment(this);
            // Code 2 answers go only to a current fragment that implements StorageClaimant; others
            // ignore it.
            if (fragment instanceof StorageClaimant) {
                ((StorageClaimant) fragment).onStorePermissionGranted(PermissionHelper.allPermissionsGranted(grantResults));
            }
        }
    }

    public ToolbarLayout getToolbarLayout() {
        return mToolbarLayout;
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    public BottomBar getBottomBar() {
        return mBottomBar;
    }

    public View getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    public View getContainer() {
        return mContainer;
    }

    /**
     * Exposed as read-only LiveData so only this activity changes the collapse state.
     */
    public LiveData<Boolean> getLessonCollapseLiveData() {
        return mLessonCollapseLiveData;
    }

    public SubscriptionObservable getSubscriptionObservable() {
        return mSubscriptionObservable;
    }
}

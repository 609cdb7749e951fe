/*
 * Shared base for the app's fragments. It provides a lazily opened Realm, typed access to
 * MainActivity and its search bar, app-bar setup, and an observer that pads the view for the
 * collapsed lesson bar. sync runs a LibraryLoader under loader id 2 and reports its start and end
 * to an optional OnLoadListener; onLoadFinished destroys the loader afterwards. onDestroyView
 * closes the Realm and restores toolbar, back-arrow and search-bar state that the fragment may
 * have changed.
 */
package com.pridelio.academygo.fragment.core;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.loader.LibraryLoader;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Realm;

public class BaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Opened on the first realm() call and closed in onDestroyView.
     */
    private Realm mRealm;
    private OnLoadListener mOnLoadListener;

    /**
     * Opens a new default instance whenever none exists or the last one was closed, so a call
     * after onDestroyView gets a fresh instance that the next onDestroyView closes.
     */
    public Realm realm() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    /**
     * Returns null when the fragment is not attached. A host that is not a MainActivity makes the
     * cast throw.
     */
    public MainActivity getMama() {
        return (MainActivity) getActivity();
    }

    public SearchBar getSearchBar() {
        return getMama().getSearchBar();
    }

    public OnLoadListener getOnLoadListener() {
        return mOnLoadListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    @Override
    public void onDestroyView() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        // Fragment 1.3+ destroys an outgoing view after its exit animation, when the next fragment
        // has already set the bar up: only a fragment still shown (or an empty container) resets it.
        Fragment current = getMama().getSupportFragmentManager().findFragmentById(R.id.container);
        if (current == null || current == this) {
            getMama().setTitle(R.string.app_name);
            getMama().getToolbarLayout().setSubtitle("");
        }
        // Elevation is restored on every view destruction, whichever fragment is current.
        getMama().getToolbarLayout().setElevation(getMama().getResources()
                .getDimension(R.dimen.toolbar_elevation));
        // Clears any vertical offset left on the toolbar so the next screen starts with it fully
        // in place.
        if (getMama().getToolbarLayout().getTranslationY() != 0) {
            getMama().getToolbarLayout().setTranslationY(0);
        }
        // The back arrow is hidden only when the back stack is empty.
        if (getMama().getSupportFragmentManager().getBackStackEntryCount() < 1) {
            getMama().showBackArrow(false);
        }
        // Only this fragment's own search: the fragment replacing it may already show the bar.
        if (getSearchBar().isVisible() && getSearchBar().getSearchListener() == this) {
            getSearchBar().hide();
            getSearchBar().setSearchListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void sync(int mode) {
        Bundle data = new Bundle();
        data.putInt("mode", mode);
        // Destroying an existing loader 2 first makes initLoader build a new one with these
        // arguments instead of reusing the old loader. forceLoad then starts it straight away.
        if (getLoaderManager().getLoader(2) != null) {
            getLoaderManager().destroyLoader(2);
        }
        getLoaderManager().initLoader(2, data, this).forceLoad();
    }

    /**
     * Even an empty customFields array stores the key, so onCreateLoader still picks the
     * custom-fields constructor. A call with only a mode resolves to the single-argument overload
     * above.
     */
    public void sync(int mode, int... customFields) {
        Bundle data = new Bundle();
        data.putInt("mode", mode);
        data.putIntArray("customFields", customFields);
        if (getLoaderManager().getLoader(2) != null) {
            getLoaderManager().destroyLoader(2);
        }
        getLoaderManager().initLoader(2, data, this).forceLoad();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // onLoadStart fires when the loader is created, before any loading happens.
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoadStart(id);
        }

        if (id == 2) {
            if (args.containsKey("customFields")) {
                return new LibraryLoader(getContext(), args.getInt("mode"), args.getIntArray("customFields"));
            } else {
                return new LibraryLoader(getContext(), args.getInt("mode"));
            }
        }

        // Any id other than 2 yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoadEnd(loader.getId());
        }
        // The result object is ignored here, and destroying the loader lets the next sync start
        // from scratch.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    public void setAppBar(int title, boolean showBackArrow, int mainMenuItem) {
        setAppBar(getString(title), showBackArrow, mainMenuItem);
    }

    public void setAppBar(String title, boolean showBackArrow, int mainMenuItem) {
        getMama().setTitle(title);
        getMama().getToolbarLayout().setSubtitle("");
        getMama().showBackArrow(showBackArrow);
        // Marks the bottom-bar entry at index mainMenuItem as checked.
        getMama().getBottomBar().getMenu().getItem(mainMenuItem).setChecked(true);
    }

    public void addLessonCollapseObserver(View view, int margin) {
        // Returns early when there is no activity or the fragment is detached.
        if (getMama() == null || isDetached()) {
            return;
        }

        // The fragment's view is the lifecycle owner, so the observer goes with the view; a
        // detached view is still skipped. For example, margin 16 gives 88dp when collapsed and
        // 16dp otherwise. A null value counts as not collapsed.
        getMama().getLessonCollapseLiveData().observe(getViewLifecycleOwner(), collapsed -> {
            if (view == null || !view.isAttachedToWindow()) {
                return;
            }

            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                DisplayHelper.dpToPx(getMama(), collapsed != null && collapsed ? margin + 72 : margin));
        });
    }

    /**
     * Callbacks around a sync, each receiving the loader id, which is always 2 for loaders built
     * here.
     */
    public interface OnLoadListener {

        void onLoadStart(int loaderId);

        void onLoadEnd(int loaderId);
    }
}

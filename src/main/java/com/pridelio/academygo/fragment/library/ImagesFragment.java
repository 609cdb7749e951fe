/*
 * Shows the Realm images that have a non-empty title in a two-column staggered grid, with title
 * search, A–Z or Z–A ordering and category filtering from the options menu. Each of these paths
 * rebuilds the query in mImages and then calls setAdapter, which gives a new adapter a detached
 * copy of the results and swaps it into the recycler in a posted runnable. Without a library
 * subscription the results list free images first, then order them by title. The sort direction
 * and search keyword are kept in the saved-state bundle across recreation. A static flag makes
 * sync(4) run at most once per process, on the first creation that finds the device online.
 */
package com.pridelio.academygo.fragment.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.ImagesAdapter;
import com.pridelio.academygo.flow.media.ImageActivity;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

public class ImagesFragment extends BaseFragment implements SearchBar.SearchListener {
    /**
     * Bundle keys for the search keyword and the sort direction, written in onSaveInstanceState
     * and read back in onCreateView.
     */
    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";

    /**
     * False means A→Z by title. Every query and re-sort below reads this, so a new filter keeps
     * the chosen direction; for non-subscribers it orders titles within the free group and within
     * the paid group.
     */
    private boolean mDescendingSort;
    /**
     * The active search text; null or empty means no title filter. It is cleared on search close
     * and saved for recreation.
     */
    private String mKeyword;

    private View mView;

    private RecyclerView mRecycler;

    /**
     * Static, so it is shared by every instance and outlives a single fragment until the process
     * ends.
     */
    private static boolean sIsSynced;


    /**
     * A new adapter replaces this one on every setAdapter call.
     */
    private ImagesAdapter mAdapter;

    /**
     * Live query results, reassigned by each sort, filter and search path. Only the results built
     * in onCreateView carry the change listener; results assigned later by search, sort or filter
     * do not.
     */
    private RealmResults<Image> mImages;
    /**
     * Categories whose taxonomy is the simple class name of Image; reloaded each time the options
     * menu is created.
     */
    private RealmResults<Category> mCategories;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setAppBar(R.string.image_database, true, 1);

        mView = inflater.inflate(R.layout.fragment_images, null);
        mView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackgroundSecondary));

        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);

        // Keyword and close events from the search bar come back to onSearchKeywordFilled and
        // onSearchClosed.
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);

        // The direction is restored before the first query is built, so the first list already
        // uses it; the keyword is restored later.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_DESCENDING_SORT))
            mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);


        mRecycler = mView.findViewById(R.id.recycler);

        mRecycler.setLayoutManager(new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL));

        // Titled images only. Subscribers get pure title order. Others get an isFree-descending
        // sort first, which puts free images ahead of paid ones, then title. Example,
        // non-subscriber and A–Z: free "Bone", free "Skull", then paid "Arm".
        mImages =
                getMama().isLibrarySubscribed() ?
                        realm()
                                .where(Image.class)
                                .isNotEmpty("title")
                                .findAll()
                                .sort(
                                        "title",
                                        mDescendingSort ?
                                                Sort.DESCENDING :
                                                Sort.ASCENDING) :
                        realm()
                                .where(Image.class)
                                .isNotEmpty("title")
                                .findAll()
                                .sort(
                                        "isFree",
                                        Sort.DESCENDING,
                                        "title",
                                        mDescendingSort ?
                                                Sort.DESCENDING :
                                                Sort.ASCENDING);

        // Rebuilds the adapter when the stored images change, but only once an adapter is
        // attached. Before the first posted setAdapter runnable has run, the recycler has no
        // adapter, so a change in that window is skipped.
        mImages.addChangeListener(new RealmChangeListener<RealmResults<Image>>() {
            @Override
            public void onChange(RealmResults<Image> element) {
                if (mRecycler.getAdapter() != null)
                    setAdapter();
            }
        });


        setAdapter();


        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEYWORD))
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);

        // Runs the keyword restore after the search bar's pending layout work, so it is shown and
        // filled once it can be.
        if (mKeyword != null && !mKeyword.isEmpty())
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });


        // The flag is set before the call, so a later creation in the same process does not repeat
        // it, whether or not it succeeds.
        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            sIsSynced = true;
            sync(4);
        }

        addLessonCollapseObserver(mRecycler, 2);

        return mView;
    }


    /**
     * Builds the adapter from copyFromRealm, a detached copy of mImages, so the items it shows do
     * not change under it. Updates arrive only through a later setAdapter call.
     */
    private void setAdapter() {
        mAdapter = new ImagesAdapter(getActivity(),
                realm(),
                realm().copyFromRealm(mImages),
                new ImagesAdapter.ActionListener() {
                    @Override
                    public void onItemClick(Image item, ImageView view) {
                        // A paid image for a non-subscriber starts the purchase flow. Otherwise
                        // the viewer opens only if the thumbnail already has a drawable, so a tap
                        // on an image that has not loaded does nothing.
                        if (!item.isFree() && !getMama().isLibrarySubscribed())
                            getMama().purchaseFullAccess();
                        else if (view.getDrawable() != null)
                            startImageActivity(item, view);
                    }
                }
        );

        // The swap runs in a post on the recycler's queue, after the current callback. A new
        // layout manager is set along with the adapter, which resets scroll position and staggered
        // span assignments for the new list.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                mRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                mRecycler.setAdapter(mAdapter);
            }
        });
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // mKeyword may be null. The key is then still present, but reading it gives null, and
        // onCreateView treats that as no keyword.
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Item index 1 of this menu must have a submenu; one entry per image category is added to
        // it. Entry titles are the category names, which onOptionsItemSelected matches by name.
        inflater.inflate(R.menu.fragment_care_plans, menu);

        mCategories = realm()
                .where(Category.class)
                .equalTo("taxonomy", Image.class.getSimpleName())
                .findAll();

        for (Category category : mCategories)
            menu.getItem(1).getSubMenu().add(category.getName());
    }


    /**
     * Search opens the bar. A–Z and Z–A re-sort the current results, while all-categories and
     * category picks run a new query with the current direction.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            getSearchBar().show();
            return true;
        }

        else if (item.getItemId() == R.id.action_a_z) {
            // Sorting the existing results keeps any active category or search filter; only the
            // order changes.
            mDescendingSort = false;

            mImages =
                    getMama().isLibrarySubscribed() ?
                            mImages.sort("title", Sort.ASCENDING) :
                            mImages.sort(
                                    "isFree",
                                    Sort.DESCENDING,
                                    "title",
                                    Sort.ASCENDING);
            setAdapter();
        }

        else if (item.getItemId() == R.id.action_z_a) {
            mDescendingSort = true;

            mImages =
                    getMama().isLibrarySubscribed() ?
                            mImages.sort("title", Sort.DESCENDING) :
                            mImages.sort(
                                    "isFree",
                                    Sort.DESCENDING,
                                    "title",
                                    Sort.DESCENDING);

            setAdapter();
        }

        else if (item.getItemId() == R.id.action_all_categories) {
            // Back to the full titled list. mKeyword is not changed here.
            mImages =
                    getMama().isLibrarySubscribed() ?
                            realm()
                                    .where(Image.class)
                                    .isNotEmpty("title")
                                    .findAll()
                                    .sort(
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING) :
                            realm()
                                    .where(Image.class)
                                    .isNotEmpty("title")
                                    .findAll()
                                    .sort(
                                            "isFree",
                                            Sort.DESCENDING,
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING);

            setAdapter();
        }

        else if (item.getSubMenu() == null) {
            mImages =
                    getMama().isLibrarySubscribed() ?
                            realm()
                                    .where(Image.class)
                                    .equalTo("categories.name", item.getTitle().toString())
                                    .findAll()
                                    .sort(
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING) :
                            realm()
                                    .where(Image.class)
                                    .equalTo("categories.name", item.getTitle().toString())
                                    .findAll()
                                    .sort(
                                            "isFree",
                                            Sort.DESCENDING,
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING);

            setAdapter();
        }

        // Apart from search, handled items still reach the base implementation, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSearchKeywordFilled(String keyword) {
        // Events that arrive while the fragment is not added or its view is not attached to a
        // window are dropped.
        if (isAdded() && mView != null && mView.isAttachedToWindow()) {
            mKeyword = keyword;

            // An empty keyword gives the full titled list back. Otherwise titles are matched as
            // case-insensitive substrings, so "ske" matches "Skeleton". A non-empty keyword can
            // only match non-empty titles, so that branch needs no isNotEmpty filter. A search
            // replaces any category filter.
            if (keyword.isEmpty())
                mImages =
                        getMama().isLibrarySubscribed() ?
                                realm()
                                        .where(Image.class)
                                        .isNotEmpty("title")
                                        .findAll()
                                        .sort(
                                                "title",
                                                mDescendingSort ?
                                                        Sort.DESCENDING :
                                                        Sort.ASCENDING) :
                                realm()
                                        .where(Image.class)
                                        .isNotEmpty("title")
                                        .findAll()
                                        .sort(
                                                "isFree",
                                                Sort.DESCENDING,
                                                "title",
                                                mDescendingSort ?
                                                        Sort.DESCENDING :
                                                        Sort.ASCENDING);

            else
                mImages =
                        getMama().isLibrarySubscribed() ?
                                realm()
                                        .where(Image.class)
                                        .contains("title", keyword, Case.INSENSITIVE)
                                        .findAll()
                                        .sort(
                                                "title",
                                                mDescendingSort ?
                                                        Sort.DESCENDING :
                                                        Sort.ASCENDING) :
                                realm()
                                        .where(Image.class)
                                        .contains("title", keyword, Case.INSENSITIVE)
                                        .findAll()
                                        .sort(
                                                "isFree",
                                                Sort.DESCENDING,
                                                "title",
                                                mDescendingSort ?
                                                        Sort.DESCENDING :
                                                        Sort.ASCENDING);

            setAdapter();
        }
    }


    @Override
    public void onSearchClosed() {
        if (isAdded() && mView != null && mView.isAttachedToWindow()) {
            // Cleared so a later save does not store the closed search, and it is not restored
            // after recreation.
            mKeyword = null;

            mImages =
                    getMama().isLibrarySubscribed() ?
                            realm()
                                    .where(Image.class)
                                    .isNotEmpty("title")
                                    .findAll()
                                    .sort(
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING) :
                            realm()
                                    .where(Image.class)
                                    .isNotEmpty("title")
                                    .findAll()
                                    .sort(
                                            "isFree",
                                            Sort.DESCENDING,
                                            "title",
                                            mDescendingSort ?
                                                    Sort.DESCENDING :
                                                    Sort.ASCENDING);

            setAdapter();
        }
    }


    /**
     * Opens the full-screen viewer with the image id, URL, the thumbnail's transition name and the
     * height/width ratio. For a 400×600 image the ratio is 600/400 = 1.5. Float division means a
     * zero width gives infinity or NaN, not an exception.
     */
    private void startImageActivity(Image item, ImageView view) {
        final Intent intent = new Intent(getMama(), ImageActivity.class);

        intent.putExtra("flow.media.ImageActivity.EXTRA_ID", item.getId());
        intent.putExtra("flow.media.ImageActivity.EXTRA_URL", item.getUrl());
        intent.putExtra("flow.media.ImageActivity.EXTRA_TRANSITION_NAME", view.getTransitionName());
        intent.putExtra("flow.media.ImageActivity.EXTRA_FACTOR", (float) item.getHeight() / (float) item.getWidth());

        // The scene transition pairs the tapped thumbnail with its transition name; the same name
        // is also sent in the extras.
        Pair<View, String> pair = Pair.create(view, view.getTransitionName());
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(getMama(), pair);
        startActivity(intent, options.toBundle());
    }
}

/*
 * Lists flashcard categories and lets the user tick some before starting a flashcard session.
 * Categories whose taxonomy equals FlashCard's simple class name are queried asynchronously. The
 * change listener builds the adapter from the first result and refreshes it on later changes. A
 * sync runs at most once per process while online, a select-all checkbox ticks every row, and the
 * start button passes the checked category ids to FlashcardsFragment.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.FlashcardCategoriesAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.FlashCard;

import io.realm.RealmResults;

public class FlashcardCategoriesFragment extends BaseFragment {

    /**
     * This is static, so it outlives the fragment. Once it is set, later openings of the screen
     * skip the sync for the rest of the process.
     */
    private static boolean sIsSynced = false;

    private View mView;
    private RecyclerView mRecycler;
    /**
     * Held in a field so that the async results, and the listener added to them, stay referenced
     * for as long as the fragment lives.
     */
    private RealmResults<Category> mCategories;
    private FlashcardCategoriesAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.flash_cards, true, 1);
        mView = inflater.inflate(R.layout.fragment_flashcard_categories, null);
        mRecycler = mView.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama(), LinearLayoutManager.VERTICAL, false));
        mCategories = realm().where(Category.class)
                .equalTo("taxonomy", FlashCard.class.getSimpleName())
                .findAllAsync();
        // Runs when the async query first completes and again on each later change. The adapter
        // gets detached copies, so its list does not change under it between refreshes.
        mCategories.addChangeListener(categories -> {
            if (mRecycler.getAdapter() == null) {
                mAdapter = new FlashcardCategoriesAdapter(realm().copyFromRealm(mCategories));
                mRecycler.setAdapter(mAdapter);
            } else {
                ((FlashcardCategoriesAdapter) mRecycler.getAdapter())
                        .refreshList(realm().copyFromRealm(mCategories));
            }
        });
        // The flag is set only when the device is online, so an offline first opening leaves it
        // false and a later opening tries again.
        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            sIsSynced = true;
            sync(3);
        }
        final CheckBox allCats = mView.findViewById(R.id.all_cats_checkbox);
        allCats.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ticks made before the first query result arrives reach no rows.
            if (mAdapter != null) mAdapter.checkAll(isChecked);
        });
        // Tapping the row clicks the checkbox, so both paths go through the listener above.
        mView.findViewById(R.id.all_cats).setOnClickListener(view -> allCats.performClick());
        mView.findViewById(R.id.start).setOnClickListener(view -> start());
        addLessonCollapseObserver(mView, 0);
        return mView;
    }

    /**
     * At least one category must be checked. Otherwise (also before the categories have arrived)
     * a warning is shown and the screen stays.
     */
    private void start() {
        if (mAdapter == null || mAdapter.noCheckedItems()) {
            DialogHelper.INSTANCE.showDialogWithActionButtons(getContext(), true,
                    R.string.warning, R.string.warning_select_at_least_category, R.string.ok);
        } else {
            FragmentHelper.replaceFragment(getMama(), FlashcardsFragment.newInstance(mAdapter.getCheckedCategories()),
                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}

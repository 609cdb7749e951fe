/*
 * Lists the saved questions and lets the list be narrowed either by a category from the options
 * menu or by a text search. Each filter change calls getQuestions, which queries Realm and keeps a
 * detached copy, and then setAdapter, which builds a new adapter over that copy. The options menu
 * fills mCategories, which category lookups by name depend on. The search keyword survives
 * recreation through the saved instance state and is put back into the search bar after layout. A
 * long press stores an item's id and position, and the confirmed delete action removes that row
 * from Realm and from the adapter.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.SavedQuestionsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.SavedQuestion;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;

import java.util.List;

public class SavedQuestionsFragment extends BaseFragment implements SavedQuestionsAdapter.ActionListener, SearchBar.SearchListener {

    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";
    private RecyclerView mRecycler;
    private SavedQuestionsAdapter mAdapter;
    private MaterialDialog mDialog;
    /**
     * Id and adapter position recorded by onLongClick; deleteQuestion treats -1 as no pending
     * delete and resets both fields to -1 after use.
     */
    private int mContextMenuId;
    private int mContextMenuPosition;
    private List<SavedQuestion> mSavedQuestions;
    /**
     * Filled in onCreateOptionsMenu with detached nursing-group categories; getQuestions uses it
     * to turn a menu title into a category id.
     */
    private List<CategoryStat> mCategories;
    /**
     * Current search text; null when no search is active.
     */
    private String mKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.saved_questions, true, 2);
        View view = inflater.inflate(R.layout.fragment_quiz_review, null);
        setHasOptionsMenu(true);
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The list starts unfiltered, and a restored keyword is only put back into the search bar
        // further down.
        getQuestions(null, null);
        setAdapter();
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEYWORD)) {
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);
        }
        if (mKeyword != null && !mKeyword.isEmpty()) {
            // Restore the search bar with the saved keyword once it is laid out.
            getSearchBar().post(() -> {
                getSearchBar().show();
                getSearchBar().setText(mKeyword);
            });
        }
        addLessonCollapseObserver(mRecycler, 0);
        return view;
    }

    /**
     * A non-null keyword takes precedence over categoryName and matches question text containing
     * the keyword, ignoring case. With no keyword, a null category returns all saved questions.
     * Otherwise the name is looked up in mCategories and its id filters
     * question.nursingCategoryId. For example, a title that matches no entry falls back to the
     * full list.
     */
    private void getQuestions(String categoryName, String keyword) {
        if (keyword != null) {
            mSavedQuestions = realm().where(SavedQuestion.class).contains("question.question", keyword, Case.INSENSITIVE).findAll();
        } else {
            if (categoryName == null) {
                mSavedQuestions = realm().where(SavedQuestion.class).findAll();
            } else {
                CategoryStat categoryStat = null;
                // The loop does not stop at the first match, so if two categories share a name the
                // last one is used.
                for (CategoryStat cat : mCategories) {
                    if (cat.getName().equals(categoryName)) {
                        categoryStat = cat;
                    }
                }
                if (categoryStat == null) {
                    mSavedQuestions = realm().where(SavedQuestion.class).findAll();
                } else {
                    mSavedQuestions = realm().where(SavedQuestion.class).equalTo("question.nursingCategoryId", categoryStat.getId()).findAll();
                }
            }
        }
        // The copy is detached and does not change when rows are deleted, so deleteQuestion
        // removes the row from the adapter itself.
        mSavedQuestions = realm().copyFromRealm(mSavedQuestions);
    }

    /**
     * A new adapter is built every time, because getQuestions replaces the list reference.
     */
    private void setAdapter() {
        mAdapter = new SavedQuestionsAdapter(getMama(), mSavedQuestions, this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A null keyword is stored as well; on restore containsKey still succeeds and mKeyword
        // stays null.
        outState.putString(STATE_KEYWORD, mKeyword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_saved_questions, menu);
        // Categories are reloaded each time the menu is created. Each name becomes a title-only
        // submenu item under action_category, so selection is matched by title text.
        mCategories = realm().copyFromRealm(realm().where(CategoryStat.class).equalTo("group", CategoryStat.GROUP_NURSING).findAll());
        for (CategoryStat entry : mCategories) {
            menu.findItem(R.id.action_category).getSubMenu().add(entry.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Search returns true at once; the filter branches update the list and then fall
            // through to the superclass call.
            case R.id.action_search:
                getSearchBar().show();
                return true;
            case R.id.action_all_categories:
                getQuestions(null, null);
                setAdapter();
                break;
            default:
                // Items without a submenu that reach this branch are the category titles added in
                // onCreateOptionsMenu; the action_category parent has a submenu and is left to the
                // superclass.
                if (item.getSubMenu() == null) {
                    getQuestions(item.getTitle().toString(), null);
                    setAdapter();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(SavedQuestion question) {
        // Opens the saved question in QuestionFragment with -3 as the last argument, where the
        // quiz review passes -2 or 0.
        FragmentHelper.replaceFragment(getMama(), QuestionFragment.newInstance(-1, true, question.getQuestion().getPrimaryKey(),
                -3), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onLongClick(SavedQuestion question, int position) {
        mContextMenuId = question.getId();
        mContextMenuPosition = position;
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.action_delete_question) return super.onContextItemSelected(item);
        deleteQuestionDialog();
        return true;
    }

    public void deleteQuestionDialog() {
        mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true,
                R.string.warning, R.string.warning_delete_question, R.string.proceed, R.string.cancel, new DialogHelper.OnActionListener() {
            @Override
            public void onPositive(Object tag) {
                deleteQuestion();
            }
        });
    }

    private void deleteQuestion() {
        final int id = mContextMenuId;
        // Returns early when no pending id is set, since the id is reset to -1 after each delete.
        if (id == -1) {
            return;
        }
        final int position = mContextMenuPosition;
        mContextMenuId = -1;
        mContextMenuPosition = -1;
        realm().executeTransaction(realm -> {
            // The row is looked up by id inside the transaction. If it is already gone, nothing is
            // deleted, but the adapter is still updated below.
            SavedQuestion sq = realm.where(SavedQuestion.class).equalTo("id", id).findFirst();
            if (sq != null) {
                sq.deleteFromRealm();
            }
        });
        if (position == -1) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.removeItem(position);
        }
    }

    @Override
    public void onDestroyView() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // The query and adapter change run only while the fragment is added and its view is
        // attached to a window.
        if (isAdded() && getView() != null && getView().isAttachedToWindow()) {
            mKeyword = keyword;
            // An empty keyword clears the filter and shows every saved question, while mKeyword
            // keeps the empty string.
            if (keyword.isEmpty()) {
                getQuestions(null, null);
            } else {
                getQuestions(null, keyword);
            }
            setAdapter();
        }
    }

    @Override
    public void onSearchClosed() {
        if (isAdded() && getView() != null && getView().isAttachedToWindow()) {
            // Clearing the keyword keeps it out of the saved instance state, and the full list is
            // shown again.
            mKeyword = null;
            getQuestions(null, null);
            setAdapter();
        }
    }
}

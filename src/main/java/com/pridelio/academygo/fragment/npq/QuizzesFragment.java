/*
 * Lists the saved quizzes that are not flagged deleted, newest first, and opens a review of a quiz
 * when it is tapped. A long press stores the quiz's session id and list position. Choosing the
 * delete action from the context menu then shows a confirmation dialog. Confirming flags the Quiz
 * as deleted, removes all of its questions and updates the adapter. The dialog is dismissed in
 * onDestroyView if it is still showing.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.QuizzesAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.Quiz;

import io.realm.RealmResults;
import io.realm.Sort;

public class QuizzesFragment extends BaseFragment implements QuizzesAdapter.ActionListener {

    private RealmResults<Quiz> mQuizzes;
    private MaterialDialog mDialog;
    private QuizzesAdapter mAdapter;
    /**
     * Session id and adapter position saved by onLongClick for the pending delete; -1 means
     * nothing is pending.
     */
    private long mContextMenuId = -1;
    private int mContextMenuPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.my_quizzes, true, 2);
        View view = inflater.inflate(R.layout.fragment_quiz_review, null);
        // notEqualTo("deleted", true) keeps every row whose flag is not true, and the results are
        // sorted by date with the newest first.
        mQuizzes = realm().where(Quiz.class).notEqualTo("deleted", true).findAll().sort("date", Sort.DESCENDING);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new QuizzesAdapter(getMama(), mQuizzes, this);
        recyclerView.setAdapter(mAdapter);
        addLessonCollapseObserver(recyclerView, 0);
        return view;
    }

    @Override
    public void onItemClick(Quiz quiz) {
        // Mode -1 tells QuizReviewFragment this is a past quiz, so it neither saves a Quiz row nor
        // deletes questions.
        FragmentHelper.replaceFragment(getMama(), QuizReviewFragment.newInstance(-1, quiz.getSessionId()),
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onLongClick(Quiz quiz, int position) {
        mContextMenuId = quiz.getSessionId();
        mContextMenuPosition = position;
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Only the delete action is handled here; every other context item goes to the superclass.
        if (item.getItemId() != R.id.action_delete_quiz) return super.onContextItemSelected(item);
        deleteQuizDialog();
        return true;
    }

    public void deleteQuizDialog() {
        mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true,
                R.string.warning, R.string.warning_delete_quiz, R.string.proceed, R.string.cancel, new DialogHelper.OnActionListener() {
            @Override
            public void onPositive(Object tag) {
                deleteQuiz();
            }
        });
    }

    private void deleteQuiz() {
        // The pending id and position are copied and reset before the write, so a repeated
        // confirmation finds -1 and does nothing.
        final long id = mContextMenuId;
        if (id == -1) {
            return;
        }
        final int position = mContextMenuPosition;
        mContextMenuId = -1;
        mContextMenuPosition = -1;
        // The Quiz is only flagged deleted, while its questions are removed for good.
        // executeTransaction runs synchronously, so the adapter update below comes after the
        // write.
        realm().executeTransaction(realm -> {
            Quiz quiz = realm.where(Quiz.class).equalTo("sessionId", id).findFirst();
            if (quiz != null) {
                quiz.setDeleted(true);
            }
            RealmResults<Question> questions = realm.where(Question.class).equalTo("sessionId", id).findAll();
            if (questions.size() > 0) {
                questions.deleteAllFromRealm();
            }
        });
        // Without a known position the whole list is refreshed; otherwise only that row is
        // removed.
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
}

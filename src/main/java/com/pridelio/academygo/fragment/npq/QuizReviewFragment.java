/*
 * Shows the answered questions of one quiz session as a list, with the number of correct answers
 * in the toolbar subtitle. Creation arguments carry the mode, the session id and a lesson flag.
 * onCreateView reads them, loads detached copies of the answered questions and, when the mode is
 * not -1, runs a background transaction that records a Quiz row for the session and removes its
 * unanswered questions. Tapping a row replaces this screen with a QuestionFragment for that
 * question, and the last argument passed depends on whether the mode is -1.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.QuizReviewAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.Quiz;

import io.realm.RealmResults;

import java.util.List;

public class QuizReviewFragment extends BaseFragment implements QuizReviewAdapter.ActionListener {

    private static final String ARGUMENT_MODE = "com.pridelio.academygo.fragment.npq.QuizReviewFragment.ARGUMENT_MODE";
    private static final String ARGUMENT_SESSION_ID = "com.pridelio.academygo.fragment.npq.QuizReviewFragment.ARGUMENT_SESSION_ID";
    private static final String ARGUMENT_IS_LESSON = "com.pridelio.academygo.fragment.npq.QuizReviewFragment.ARGUMENT_IS_LESSON";
    private RecyclerView mRecycler;
    private List<Question> mQuestions;
    /**
     * Counted in onCreateView over every question of the session whose answer is marked correct,
     * and written into the saved Quiz.
     */
    private long mCorrectCount;
    /**
     * -1 marks a review opened from the saved quiz list (QuizzesFragment passes -1), which skips
     * saving the Quiz and the cleanup.
     */
    private int mMode;
    private boolean mIsLesson;

    public boolean isLesson() {
        return mIsLesson;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Convenience overload that builds a review with the lesson flag set to false.
     */
    public static QuizReviewFragment newInstance(int questionMode, long sessionId) {
        return newInstance(questionMode, sessionId, false);
    }

    public static QuizReviewFragment newInstance(int questionMode, long sessionId, boolean isLesson) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_MODE, questionMode);
        args.putLong(ARGUMENT_SESSION_ID, sessionId);
        args.putBoolean(ARGUMENT_IS_LESSON, isLesson);
        QuizReviewFragment fragment = new QuizReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.review, true, 2);
        View view = inflater.inflate(R.layout.fragment_quiz_review, null);
        long sessionId = getArguments().getLong(ARGUMENT_SESSION_ID);
        // copyFromRealm detaches the results, so later database writes do not change the list
        // given to the adapter.
        mQuestions = realm().copyFromRealm(realm().where(Question.class).equalTo("sessionId", sessionId).isNotNull("answer").findAll());
        // Correct answers are counted by a separate database query rather than by walking the
        // copied list; a question counts only when answer.isCorrect is true.
        mCorrectCount = realm().where(Question.class).equalTo("sessionId", sessionId).equalTo("answer.isCorrect", true).count();
        // A local copy lets the async lambda capture it. For example, 10 answered questions with 7
        // correct store total 10 and correct 7.
        int total = mQuestions.size();
        mMode = getArguments().getInt(ARGUMENT_MODE);
        mIsLesson = getArguments().getBoolean(ARGUMENT_IS_LESSON);
        if (mMode > -1) {
            // Persist the quiz session once and drop the unanswered questions of this session.
            realm().executeTransactionAsync(realm -> {
                // The existence check stops a second Quiz row for the same session when this view
                // is built again, and a session with no answered questions (total 0) gets no row.
                if (total > 0 && realm.where(Quiz.class).equalTo("sessionId", sessionId).findFirst() == null) {
                    Quiz quiz = realm.createObject(Quiz.class, sessionId);
                    // mCorrectCount is a long, so the cast assumes the count fits in an int.
                    quiz.setCorrect((int) mCorrectCount);
                    quiz.setTotal(total);
                    quiz.setMode(mMode);
                    quiz.setDate(System.currentTimeMillis());
                    quiz.setDeleted(false);
                }
                // This runs even when no Quiz is created, so unanswered questions of the session
                // are removed every time a review with mode above -1 opens.
                RealmResults<Question> toDelete = realm.where(Question.class).equalTo("sessionId", sessionId).isNull("answer").findAll();
                if (toDelete.size() > 0) {
                    toDelete.deleteAllFromRealm();
                }
            });
        }
        getMama().getToolbarLayout().setSubtitle(getString(R.string.number_right_, mCorrectCount));
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(new QuizReviewAdapter(getMama(), mQuestions, this));
        addLessonCollapseObserver(mRecycler, 0);
        return view;
    }

    @Override
    public void onItemClick(Question question) {
        // Ignores the click when the question object is no longer valid, so no QuestionFragment is
        // opened for it.
        if(!question.isValid()) {
            return;
        }
        // Reviews opened from the quiz list (mode -1) pass -2 as the last argument, and other
        // reviews pass 0.
        FragmentHelper.replaceFragment(getMama(), QuestionFragment.newInstance(-1, true,
                question.getPrimaryKey(), mMode == -1
                        ? -2
                        : 0), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

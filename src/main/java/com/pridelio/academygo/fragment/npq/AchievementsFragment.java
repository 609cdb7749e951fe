/*
 * Shows the user's quiz achievements as a vertical list. On view creation a Realm async
 * transaction computes four numbers: the total quiz count, the correct-answer count from the first
 * GlobalRank row, and the best correct score among sudden-death quizzes and among speed quizzes.
 * The transaction writes them into instance fields. The success callback then reads those fields
 * to build the AchievementsAdapter. The list stays empty until that callback runs.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.AchievementsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.model.npq.GlobalRank;
import com.pridelio.academygo.model.npq.Quiz;

import io.realm.Realm;

/**
 * Fragment as container for achievements
 */
public class AchievementsFragment extends BaseFragment {
    private RecyclerView mRecycler;
    /**
     * Filled inside the async transaction and read only in its success callback, after the
     * transaction has finished.
     */
    private long mTotalGames;
    private long mInRowCorrect;
    private long mCorrectAnswers;
    private long mSurvivedCorrect;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.achievements, true, 2);
        
        View v = inflater.inflate(R.layout.fragment_quiz_review, null);
    
        mRecycler = v.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    
        realm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mTotalGames = realm.where(Quiz.class).count();
            
                GlobalRank rank = realm.where(GlobalRank.class).findFirst();
                // With no GlobalRank row stored yet, correct answers show as 0.
                mCorrectAnswers = rank == null ? 0 : rank.getCorrect();
            
                // best result of "in a row" quizzes
                for (Quiz quiz : realm.where(Quiz.class).equalTo("mode", PracticingFragment.MODE_SUDDEN_DEATH).findAll()) {
                    // Running maximum seeded with the field's current value, 0 on a fresh
                    // instance; quizzes scoring 3, 7 and 5 leave 7, and no matching quizzes leave
                    // 0.
                    if (quiz.getCorrect() > mInRowCorrect) mInRowCorrect = quiz.getCorrect();
                }
            
                // best result of "survival" quizzes
                for (Quiz quiz : realm.where(Quiz.class).equalTo("mode", PracticingFragment.MODE_SPEED).findAll()) {
                    if (quiz.getCorrect() > mSurvivedCorrect) mSurvivedCorrect = quiz.getCorrect();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The transaction can finish after the fragment is detached, so the adapter is
                // only built while it is still added.
                if (isAdded()) {
                    AchievementsAdapter adapter = new AchievementsAdapter(
                            getMama(),
                            mTotalGames,
                            mInRowCorrect,
                            mCorrectAnswers,
                            mSurvivedCorrect
                    );
                    
                    mRecycler.setAdapter(adapter);
                }
            }
        });
        
        addLessonCollapseObserver(mRecycler, 0);
        
        return v;
    }
}

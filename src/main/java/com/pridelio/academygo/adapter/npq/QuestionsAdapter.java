/*
 * Pages through Realm Question results, one QuestionFragment per page, built from the position, a
 * last-page flag, the question's primary key and the mode. instantiateItem and destroyItem keep
 * registeredFragments in step with the live fragments, so getQuestionFragment can reach the
 * fragment on a given page.
 */
package com.pridelio.academygo.adapter.npq;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.fragment.npq.QuestionFragment;
import com.pridelio.academygo.model.npq.Question;

import io.realm.RealmResults;

public class QuestionsAdapter extends FragmentPagerAdapter {

    private RealmResults<Question> mQuestions;
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private int mMode;

    public QuestionsAdapter(FragmentManager fm, int mode, RealmResults<Question> questions) {
        super(fm);
        this.mMode = mode;
        this.mQuestions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        // The second argument is true only for the final page; for example, with 10 questions it
        // is true only at position 9.
        return QuestionFragment.newInstance(
                position,
                position == mQuestions.size() - 1,
                mQuestions.get(position).getPrimaryKey(),
                mMode
        );
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public QuestionFragment getQuestionFragment(int position) {
        // Returns null for a page that is not currently instantiated, such as one the pager has
        // destroyed.
        return (QuestionFragment) registeredFragments.get(position);
    }
}

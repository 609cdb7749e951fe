/*
 * Pager adapter that creates one fragment per entry in the lesson's tab codes, mapping each code
 * to an outline, study-tools or questions page and a matching title. Live fragments are tracked by
 * position in a SparseArray so that callers can reach the current page through
 * getRegisteredFragment.
 */
package com.pridelio.academygo.adapter.lessons;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.lessons.lesson.LessonOutlineFragment;
import com.pridelio.academygo.fragment.lessons.lesson.LessonQuestionsFragment;
import com.pridelio.academygo.fragment.lessons.lesson.StudyToolsFragment;
import com.pridelio.academygo.model.lessons.Lesson;

public class LessonTabAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private Lesson mLesson;
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public LessonTabAdapter(Context context, Lesson lesson, FragmentManager fm) {
        super(fm);
        mContext = context;
        this.mLesson = lesson;
    }

    @Override
    public Fragment getItem(int position) {
        // Code "a" creates the outline and transcript page, "b" the study tools page for the
        // lesson id, and any other code the questions page.
        if (mLesson.getTabs().get(position).equals("a"))
            return LessonOutlineFragment.newInstance(mLesson.getLessonOutline(), mLesson.getTranscript());
        else if (mLesson.getTabs().get(position).equals("b"))
            return StudyToolsFragment.newInstance(mLesson.getId());
        else
            return LessonQuestionsFragment.newInstance(mLesson.getQuestionList());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int res;
        // Titles are chosen with their own checks: "a" is lesson, "c" is questions, and any other
        // code is study tools.
        if (mLesson.getTabs().get(position).equals("a"))
            res = R.string.lesson;
        else if (mLesson.getTabs().get(position).equals("c"))
            res = R.string.questions;
        else {
            res = R.string.study_tools;
        }
        return mContext.getString(res);
    }

    @Override
    public int getCount() {
        return mLesson.getTabs().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment from the FragmentManager rather than
        // calling getItem, so registering it here catches both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry here means getRegisteredFragment returns null for pages the pager has
        // torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}

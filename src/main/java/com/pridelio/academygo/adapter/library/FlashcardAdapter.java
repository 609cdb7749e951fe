/*
 * Supplies a ViewPager with 100 pages for one flashcard. The same id and card position go to every
 * page, and a flag alternates between even and odd pages. Fragments that are live are tracked in a
 * SparseArray between instantiateItem and destroyItem, so callers can reach the fragment on a
 * given page.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.fragment.library.FlashcardSideFragment;

/**
 * Adapter which passes an id and initial card position to {@link FlashcardSideFragment}
 */
public class FlashcardAdapter extends FragmentPagerAdapter {

    /**
     * A fixed page count. Even and odd pages alternate the flag, so the pager can be swiped back
     * and forth up to this many pages.
     */
    public static final int MAX_COUNT = 100;

    private final Context mContext;
    /**
     * Holds only the fragments that currently exist; a page that was destroyed is removed from it.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private int mId;
    private int mCardPosition;

    public FlashcardAdapter(Context context, int id, int cardPosition, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
        mId = id;
        mCardPosition = cardPosition;
    }

    @Override
    public Fragment getItem(int position) {
        // The flag is true on even pages and false on odd ones; for example, page 4 gets true and
        // page 5 gets false.
        return FlashcardSideFragment.newInstance(mId, mCardPosition, position % 2 == 0);
    }

    @Override
    public int getCount() {
        return MAX_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager may return a fragment it already has without calling getItem, so
        // registering here, not in getItem, catches both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Access FlashcardSideFragment instance by position
     *
     * @param position of ViewPager
     * @return Fragment instance
     */
    public FlashcardSideFragment getRegisteredFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return (FlashcardSideFragment) registeredFragments.get(position);
    }
}

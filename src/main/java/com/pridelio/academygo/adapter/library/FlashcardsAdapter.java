/*
 * Supplies a ViewPager with one FlashcardFragment per card id, giving each fragment its id and its
 * page index. Fragments that are live are tracked in a SparseArray between instantiateItem and
 * destroyItem, so callers can reach the fragment on a given page.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.fragment.library.FlashcardFragment;

import java.util.ArrayList;

/**
 * Adapter which passes card ids and their positions to {@link FlashcardFragment}
 */
public class FlashcardsAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    /**
     * The page count and order follow this list; it is kept by reference.
     */
    private ArrayList<Integer> mCardIds;

    public FlashcardsAdapter(Context context, ArrayList<Integer> cardIds, FragmentManager fragmentManager) {
        super(fragmentManager);
        mCardIds = cardIds;
    }

    @Override
    public Fragment getItem(int position) {
        // For example, ids [12, 40] give page 1 the card 40 at position 1.
        return FlashcardFragment.newInstance(mCardIds.get(position), position);
    }

    @Override
    public int getCount() {
        return mCardIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager may reuse a fragment it already has without calling getItem, so
        // registering here covers both new and reused fragments.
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
     * Access FlashcardFragment instance by position
     *
     * @param position of ViewPager
     * @return Fragment instance
     */
    public FlashcardFragment getRegisteredFragment(int position) {
        // Returns null if the page is not currently instantiated.
        return (FlashcardFragment) registeredFragments.get(position);
    }
}

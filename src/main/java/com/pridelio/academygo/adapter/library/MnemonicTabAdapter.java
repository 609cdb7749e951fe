/*
 * Supplies a ViewPager with one MnemonicFragment per id, in array order. Each fragment is told
 * whether it is the first page and whether it is the last. Fragments that are live are tracked in
 * a SparseArray between instantiateItem and destroyItem, so callers can reach the fragment on a
 * given page.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.fragment.library.MnemonicFragment;

/**
 * Adapter which passes each mnemonic id and whether its fragment
 * is first or last in line to {@link MnemonicFragment}
 */
public class MnemonicTabAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private int[] mIdsArray;

    public MnemonicTabAdapter(Context context, int[] idsArray, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
        mIdsArray = idsArray;
    }

    @Override
    public Fragment getItem(int position) {

        // With 3 ids, page 0 gets (first, not last), page 1 gets (neither) and page 2 gets (not
        // first, last); with a single id, page 0 is both first and last.
        return MnemonicFragment.newInstance(mIdsArray[position], position == 0, position == mIdsArray.length - 1);
    }

    @Override
    public int getCount() {
        // An empty array gives no pages, so getItem is never called.
        return mIdsArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager may return a fragment it already has without calling getItem, so
        // registering here catches both new and reused fragments.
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
     * Access MnemonicFragment instance by position
     *
     * @param position of ViewPager
     * @return Fragment instance
     */
    public MnemonicFragment getRegisteredFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return (MnemonicFragment) registeredFragments.get(position);
    }
}

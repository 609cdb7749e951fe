/*
 * Hosts a ViewPager of mnemonic pages built from the id array passed to newInstance. It opens at
 * the page of the given default id and keeps the host title matched to the shown mnemonic. The
 * arguments are read once in onCreate, and the pager and its adapter are built in onCreateView.
 * Each page selection looks up that mnemonic's title in Realm. The pages' arrows call
 * onPreviousClick and onNextClick, which move the pager by one page within its bounds.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.MnemonicTabAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.model.library.Mnemonic;

public class MnemonicHolderFragment extends BaseFragment {
    private static final String ARGUMENT_ALL_IDS = "com.pridelio.academygo.fragment.library.MnemonicHolderFragment.ARGUMENT_ALL_IDS";
    private static final String ARGUMENT_MNEMONIC_ID = "com.pridelio.academygo.fragment.library.MnemonicHolderFragment.ARGUMENT_MNEMONIC_ID";

    /**
     * The id to open first. If it is not in the array, the pager stays on page 0 and the opening
     * loop sets no title.
     */
    private int mDefId;

    /**
     * Ids in page order. onPageSelected reads mIdsArray[position], so it assumes page i shows
     * mIdsArray[i].
     */
    private int[] mIdsArray;

    private MnemonicTabAdapter mTabAdapter;

    private ViewPager mPager;


    public ViewPager getPager() {
        return mPager;
    }


    public static MnemonicHolderFragment newInstance(int[] idsArray, int defId) {
        Bundle args = new Bundle();
        args.putIntArray(ARGUMENT_ALL_IDS, idsArray);
        args.putInt(ARGUMENT_MNEMONIC_ID, defId);
        MnemonicHolderFragment fragment = new MnemonicHolderFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdsArray = getArguments().getIntArray(ARGUMENT_ALL_IDS);
        mDefId = getArguments().getInt(ARGUMENT_MNEMONIC_ID);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setAppBar(null, true, 1);

        View view = inflater.inflate(R.layout.fragment_mnemonic_holder, null);

        // The child fragment manager makes the page fragments belong to this fragment.
        mTabAdapter = new MnemonicTabAdapter(getMama(), mIdsArray, getChildFragmentManager());
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mTabAdapter);
        // Only page selection is acted on; the scroll callbacks are empty.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MnemonicHolderFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Open the page of the requested mnemonic; page 0 gets no selection callback, so set its title directly
        for (int i = 0; i < mIdsArray.length; i++)
            if (mIdsArray[i] == mDefId) {
                if (i == 0)
                    onPageSelected(0);
                else mPager.setCurrentItem(i);
                // With duplicate ids, only the first match is used.
                break;
            }

        addLessonCollapseObserver(view, 0);

        return view;
    }


    /**
     * Each id in the array must have a Mnemonic row, since the title is read from findFirst
     * without a null check.
     */
    private void onPageSelected(int position) {
        getMama().setTitle(
                realm()
                        .where(Mnemonic.class)
                        .equalTo("id", mIdsArray[position])
                        .findFirst()
                        .getTitle()
        );
    }


    public void onPreviousClick() {
        // Already on the first page; going back would give position -1.
        if (mPager.getCurrentItem() == 0)
            return;

        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }


    public void onNextClick() {
        // With 5 ids the last index is 4, so at page 4 nothing moves.
        if (mPager.getCurrentItem() >= mIdsArray.length - 1)
            return;

        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }
}

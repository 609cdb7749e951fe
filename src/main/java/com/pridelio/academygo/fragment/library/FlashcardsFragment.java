/*
 * Runs a shuffled flashcard session over the categories chosen on the category screen. The card
 * ids are built once from a Realm query over those categories, limited to free cards unless the
 * library subscription is active. They are then shuffled and saved in the instance state, so a
 * recreated view keeps the same order. A ViewPager pages through the ids via FlashcardsAdapter.
 * onPageSelected keeps the previous and next buttons and the counter in step. Card taps come in
 * through onCardClick and go to the pager's fragment at that position.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.FlashcardsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.model.library.FlashCard;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

public class FlashcardsFragment extends BaseFragment {

    public static final String ARGUMENT_CATEGORIES = "com.pridelio.academygo.fragment.library.FlashcardsFragment.ARGUMENT_CATEGORIES";
    private static final String STATE_CARD_IDS = "com.pridelio.academygo.fragment.library.FlashcardsFragment.STATE_CARD_IDS";

    /**
     * Read from the arguments in onCreate, before any view exists, and used only when no saved
     * order is present.
     */
    private ArrayList<Integer> mCategoryIds;
    /**
     * The session's card order. It is both the pager's data and the list written to the saved
     * state.
     */
    private ArrayList<Integer> mCardIds;
    private ViewPager mPager;
    private TextView mNumber;
    private View mPrevious, mNext;
    private FlashcardsAdapter mFlashcardsAdapter;

    public static FlashcardsFragment newInstance(ArrayList<Integer> categoryIds) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CATEGORIES, categoryIds);
        FlashcardsFragment fragment = new FlashcardsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryIds = (ArrayList<Integer>) getArguments().getSerializable(ARGUMENT_CATEGORIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppBar(R.string.flash_cards, true, 1);
        View view = inflater.inflate(R.layout.fragment_flashcards, null);
        // A saved list means the view is being rebuilt, so the earlier shuffle is reused instead
        // of drawing a new order.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CARD_IDS)) {
            mCardIds = savedInstanceState.getIntegerArrayList(STATE_CARD_IDS);
        } else {
            RealmResults<FlashCard> flashCards;
            // Without the subscription only cards with isFree true are included, so the same
            // categories can give a smaller or empty deck.
            if (getMama().isLibrarySubscribed()) {
                flashCards = realm().where(FlashCard.class)
                        .in("categories.id", mCategoryIds.toArray(new Integer[]{}))
                        .findAll();
            } else {
                flashCards = realm().where(FlashCard.class)
                        .in("categories.id", mCategoryIds.toArray(new Integer[]{}))
                        .equalTo("isFree", true)
                        .findAll();
            }
            mCardIds = new ArrayList<>();
            for (FlashCard flashCard : flashCards) {
                mCardIds.add(flashCard.getId());
            }
            // The shuffle happens only on a fresh build. For example, ids 4, 7, 9 may come out as
            // 9, 4, 7 and keep that order across recreation.
            Collections.shuffle(mCardIds);
        }
        mFlashcardsAdapter = new FlashcardsAdapter(getContext(),
                mCardIds,
                getChildFragmentManager());
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mFlashcardsAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FlashcardsFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mNumber = view.findViewById(R.id.number);
        mPrevious = view.findViewById(R.id.prev);
        mNext = view.findViewById(R.id.next);
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page. The adapter check covers a pager that has no adapter.
                if (mPager.getAdapter() == null || mPager.getCurrentItem() == 0) return;
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page, which is the count minus one, so with 5 cards a tap on
                // page 4 does nothing.
                if (mPager.getAdapter() == null ||
                        mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1) return;
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
        // The page listener fires only when the page changes, so the buttons and counter for the
        // opening page are set by hand here.
        onPageSelected(0);
        addLessonCollapseObserver(view, 0);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(STATE_CARD_IDS, mCardIds);
        super.onSaveInstanceState(outState);
    }

    private void onPageSelected(int position) {
        mPrevious.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // Hidden on the last page, and when there are no cards. With 10 cards, position 9 hides
        // next and the counter reads "10", the out_of string, "10"; with none it reads 0 of 0.
        mNext.setVisibility(mPager.getAdapter() != null &&
                position >= mPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        mNumber.setText(TextUtils.concat(String.valueOf(Math.min(position + 1, mCardIds.size())),
                " ", getString(R.string.out_of), " ", String.valueOf(mCardIds.size())));
    }

    /**
     * Called by a tapped card side with its position. getRegisteredFragment returns the pager's
     * fragment at that position, whose onCardClick turns the card.
     */
    public void onCardClick(int position) {
        mFlashcardsAdapter.getRegisteredFragment(position).onCardClick();
    }
}

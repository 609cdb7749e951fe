/*
 * Shows one flashcard as an inner ViewPager whose page turns are drawn by FlipTransformer. The
 * card id and the card's position in the outer deck come from the arguments. They are passed to
 * FlashcardAdapter together with the child fragment manager. FlashcardsFragment calls onCardClick
 * to turn the card.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.FlashcardAdapter;
import com.pridelio.academygo.view.FlipTransformer;

public class FlashcardFragment extends Fragment {

    public static final String ARGUMENT_ID = "com.pridelio.academygo.fragment.library.FlashcardFragment.ARGUMENT_ID";
    public static final String ARGUMENT_POSITION = "com.pridelio.academygo.fragment.library.FlashcardFragment.ARGUMENT_POSITION";

    private ViewPager mCardPager;

    public static FlashcardFragment newInstance(int id, int position) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        args.putInt(ARGUMENT_POSITION, position);
        FlashcardFragment fragment = new FlashcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flashcard, null);
        // Id 0 and position 0 are used when an argument is absent.
        FlashcardAdapter adapter = new FlashcardAdapter(getContext(),
                getArguments().getInt(ARGUMENT_ID, 0),
                getArguments().getInt(ARGUMENT_POSITION, 0),
                getChildFragmentManager());
        mCardPager = view.findViewById(R.id.card_pager);
        mCardPager.setPageTransformer(false, new FlipTransformer());
        mCardPager.setAdapter(adapter);
        mCardPager.setCurrentItem(50, false);
        return view;
    }

    /**
     * Turns the card by one page: forward from page 0 and back from any other page, so from the
     * starting page 50 a tap goes to 49. It needs onCreateView to have run first, because
     * mCardPager is set there.
     */
    public void onCardClick() {
        mCardPager.setCurrentItem(mCardPager.getCurrentItem() == 0 ?
                mCardPager.getCurrentItem() + 1 : mCardPager.getCurrentItem() - 1);
    }
}

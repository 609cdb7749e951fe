/*
 * Renders one side of a flashcard, front or back, read from Realm by the card id in the arguments.
 * The front gets the front background, primary text colour, the star and the category line. The
 * back hides the star and category and uses white text. A tap on the card is forwarded, with the
 * card's outer position, to the FlashcardsFragment currently shown, which turns the card.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.library.FlashCard;

import io.realm.Realm;

public class FlashcardSideFragment extends Fragment {

    public static final String ARGUMENT_ID = "com.pridelio.academygo.fragment.library.FlashcardSideFragment.ARGUMENT_ID";
    public static final String ARGUMENT_POSITION = "com.pridelio.academygo.fragment.library.FlashcardSideFragment.ARGUMENT_POSITION";
    public static final String ARGUMENT_SIDE = "com.pridelio.academygo.fragment.library.FlashcardSideFragment.ARGUMENT_SIDE";

    public static final int SIDE_FRONT = 0;
    public static final int SIDE_BACK = 1;

    /**
     * Read once in onCreate from the arguments, and SIDE_FRONT when the argument is absent.
     */
    private int mSide;
    /**
     * Opened in onCreateView and closed in onDestroyView. mFlashCard is a managed object of this
     * instance, so it can only be used while this Realm is open.
     */
    private Realm mRealm;
    private FlashCard mFlashCard;

    public static FlashcardSideFragment newInstance(int id, int position, boolean front) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        args.putInt(ARGUMENT_POSITION, position);
        // The boolean is stored as SIDE_FRONT or SIDE_BACK, so the bundle holds an int.
        args.putInt(ARGUMENT_SIDE, front ? SIDE_FRONT : SIDE_BACK);
        FlashcardSideFragment fragment = new FlashcardSideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSide = getArguments().getInt(ARGUMENT_SIDE, SIDE_FRONT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flashcard_side, null);
        // Opening here pairs with the close in onDestroyView, so each time the view is recreated
        // it opens a new instance.
        mRealm = Realm.getDefaultInstance();
        mFlashCard = mRealm.where(FlashCard.class)
                .equalTo("id", getArguments().getInt(ARGUMENT_ID, 0))
                .findFirst();
        FrameLayout card = view.findViewById(R.id.card);
        card.setBackgroundResource(mSide == SIDE_FRONT ? R.drawable.bck_flash_card : R.drawable.bck_flash_card_back);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlashcardsFragment) FragmentHelper.getCurrentFragment(getActivity()))
                        .onCardClick(getArguments().getInt(ARGUMENT_POSITION, 0));
            }
        });
        view.findViewById(R.id.star).setVisibility(mSide == SIDE_FRONT ?
                View.VISIBLE : View.GONE);
        view.findViewById(R.id.category_layout).setVisibility(mSide == SIDE_FRONT ?
                View.VISIBLE : View.GONE);
        TextView text = view.findViewById(R.id.text);
        text.setTextColor(ContextCompat.getColor(getContext(),
                mSide == SIDE_FRONT ? R.color.textPrimary : android.R.color.white));
        text.setText(mSide == SIDE_FRONT ? mFlashCard.getFront() : mFlashCard.getBack());
        if (mSide == SIDE_FRONT) {
            ((TextView) view.findViewById(R.id.category)).setText(mFlashCard.getCategoriesString());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Skips the close when no instance was opened or it is already closed. Closing comes
        // before super, after which mFlashCard can no longer be read.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        super.onDestroyView();
    }
}

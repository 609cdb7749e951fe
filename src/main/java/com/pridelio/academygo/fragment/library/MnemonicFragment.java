/*
 * Shows one mnemonic page. It loads a Mnemonic by id from its own Realm instance and shows its
 * acronym, its acronym entries one per line, and its description with HTML markup reduced to plain
 * text. The id and the first and last flags come from the arguments set by newInstance; the flags
 * hide the previous and next arrows. The arrows do not move a pager themselves. They fetch the
 * host activity's current fragment, expected to be a MnemonicHolderFragment, and call its
 * onPreviousClick or onNextClick. The Realm opened in onCreateView is closed in onDestroyView.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.library.Acronym;
import com.pridelio.academygo.model.library.Mnemonic;

import io.realm.Realm;

public class MnemonicFragment extends Fragment {
    private static final String ARGUMENT_MNEMONIC_ID = "com.pridelio.academygo.fragment.library.MnemonicFragment.ARGUMENT_MNEMONIC_ID";
    private static final String ARGUMENT_IS_FIRST = "com.pridelio.academygo.fragment.library.MnemonicFragment.ARGUMENT_IS_FIRST";
    private static final String ARGUMENT_IS_LAST = "com.pridelio.academygo.fragment.library.MnemonicFragment.ARGUMENT_IS_LAST";

    private Realm mRealm;

    private boolean mIsFirst;
    private boolean mIsLast;

    private Mnemonic mMnemonic;


    /**
     * Values go in the arguments bundle, so they are still there when the framework recreates the
     * fragment.
     */
    public static MnemonicFragment newInstance(int id, boolean isFirst, boolean isLast) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_MNEMONIC_ID, id);
        args.putBoolean(ARGUMENT_IS_FIRST, isFirst);
        args.putBoolean(ARGUMENT_IS_LAST, isLast);
        MnemonicFragment fragment = new MnemonicFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mnemonic, null);

        // mMnemonic is a managed object, valid only while this Realm is open; onDestroyView closes
        // it.
        mRealm = Realm.getDefaultInstance();

        int id = getArguments().getInt(ARGUMENT_MNEMONIC_ID);
        // findFirst gives null when no row has this id, and the next line uses the result without
        // a check, so the id must exist.
        mMnemonic = mRealm.where(Mnemonic.class)
                .equalTo("id", id)
                .findFirst();

        ((TextView) view.findViewById(R.id.acronym))
                .setText(mMnemonic.getAcronym());

        StringBuilder content = new StringBuilder();
        // Entries "A" and "B" give "A\nB\n"; the trim below removes the trailing newline.
        for (Acronym acronym : mMnemonic.getAcronyms())
            content.append(acronym.getAcronym()).append("\n");

        ((TextView) view.findViewById(R.id.content)).setText(content.toString().trim());

        ((TextView) view.findViewById(R.id.description))
                .setText(Html.fromHtml(mMnemonic.getDescription()).toString().trim());

        mIsFirst = getArguments().getBoolean(ARGUMENT_IS_FIRST);
        mIsLast = getArguments().getBoolean(ARGUMENT_IS_LAST);

        View previous = view.findViewById(R.id.previous);
        View next = view.findViewById(R.id.next);

        // INVISIBLE rather than GONE keeps each arrow's space, so the layout does not shift on the
        // first and last pages.
        previous.setVisibility(mIsFirst ? View.INVISIBLE : View.VISIBLE);
        next.setVisibility(mIsLast ? View.INVISIBLE : View.VISIBLE);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MnemonicHolderFragment) FragmentHelper.getCurrentFragment(getActivity())).onPreviousClick();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MnemonicHolderFragment) FragmentHelper.getCurrentFragment(getActivity())).onNextClick();
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        if (mRealm != null && !mRealm.isClosed())
            mRealm.close();

        super.onDestroyView();
    }
}

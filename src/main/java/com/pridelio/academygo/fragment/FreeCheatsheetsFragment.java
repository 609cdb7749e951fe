/*
 * Collects a first name, last name and email plus an agreement checkbox, and submits them through
 * GetFreeCheatsheetsLoader under loader id 1017. submit validates the fields, swaps the button for
 * a progress view and restarts the loader. The loader's onCreateLoader reads the trimmed field
 * text at that moment. A result of -1 hides the form and shows the already-joined text; any other
 * result brings back the button and shows an error dialog.
 */
package com.pridelio.academygo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.IoHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.GetFreeCheatsheetsLoader;

public class FreeCheatsheetsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private CheckBox mAgree;
    private View mProgress;
    private View mFirstNameError;
    private View mLastNameError;
    private View mEmailError;
    private View mBoxError;
    private View mSubmit;
    private TextView mJoined;
    private TextView mSubtitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_cheatsheets, null);

        setAppBar(R.string.friday_freebies, true, 4);

        mSubtitle = view.findViewById(R.id.subtitle);
        mFirstName = view.findViewById(R.id.firstName);
        mLastName = view.findViewById(R.id.lastName);
        mEmail = view.findViewById(R.id.email);
        mAgree = view.findViewById(R.id.agree);
        mJoined = view.findViewById(R.id.alreadyJoined);
        mProgress = view.findViewById(R.id.progress);
        mFirstNameError = view.findViewById(R.id.firstNameError);
        mLastNameError = view.findViewById(R.id.lastNameError);
        mEmailError = view.findViewById(R.id.emailError);
        mBoxError = view.findViewById(R.id.boxError);

        mSubmit = view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(v -> {
            if (!NetworkHelper.isOnline(getActivity(), NetworkHelper.ALERT)) {
                return;
            }

            submit();
        });

        // Fragment loaders survive configuration changes, so this reattaches to a submission that
        // is still running.
        getLoaderManager().initLoader(1017, null, this);

        return view;
    }

    private void submit() {
        // INVISIBLE rather than GONE keeps each error's space, so the form doesn't shift when
        // errors appear.
        mFirstNameError.setVisibility(View.INVISIBLE);
        mLastNameError.setVisibility(View.INVISIBLE);
        mEmailError.setVisibility(View.INVISIBLE);
        mBoxError.setVisibility(View.INVISIBLE);

        boolean skip = false;
        // Fields are checked bottom to top, so the last requestFocus lands on the topmost invalid
        // field. With email and first name both empty, first name ends up focused.
        if (!IoHelper.isEmailValid(mEmail.getText().toString().trim())) {
            skip = true;
            mEmailError.setVisibility(View.VISIBLE);
            mEmail.setSelection(mEmail.getText().length());
            mEmail.requestFocus();
        }
        if (mLastName.getText().toString().trim().isEmpty()) {
            skip = true;
            mLastNameError.setVisibility(View.VISIBLE);
            mLastName.setSelection(mLastName.getText().length());
            mLastName.requestFocus();
        }
        if (mFirstName.getText().toString().trim().isEmpty()) {
            skip = true;
            mFirstNameError.setVisibility(View.VISIBLE);
            mFirstName.setSelection(mFirstName.getText().length());
            mFirstName.requestFocus();
        }

        // Focus is cleared and the keyboard hidden only when all text fields are valid. The
        // checkbox is checked afterwards, so the keyboard still closes when only the agreement is
        // missing.
        if (!skip) {
            if (mFirstName.hasFocus()) {
                mFirstName.clearFocus();
            }

            if (mLastName.hasFocus()) {
                mLastName.clearFocus();
            }

            if (mEmail.hasFocus()) {
                mEmail.clearFocus();
            }

            IoHelper.hideKeyboard(getActivity(), mEmail);
        }

        if (!mAgree.isChecked()) {
            skip = true;
            mBoxError.setVisibility(View.VISIBLE);
        }

        if (skip) {
            return;
        }

        mProgress.setVisibility(View.VISIBLE);
        mSubmit.setVisibility(View.GONE);
        getLoaderManager().restartLoader(1017, null, this).forceLoad();
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        return new GetFreeCheatsheetsLoader(getActivity(), mFirstName.getText().toString().trim(),
                mLastName.getText().toString().trim(), mEmail.getText().toString().trim());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        if (!isAdded()) {
            return;
        }

        // Destroying the loader means the next initLoader in onCreateView builds a new one instead
        // of delivering this result again.
        getLoaderManager().destroyLoader(loader.getId());
        mProgress.setVisibility(View.GONE);
        mSubmit.setVisibility(View.VISIBLE);
        // The result is unboxed as an Integer, and -1 counts as success.
        if ((Integer) data == -1) {
            refreshUi();
        } else {
            DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(), true, R.string.error,
                    R.string.error_unknown, R.string.ok);
        }
    }

    private void refreshUi() {
        // Hides every input and the subtitle, so only the already-joined message remains. The
        // progress view was already hidden in onLoadFinished.
        mFirstName.setVisibility(View.GONE);
        mLastName.setVisibility(View.GONE);
        mEmail.setVisibility(View.GONE);
        mSubmit.setVisibility(View.GONE);
        mAgree.setVisibility(View.GONE);
        mJoined.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {

    }
}

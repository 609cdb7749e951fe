/*
 * Collects an email, first name and password, checks them when the login view is clicked, and
 * hands the values to a SignUpLoader run through the support LoaderManager under one id. The
 * loader takes the field values when it is built, so each submit restarts it to pick up the
 * current text. refreshUi switches the form between editable and in-progress; the progress view's
 * visibility is saved and re-applied on recreation while the loader still exists. A String result
 * that is empty opens MainActivity in a new task; any other result is shown in an error dialog
 * that onDestroy dismisses.
 */
package com.pridelio.academygo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.core.DayNightActivity;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.IoHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.SignUpLoader;
import com.pridelio.academygo.model.LocalUser;

public class RegistrationActivity extends DayNightActivity implements LoaderManager.LoaderCallbacks<Object>
{
	/**
	 * Saved-state key that records whether a sign-up was in progress, read back in onCreate.
	 */
	private static final String	STATE_IS_LOADING	= "STATE_IS_LOADING";
	private static final int	LOADER_SIGN_UP		= 1;

	private MaterialDialog mDialog;

	private EditText			mEmail;
	private EditText			mFirstName;
	private EditText			mPassword;
	private AppCompatCheckBox	mBox;

	private View	mEmailError;
	private View	mFirstNameError;
	private View	mPasswordError;
	private View	mBoxError;

	private View	mProgress;
	private View	mLogin;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);

		mEmail		= findViewById(R.id.email);
		mFirstName	= findViewById(R.id.first_name);
		mPassword	= findViewById(R.id.password);
		mBox		= findViewById(R.id.box);

		mEmailError			= findViewById(R.id.email_error);
		mFirstNameError		= findViewById(R.id.first_name_error);
		mPasswordError		= findViewById(R.id.password_error);
		mBoxError			= findViewById(R.id.box_error);

		mProgress	= findViewById(R.id.progress);
		mLogin		= findViewById(R.id.login);
		mLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All four error markers are set before any early return, so every failing field
				// is flagged at once; the password is not trimmed and needs at least 6 characters,
				// so "12345" fails and "123456" passes.
				mEmailError.setVisibility(!IoHelper.isEmailValid(mEmail.getText().toString().trim()) ? View.VISIBLE : View.INVISIBLE);
				mFirstNameError.setVisibility(mFirstName.getText().toString().trim().length() < 1 ? View.VISIBLE : View.INVISIBLE);
				mPasswordError.setVisibility(mPassword.getText().toString().length() < 6 ? View.VISIBLE : View.INVISIBLE);
				mBoxError.setVisibility(mBox.isChecked() ? View.INVISIBLE : View.VISIBLE);

				// Focus goes to the first failing text field in the order email, first name,
				// password, with the cursor placed at the end of its text.
				if (mEmailError.getVisibility() == View.VISIBLE)
				{
					mEmail.requestFocus();
					mEmail.setSelection(mEmail.getText().toString().length());
					return;
				}
				if (mFirstNameError.getVisibility() == View.VISIBLE)
				{
					mFirstName.requestFocus();
					mFirstName.setSelection(mFirstName.getText().toString().length());
					return;
				}
				if (mPasswordError.getVisibility() == View.VISIBLE)
				{
					mPassword.requestFocus();
					mPassword.setSelection(mPassword.getText().toString().length());
					return;
				}

				// Reached only when all text fields pass; focus is cleared and the keyboard hidden
				// even if the checkbox is still unticked, and that case stops on the next check.
				if (mEmail.hasFocus()) mEmail.clearFocus();
				else if (mFirstName.hasFocus()) mFirstName.clearFocus();
				else if (mPassword.hasFocus()) mPassword.clearFocus();
				IoHelper.hideKeyboard(RegistrationActivity.this, mPassword);

				if (mBoxError.getVisibility() == View.VISIBLE) return;

				if (NetworkHelper.isOnline(RegistrationActivity.this, NetworkHelper.ALERT))
				{
					refreshUi(true);
					// restartLoader drops any previous loader so onCreateLoader reads the fields
					// again, and forceLoad starts the request.
					getSupportLoaderManager().restartLoader(LOADER_SIGN_UP, null, RegistrationActivity.this).forceLoad();
				}
			}
		});

		// On recreation the form is locked again only if a load was running and its loader
		// survived the change.
		if (savedInstanceState != null &&
			savedInstanceState.getBoolean(STATE_IS_LOADING, false) &&
			getSupportLoaderManager().getLoader(LOADER_SIGN_UP) != null) refreshUi(true);

		// Reattaches this instance's callbacks to a loader kept across recreation so its result
		// reaches the new activity.
		getSupportLoaderManager().initLoader(LOADER_SIGN_UP, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// mProgress is checked for null before its visibility is read.
		outState.putBoolean(STATE_IS_LOADING, mProgress != null && mProgress.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(outState);
	}

	private void refreshUi(boolean isLoading)
	{
		mEmail		.setEnabled(!isLoading);
		mFirstName	.setEnabled(!isLoading);
		mPassword	.setEnabled(!isLoading);
		mBox		.setEnabled(!isLoading);

		mLogin		.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		mProgress	.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	@NonNull
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args)
	{
		return new SignUpLoader(RegistrationActivity.this,
			mEmail.getText().toString().trim(),
			mFirstName.getText().toString().trim(),
			mPassword.getText().toString());
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onLoadFinished(@NonNull Loader<Object> loader, Object data)
	{
		// A result arriving while the activity is finishing is ignored, including the UI reset.
		if (isFinishing()) return;

		refreshUi(false);

		if (loader.getId() == LOADER_SIGN_UP && !loader.isReset())
		{
			// Destroying the loader stops the same result from being delivered again after
			// recreation and forces the next submit to build a new one.
			getSupportLoaderManager().destroyLoader(LOADER_SIGN_UP);

			if (data instanceof String)
			{
				if (((String) data).isEmpty()) goToMainActivity();
				else
				{
					// A non-empty String is the error text; the local user is removed and the text
					// shown as the dialog message.
					LocalUser.removeUser();
					mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(this,
						true, getString(R.string.error), data.toString(), R.string.ok);
				}
			}
			else
			{
				// Any result that is not a String, null included, gets the generic unknown-error
				// dialog.
				LocalUser.removeUser();
				mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(this,
					true, R.string.error, R.string.error_unknown, R.string.ok);
			}
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Object> loader) {}

	private void goToMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so back from MainActivity
		// does not return to this form.
		intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TASK |
			Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onDestroy()
	{
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

		super.onDestroy();
	}
}

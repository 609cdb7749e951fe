/*
 * Runs a LibraryLoader for a one-off sync and shows its progress; a result of 1 sets the
 * LIBRARY_SYNC preference and opens MainActivity in a fresh task. The activity observes the
 * loader's ProgressObservable, and update posts to the UI thread before touching views. On
 * recreation it subscribes to a surviving loader instead of starting again, and onDestroy
 * unsubscribes. Being offline or a failed result shows a dialog whose positive action leads back
 * to startSync, either directly or after the Wi-Fi settings screen returns, and whose negative
 * action finishes.
 */
package com.pridelio.academygo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.core.DayNightActivity;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.LibraryLoader;

import java.util.Observable;
import java.util.Observer;

public class SyncActivity extends DayNightActivity implements LoaderManager.LoaderCallbacks<Object>, Observer
{
	private static final int	LOADER_LIBRARY		= 1;

	private Dialog	mDialog;

	private TextView	mTitle;
	private ImageView	mIcon;
	private View		mProgress;
	private TextView	mItem;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sync);

		mTitle		= findViewById(R.id.title);
		mProgress	= findViewById(R.id.progress);
		mIcon		= findViewById(R.id.icon);
		mItem		= findViewById(R.id.item);

		// A loader found here survived a configuration change; the cast relies on this id only
		// ever holding a LibraryLoader.
		LibraryLoader loader = (LibraryLoader) getSupportLoaderManager().getLoader(LOADER_LIBRARY);
		if (loader != null)
		{
			loader.getProgressObservable().addObserver(this);
			refreshUi(loader.getProgressObservable());

			// initLoader with an existing id reuses that loader and only reconnects the callbacks.
			getSupportLoaderManager().initLoader(LOADER_LIBRARY, null, this);
		}
		else startSync();
	}

	@SuppressWarnings("ConstantConditions")
	private void startSync()
	{
		if (NetworkHelper.isOnline(this, NetworkHelper.NONE))
			getSupportLoaderManager().initLoader(LOADER_LIBRARY, null, this).forceLoad();
		else
		{
			mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(this, false,
				R.string.error, R.string.error_internet_connection,
				R.string.open_settings, R.string.close,
				new DialogHelper.OnActionListener()
			{
				@Override
				public void onPositive(Object data)
				{
					// Returning from settings lands in onActivityResult, which calls startSync
					// again.
					IntentHelper.openWifiSettings(SyncActivity.this, NetworkHelper.REQUEST_CODE_WIFI_SETTINGS);
				}

				@Override
				public void onNegative(Object data)
				{
					finish();
				}
			});
		}
	}

	@NonNull
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args)
	{
		return new LibraryLoader(this);
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onLoadFinished(@NonNull Loader<Object> loader, Object data)
	{
		if (isFinishing()) return;

		if (loader.getId() == LOADER_LIBRARY && !loader.isReset())
		{
			// Destroyed so a later retry's initLoader creates a fresh loader instead of reusing
			// the finished one.
			getSupportLoaderManager().destroyLoader(LOADER_LIBRARY);

			// Only 1 counts as success; any other integer shows the retry dialog.
			if ((int) data == 1)
			{
				AcademyApp.getInstance().getSp().edit()
					.putBoolean("com.pridelio.academygo.Constants.Prefs.LIBRARY_SYNC", true)
					.apply();

				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
			}
			else
			{
				mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(this, false,
					R.string.error, R.string.error_unknown,
					R.string.retry, R.string.close,
					new DialogHelper.OnActionListener()
				{
					@Override
					public void onPositive(Object data)
					{
						startSync();
					}

					@Override
					public void onNegative(Object data)
					{
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Object> loader) {}

	@Override
	public void onDestroy()
	{
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

		LibraryLoader loader = (LibraryLoader) getSupportLoaderManager().getLoader(LOADER_LIBRARY);
		// Unsubscribes so a loader that outlives this instance stops calling update on it.
		if (loader != null) loader.getProgressObservable().deleteObserver(this);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code from the settings screen restarts the sync, which shows the offline
		// dialog again if still offline.
		if (requestCode == NetworkHelper.REQUEST_CODE_WIFI_SETTINGS) startSync();
	}

	@Override
	public void update(final Observable observable, Object data)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (observable instanceof LibraryLoader.ProgressObservable)
					refreshUi((LibraryLoader.ProgressObservable) observable);
			}
		});
	}

	private void refreshUi(LibraryLoader.ProgressObservable progressObservable)
	{
		mTitle.setVisibility(View.VISIBLE);
		// Positions below 8 show the library title and 8 or more the lessons title, so position 7
		// reads syncing_library and 8 reads syncing_lessons.
		mTitle.setText(
			progressObservable.getPosition() < 8 ?
				R.string.syncing_library : R.string.syncing_lessons);
		mProgress.setVisibility(View.VISIBLE);

		// The item text is cleared on every progress update.
		mItem.setText("");
	}
}

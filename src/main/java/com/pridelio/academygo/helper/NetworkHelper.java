/*
 * Checks for an active, connected network; when there is none it shows the feedback the alert mode
 * asks for and returns false. NONE shows nothing and TOAST shows a short message. SNACK shows a
 * snackbar with an open-settings action when a view is given. ALERT and ALERT_NOT_CANCELABLE show
 * dialogs that can open Wi-Fi settings. Because the action handlers cast the context to an
 * activity, those modes need an activity context.
 */
package com.pridelio.academygo.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pridelio.academygo.R;

public class NetworkHelper {

    public static final int NONE = 0;
    public static final int TOAST = 1;
    public static final int ALERT = 2;
    public static final int ALERT_NOT_CANCELABLE = 3;
    public static final int SNACK = 4;

    /**
     * This request code is passed with the settings intent from the non-cancelable dialog, so that
     * result can be told apart.
     */
    public static final int REQUEST_CODE_WIFI_SETTINGS = 3852;

    public static boolean isOnline(Context context, int alert){
        return isOnline(context, null, alert);
    }

    public static boolean isOnline(Context context, View view, int alert){
        if(hasInternetConnectivity(context)) return true;
        else{
            if(alert == TOAST){
                Toast.makeText(context, context.getResources().getString(R.string.error_internet_connection_short), Toast.LENGTH_SHORT).show();
            }
            else if(alert == SNACK && view != null){
                SnackbarHelper.make(context, view, R.string.error_internet_connection_short, Snackbar.LENGTH_LONG, R.color.colorAccent, R.string.open_settings, v -> {
                    IntentHelper.openWifiSettings((Activity) context);
                });
            }
            else if(alert == ALERT || alert == SNACK){
                DialogHelper.INSTANCE.showDialogWithActionButtons(context, true, R.string.error, R.string.error_internet_connection, R.string.open_settings, R.string.cancel,
                        new DialogHelper.OnActionListener() {
                            @Override
                            public void onPositive(Object o) {
                                IntentHelper.openWifiSettings((Activity) context);
                            }
                        });
            }
            else if(alert == ALERT_NOT_CANCELABLE) {
                DialogHelper.INSTANCE.showDialogWithActionButtons(context, false, R.string.error, R.string.error_internet_connection, R.string.open_settings, R.string.close,
                        new DialogHelper.OnActionListener() {
                            @Override
                            public void onPositive(Object o) {
                                IntentHelper.openWifiSettings((Activity) context, REQUEST_CODE_WIFI_SETTINGS);
                            }

                            @Override
                            public void onNegative(Object o) {
                                ((AppCompatActivity) context).onBackPressed();
                            }
                        });
            }
        }
        return false;
    }

    private static boolean hasInternetConnectivity(Context context){
        // A null context or a missing connectivity service counts as offline.
        if(context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Connected means a network link exists; no host on the internet is actually contacted.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}

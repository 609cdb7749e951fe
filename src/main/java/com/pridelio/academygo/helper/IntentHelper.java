/*
 * Builds intents for settings screens, the store page, web pages, text sharing and PDF viewing,
 * and sends most of them through start(). start() drops a null context, adds
 * FLAG_ACTIVITY_NEW_TASK outside an Activity and swallows ActivityNotFoundException. The
 * request-code Wi-Fi variant and the custom-tab opener call the framework directly but catch the
 * same exception, so the caller sees no error when nothing can handle the intent.
 */
package com.pridelio.academygo.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents to system screens, browsers and other apps. A missing handler is ignored.
 */
public class IntentHelper {

    public static void openWifiSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void openWifiSettings(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openAppSettings(Activity activity) {
        // The package: URI selects this app's own details page.
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openAppOnGooglePlay(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * Opens the page in a custom tab, over the app.
     */
    public static void openInternalUrl(Context context, String url) {
        // A null context returns before the tab is built, because launchUrl needs a context to
        // start from.
        if (context == null) return;
        try {
            new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openUrl(Context context, String url) {
        // A null url does nothing.
        if (url == null) return;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user for a target each time.
        start(context, Intent.createChooser(intent, null));
    }

    /**
     * Hands a downloaded PDF to a viewer app through the app's file provider.
     */
    public static void openPdf(Context context, String path) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", and the file must lie in one of its configured paths, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Grants the viewer temporary read access to the content URI; without it the viewer cannot
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (context == null) return;
        // A context that is not an Activity has no task to start into, so the new activity needs
        // its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

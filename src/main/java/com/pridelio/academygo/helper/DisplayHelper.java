/*
 * Converts between dp and px using the given context's display metrics, or the system's metrics
 * when the context is null, and reads screen size, orientation, action bar height and status bar
 * height. The only shared piece is metrics(); each public method stands alone and needs no call
 * order.
 */
package com.pridelio.academygo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Screen sizes and dp/px conversions.
 */
public class DisplayHelper {

    /**
     * Rounds to the nearest px: with density 2.75, 10dp is 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * metrics(context).density);
    }

    /**
     * Does not round: with density 2.0, 15px gives 7.5dp.
     */
    public static float pxToDp(Context context, int px) {
        return px / metrics(context).density;
    }

    /**
     * Reads the system resources rather than an app context, so no context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * [0] is the width, [1] the height, in px.
     */
    public static int[] getScreenResolution(Context context) {
        return new int[]{metrics(context).widthPixels, metrics(context).heightPixels};
    }

    /**
     * Anything but landscape, including an undefined orientation, counts as portrait.
     */
    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The theme's ?attr/actionBarSize in px, 56dp when the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // A null context skips the theme lookup, and dpToPx then falls back to the system density.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown resource name, so a platform without this
        // dimension gives 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColorId(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    private static android.util.DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}

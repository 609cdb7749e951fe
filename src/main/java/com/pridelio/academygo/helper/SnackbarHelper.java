/*
 * Shows Material snackbars with a custom background colour: a plain one, and one with an action
 * button and a fixed height. Colours are passed as resource IDs and resolved through ContextCompat
 * against the given context.
 */
package com.pridelio.academygo.helper;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    /**
     * Snackbar.make uses view to find a parent to attach to; duration takes Snackbar's LENGTH
     * constants.
     */
    public static void make(Context context, View view, String text, int duration, int colorResId) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        snackbar.show();
    }

    public static void make(Context context, View view, int resId, int duration, int colorResId, int actionResId, View.OnClickListener clickListener) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        snackbar.setAction(actionResId, clickListener);
        // The action text is always white, whatever background colour is passed.
        snackbar.setActionTextColor(ContextCompat.getColor(context, android.R.color.white));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        // The height is forced to DisplayHelper's action bar height and the top padding grows by 4
        // dp; both layout changes happen before show, so the first layout already uses them.
        snackbarView.getLayoutParams().height = DisplayHelper.getActionBarHeight(context);
        snackbarView.setPadding(
                snackbarView.getPaddingLeft(),
                snackbarView.getPaddingTop() + DisplayHelper.dpToPx(context, 4),
                snackbarView.getPaddingRight(),
                snackbarView.getPaddingBottom());
        snackbar.show();
    }
}

/*
 * Validates e-mail and password input and shows or hides the soft keyboard for a view through
 * InputMethodManager; a null context or view makes the keyboard methods do nothing.
 */
package com.pridelio.academygo.helper;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard and input checks.
 */
public class IoHelper {

    public static boolean isEmailValid(String email) {
        // The address is trimmed before matching, so leading or trailing spaces do not fail the
        // check.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        // Only length counts: any six characters, spaces included, are enough.
        return password != null && password.length() >= 6;
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the keyboard closes for the window that view belongs
        // to.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

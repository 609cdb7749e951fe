/*
 * Adds two optional callbacks to an AppCompat EditText: one when Back is released before the input
 * method handles it, and one for each Delete key-down. Delete is caught in two places: onKeyDown
 * for key events that reach the view, and a wrapper on the input connection for soft keyboards
 * that send key events through sendKeyEvent.
 */
package com.pridelio.academygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports when the keyboard is closed with Back and every Delete key press, also
 * those a soft keyboard sends through the input connection.
 */
public class KeyboardEditText extends AppCompatEditText {

    private OnKeyboardDismissedListener mOnKeyboardDismissedListener;
    private OnKeyboardBackspaceKeyClickListener mOnBackspaceKeyListener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardDismissedListener(OnKeyboardDismissedListener listener) {
        mOnKeyboardDismissedListener = listener;
    }

    public void setOnBackspaceKeyListener(OnKeyboardBackspaceKeyClickListener listener) {
        mOnBackspaceKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees Back before the input method uses it. Only ACTION_UP reports, so one
        // press is reported once, and the event still goes on to super, so the keyboard still
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnKeyboardDismissedListener != null) {
            mOnKeyboardDismissedListener.onKeyboardDismissed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && mOnBackspaceKeyListener != null) {
            mOnBackspaceKeyListener.onBackspaceKeyClicked();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A null connection is returned unchanged, and then no wrapper catches Delete.
        if (connection == null) return null;
        // Every call is forwarded to the real connection; only sendKeyEvent is extended.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only ACTION_DOWN reports, so the matching ACTION_UP does not count the press
                // twice; the event is still forwarded.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && mOnBackspaceKeyListener != null) {
                    mOnBackspaceKeyListener.onBackspaceKeyClicked();
                }
                return super.sendKeyEvent(event);
            }
        };
    }

    public interface OnKeyboardDismissedListener {
        void onKeyboardDismissed();
    }

    public interface OnKeyboardBackspaceKeyClickListener {
        void onBackspaceKeyClicked();
    }
}

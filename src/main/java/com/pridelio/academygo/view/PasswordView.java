/*
 * Adds a press-and-hold reveal to a password field: once the layout is inflated, a touch listener
 * on the second child switches the field with id signup_et_password between plain and masked text.
 * The field and the button must both be inside this layout, and the second child must be an
 * AppCompatImageButton or the cast fails.
 */
package com.pridelio.academygo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.pridelio.academygo.R;

public class PasswordView extends FrameLayout {

    public PasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        final EditText password = findViewById(R.id.signup_et_password);

        // Holding the second child reveals the password; releasing or leaving it hides it again
        ((AppCompatImageButton) getChildAt(1)).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Focusing first puts the cursor in the field, and the selection then moves to
                    // the end so typing continues after the existing text.
                    if (!password.hasFocus()) {
                        password.requestFocus();
                        password.setSelection(password.getText().toString().length());
                    }
                    // A null transformation shows the raw characters; the selection is set again
                    // because swapping the transformation can move the cursor.
                    password.setTransformationMethod(null);
                    password.setSelection(password.getText().length());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                        motionEvent.getX() < 0 || motionEvent.getY() < 0 ||
                        motionEvent.getX() > view.getWidth() ||
                        motionEvent.getY() > view.getHeight()) {
                    // Moves that stay inside the button change nothing; lifting, cancelling or
                    // sliding past any edge masks the text again.
                    password.setTransformationMethod(new PasswordTransformationMethod());
                    password.setSelection(password.getText().length());
                }
                // Returning false leaves the event unconsumed, so the button's own press and click
                // handling still runs.
                return false;
            }
        });
    }



}

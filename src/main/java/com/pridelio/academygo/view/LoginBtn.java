package com.pridelio.academygo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A sign-in or account-link button (text from android:text) with a loading state. Clicks set on
 * the view go to its button. Account states: 0 unknown, 1 linked (a tap unlinks), 2 not linked
 * (a tap links), 3 loading.
 */
public class LoginBtn extends FrameLayout {

    private final AppCompatButton mButton;
    private final ProgressBar mProgress;
    private final CharSequence mText;
    private int mState;
    private LinkListener mLinkListener;

    public LoginBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mText = a.getText(0) != null ? a.getText(0) : "";
        a.recycle();

        mButton = new AppCompatButton(context);
        mButton.setText(mText);
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
    }

    public View getButton() {
        return mButton;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    public void setLoading(boolean loading) {
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mButton.setText(loading ? "" : mState == 1 ? mText + " \u2713" : mText);
    }

    public void setState(int state) {
        mState = state;
        checkState();
    }

    /**
     * Shows the current state again, e.g. on a new view of the same screen.
     */
    public void checkState() {
        setLoading(mState == 3);
        mButton.setEnabled(mState == 1 || mState == 2);
        mButton.setActivated(mState == 1);
    }

    public void setLinkListener(LinkListener listener) {
        mLinkListener = listener;
        mButton.setOnClickListener(v -> {
            if (mLinkListener == null) return;
            if (mState == 1) mLinkListener.onUnlinkClick();
            else if (mState == 2) mLinkListener.onLinkClick();
        });
    }

    public interface LinkListener {
        void onLinkClick();

        void onUnlinkClick();
    }
}

/*
 * Implements a search bar overlay with a text field, back and clear buttons, and one action button
 * for both voice and search. Text changes, the IME search key and the action button all lead into
 * onSearchKeywordFilled or passSearchKeywordToListener, which hand the trimmed text to the single
 * SearchListener. Voice input is launched through the host MainActivity, and its result must be
 * fed back through onResult. show and hide run the shared AnimationHelper transitions and manage
 * focus and the keyboard, while the visible flag survives state saving inside a Bundle.
 */
package com.pridelio.academygo.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.IoHelper;
import com.pridelio.academygo.helper.animation.AnimationHelper;
import com.pridelio.academygo.helper.animation.SimpleAnimatorListener;

import java.util.ArrayList;

public class SearchBar extends FrameLayout {

    private ImageView mBack;
    private ImageView mClear;
    private ImageView mAction;
    private EditText mEditable;
    private SearchListener mSearchListener;

    /**
     * Written only by setVisible, including from restored state, and saved with the instance
     * state.
     */
    private boolean mIsVisible = false;
    /**
     * When true, every edit to the text is passed to the listener at once, including clearing it
     * to empty.
     */
    private boolean mSearchByLetter = false;

    /**
     * Static, so each new instance overwrites it with the action-bar height from its own context;
     * it sizes the text field's padding.
     */
    private static int ACTIONBAR_SIZE;

    public SearchBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        ACTIONBAR_SIZE = DisplayHelper.getActionBarHeight(context);
    }

    public void setSearchListener(SearchListener l) {
        this.mSearchListener = l;
    }

    public boolean isSearchByLetter() {
        return mSearchByLetter;
    }

    public void setSearchByLetter(boolean byLetter) {
        this.mSearchByLetter = byLetter;
    }

    public SearchListener getSearchListener() {
        return mSearchListener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mBack = findViewById(R.id.search_bar_back);
        mClear = findViewById(R.id.search_bar_clear);
        mAction = findViewById(R.id.search_bar_action);
        mEditable = findViewById(R.id.search_bar_editable);

        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditable.setText("");
            }
        });
        mAction.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.textSecondary),
                PorterDuff.Mode.SRC_IN);

        // The text sits between one action-bar height of start padding and two of end padding,
        // e.g. 56 px at the start and 112 px at the end when the bar is 56 px high.
        mEditable.setPaddingRelative(ACTIONBAR_SIZE, 0, ACTIONBAR_SIZE * 2, 0);
        mEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action submits; returning true consumes it, while other
                // actions fall through to default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchKeywordFilled();
                    return true;
                }
                return false;
            }
        });
        mEditable.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field shows the voice icon and hides the clear button; any text, even
                // spaces, shows the search icon.
                boolean hasText = mEditable.getText().toString().length() > 0;
                mClear.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
                mAction.setImageResource(hasText ?
                        R.drawable.ic_search_primary_24dp : R.drawable.ic_keyboard_voice_white_24dp);

                if (mSearchByLetter) {
                    passSearchKeywordToListener();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text starts voice input; whitespace-only text, such as two spaces that
                // trim to length 0, matches neither branch and does nothing.
                if (mEditable.getText().toString().length() == 0) {
                    IoHelper.hideKeyboard(getContext(), mEditable);
                    startVoiceRecognition();
                } else if (mEditable.getText().toString().trim().length() != 0) {
                    onSearchKeywordFilled();
                }
            }
        });
    }

    /**
     * Submits the current keyword, then hides the keyboard and drops focus from the field.
     */
    private void onSearchKeywordFilled() {
        passSearchKeywordToListener();

        IoHelper.hideKeyboard(getContext(), mEditable);
        mEditable.clearFocus();
    }

    /**
     * Sends the trimmed text, which may be empty; does nothing when no listener is set.
     */
    private void passSearchKeywordToListener() {
        if (mSearchListener != null) {
            mSearchListener.onSearchKeywordFilled(
                    mEditable.getText().toString().trim());
        }
    }

    /**
     * Asks for free-form US English speech; with no recognizer installed, startActivityForResult
     * throws ActivityNotFoundException and an error dialog is shown instead.
     */
    private void startVoiceRecognition() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    "en-US");
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getContext().getString(R.string.speak_now));

            // Request code 1 comes back to the host activity's onActivityResult, and its data
            // Intent is what onResult takes.
            getActivity().startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException a) {
            DialogHelper.INSTANCE.showDialogWithActionButtons(
                    getContext(),
                    true,
                    R.string.error,
                    R.string.error_voice_rec_is_not_supported,
                    R.string.ok);
        }
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity, which is cast to MainActivity;
     * returns null when the chain ends without one.
     */
    public MainActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (MainActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A null Intent or an empty result list returns the user to typing, with the keyboard open and
     * the cursor at the end; otherwise the first recognition result is trimmed, shown and
     * submitted.
     */
    public void onResult(Intent data) {
        if (data == null) {
            IoHelper.showKeyboard(getContext(), mEditable);
            mEditable.requestFocus();
            mEditable.setSelection(mEditable.getText().toString().length());
        } else {
            ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (list != null && list.size() > 0) {
                mEditable.setText(list.get(0).trim());
                onSearchKeywordFilled();
            } else {
                IoHelper.showKeyboard(getContext(), mEditable);
                mEditable.requestFocus();
                mEditable.setSelection(mEditable.getText().toString().length());
            }
        }
    }

    public void show() {
        AnimationHelper.showSearchView(this);

        // The focus and keyboard request is posted, so it runs on a later pass of the UI thread,
        // after the show animation has started.
        post(new Runnable() {
            @Override
            public void run() {
                mEditable.requestFocus();
                IoHelper.showKeyboard(getContext(), mEditable);
            }
        });
    }

    public void hide() {
        // onSearchClosed is posted, so the listener hears of it after hide returns; the text,
        // focus and keyboard are reset only when the hide animation stops.
        post(new Runnable() {
            @Override
            public void run() {
                if (mSearchListener != null) {
                    mSearchListener.onSearchClosed();
                }
            }
        });

        AnimationHelper.hideSearch(this, new SimpleAnimatorListener() {
            @Override
            public void onAnimationStop(Animator animator) {

                // With search-by-letter on, clearing the text here also sends an empty keyword to
                // the listener.
                SearchBar.this.setText("");
                mEditable.clearFocus();
                IoHelper.hideKeyboard(SearchBar.this.getContext(), mEditable);
            }
        });
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setText(String text) {
        mEditable.setText(text);
        // Places the cursor after the new text so further typing appends.
        mEditable.setSelection(mEditable.getText().toString().length());
    }

    public void setHint(int resId) {
        setHint(getContext().getString(resId));
    }

    public void setHint(String text) {
        mEditable.setHint(text);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with the visible flag, under fixed keys that
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visible", isVisible());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores both the flag and the actual visibility, using INVISIBLE rather than GONE when
        // hidden, then hands the unwrapped state to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setVisible(bundle.getBoolean("visible"));
            setVisibility(((Bundle) state).getBoolean("visible") ? VISIBLE : INVISIBLE);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void clearFocus() {
        // Clears only the text field's focus; the superclass clearFocus is not called.
        mEditable.clearFocus();
    }

    /**
     * Implemented by the owner of the bar; onSearchKeywordFilled always receives trimmed text.
     */
    public interface SearchListener {
        void onSearchKeywordFilled(String keyword);
        void onSearchClosed();
    }

}

/*
 * Implements a chip-style multi-select field: a FrameLayout holding a wrapping FlexboxLayout of
 * chips followed by a hidden text field, plus a floating keyboard toggle button, with a
 * ListPopupWindow of suggestions anchored below. setData supplies the suggestions and builds the
 * popup, and the row click handlers open it. Picking a row, or typing a name and pressing done,
 * marks the object checked, adds a chip and appends it to the selected list; a chip's remove
 * control reverses all three. Typed text filters a working copy of the suggestions that the
 * adapter displays. Two timestamps let popup dismissal, the debounce in showPopup and the keyboard
 * toggle avoid undoing each other. Selection survives state saving as a list of ids that are
 * matched back against the suggestions.
 */
package com.pridelio.academygo.view.multiselectedittext;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.DrawableHelper;
import com.pridelio.academygo.helper.IoHelper;
import com.pridelio.academygo.view.KeyboardEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiSelectEditText extends FrameLayout {

    private ListPopupWindow                     mPopupWindow;
    private String                              mHint;
    private MultiSelectEditTextAdapter          mAdapter;
    private FlexboxLayout                       mFlexboxLayout;
    private KeyboardEditText                    mEditable;
    /**
     * Full suggestion list from setData; it is the caller's own list, so later inserts here also
     * change it.
     */
    private List<MultiSelectObject>             mSuggestionList;
    /**
     * Filtered working list that backs the adapter; it is refilled in place so the adapter sees
     * each change after notifyDataSetChanged.
     */
    private List<MultiSelectObject>             mSuggestionListCopy;
    /**
     * Selected objects in the order their chips were added; getSelectedObjects hands out this live
     * list.
     */
    private List<MultiSelectObject>             mSelectedObjects;
    /**
     * Only written and read by state saving and restoring, where it is merged into the suggestion
     * lists.
     */
    private ArrayList<NewMultiSelectItem>       mNewListItems;
    private AppCompatImageButton                mKeyboardButton;
    private TextView                            mTitleView;
    private boolean                             isPopupShowing;
    /**
     * Read by the dismiss handler, which skips its teardown if the keyboard button was pressed
     * within the last 150 ms.
     */
    private long                                mLastKeyboardClickTime;
    /**
     * Read by showPopup, which refuses to reopen within 250 ms of this time.
     */
    private long                                mLastDismissTime;
    /**
     * Zero means no colour attribute was given; chips then fall back to colorPrimary.
     */
    private int                                 mChipsBackgroundColor;
    /**
     * When false, only one chip is kept: each new pick replaces the previous one and closes the
     * popup.
     */
    private boolean                             mMultiChips         = true;
    private boolean                             mHasActionItem;
    private OnPopupFocusListener                mOnPopupFocusListener;
    private static int                          sDp8;
    /**
     * Stored as a plain View because only scrollTo is used; it is scrolled when typing mode opens.
     */
    private View                                mParentScrollView;


    public interface OnPopupFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    public MultiSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        sDp8 = DisplayHelper.dpToPx(context, 8);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.multiSelectEditText);

        if (a.hasValue(R.styleable.multiSelectEditText_hint)) {
            mHint = a.getString(R.styleable.multiSelectEditText_hint);
        }

        if (a.hasValue(R.styleable.multiSelectEditText_chipsColor)) {
            // The colour is read as a raw int, so an explicit value of 0 is indistinguishable from
            // no attribute.
            mChipsBackgroundColor = a.getInt(R.styleable.multiSelectEditText_chipsColor, 0);
        }

        if (a.hasValue(R.styleable.multiSelectEditText_multiChips)) {
            mMultiChips = a.getBoolean(R.styleable.multiSelectEditText_multiChips, true);
        }

        a.recycle();

        // Created here rather than in setData so getSelectedObjects and onSaveInstanceState work
        // before any data is set.
        mSelectedObjects = new ArrayList<>();
        mNewListItems = new ArrayList<>();
    }

    public List<MultiSelectObject> getSelectedObjects() {
        return mSelectedObjects;
    }

    public void setOnPopupFocusListener(OnPopupFocusListener onPopupFocusListener) {
        mOnPopupFocusListener = onPopupFocusListener;
    }

    /**
     * Both overloads exist so either scroll container type can be passed.
     */
    public void setParentScrollView(NestedScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    public void setParentScrollView(ScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    /*
     ========================================= ON FINISH INFLATE ============================================
     */

    @Override
    protected void onFinishInflate() {
        // Order matters: the flexbox must exist before chips and the editable go into it, and the
        // keyboard button is added to the frame after it so it draws on top. With the flexbox
        // empty, the hint chip's insert index is -1, which addView treats as append; the editable
        // is then appended, so it is the last child from here on and every chip is inserted before
        // it.
        super.onFinishInflate();
        addFlexboxLayout();
        addKeyboardButton();
        addItemToFlexboxLayout(null);
        addEditableToFlexbox();
    }

    /*
     ========================================= ADD VIEWS ====================================================
     */

    private void addFlexboxLayout() {
        // Init the flexbox layout
        LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int dp8 = DisplayHelper.dpToPx(getContext(), 8);

        mFlexboxLayout = new FlexboxLayout(getContext());
        mFlexboxLayout.setPadding(dp8, dp8, dp8, 0);
        // Animates chips as they are added and removed.
        mFlexboxLayout.setLayoutTransition(new LayoutTransition());
        mFlexboxLayout.setLayoutParams(layoutParams);
        mFlexboxLayout.setFlexDirection(FlexDirection.ROW);
        mFlexboxLayout.setFlexWrap(FlexWrap.WRAP);
        mFlexboxLayout.setBackgroundResource(R.drawable.bck_multi_select);
        mFlexboxLayout.setShowDividerHorizontal(FlexboxLayout.SHOW_DIVIDER_MIDDLE | FlexboxLayout.SHOW_DIVIDER_END);
        mFlexboxLayout.setShowDividerVertical(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
        mFlexboxLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_multi_select));
        mFlexboxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setData has created the popup, and does not re-show an open
                // one.
                if (mPopupWindow != null && !isPopupShowing) {
                    showPopup();
                }
            }
        });
        addView(mFlexboxLayout);
    }

    private void addKeyboardButton() {
        // Init the keyboard button
        FrameLayout.LayoutParams keyboardBtnParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Floats at the bottom end corner, overlapping the chips.
        keyboardBtnParams.gravity = Gravity.END | Gravity.BOTTOM;
        mKeyboardButton = new AppCompatImageButton(getContext());
        mKeyboardButton.setLayoutParams(keyboardBtnParams);
        mKeyboardButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
        mKeyboardButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.textHint));
        mKeyboardButton.setBackgroundResource(R.drawable.bck_icon);
        // INVISIBLE keeps its layout space; showPopup fades it in.
        mKeyboardButton.setVisibility(INVISIBLE);
        // The tag holds whether typing mode is on.
        mKeyboardButton.setTag(false); //boolean on/off
        mKeyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the dismiss time lets the showPopup calls below pass the 250 ms
                // debounce, and the click time tells a dismiss that happens around this tap not to
                // tear typing mode down.
                mLastDismissTime = 0;
                mLastKeyboardClickTime = System.currentTimeMillis();
                // Typing mode on: leave it by clearing the text (which refilters to the full
                // list), hiding the field and keyboard, and showing the list again.
                if ((boolean) v.getTag()) {
                    mKeyboardButton.setTag(false);
                    mKeyboardButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
                    mEditable.setText("");
                    mEditable.setVisibility(GONE);
                    IoHelper.hideKeyboard(getContext(), mEditable);
                    showPopup();
                } else {
                    mKeyboardButton.setTag(true);
                    mKeyboardButton.setImageResource(R.drawable.ic_keyboard_hide_black_24dp);
                    mEditable.setVisibility(VISIBLE);
                    mEditable.requestFocus();
                    IoHelper.showKeyboard(getContext(), mEditable);
                    // Scrolling and showing the popup wait 500 ms after the keyboard is requested;
                    // the scroll puts the title view's top, or this view's top, at the top of the
                    // scroll container.
                    mEditable.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mParentScrollView != null) {
                                mParentScrollView.scrollTo(0, mTitleView != null ? mTitleView.getTop() : getTop());
                            }
                            showPopup();
                        }
                    }, 500);
                }
            }
        });
        addView(mKeyboardButton);
    }

    private void addEditableToFlexbox() {
        // Init the editable
        LayoutParams layoutParams = new LayoutParams
                (LayoutParams.WRAP_CONTENT, DisplayHelper.dpToPx(getContext(), 32));
        mEditable = new KeyboardEditText(getContext());
        mEditable.setLayoutParams(layoutParams);
        mEditable.setGravity(Gravity.CENTER_VERTICAL);
        // Text stays selectable, but long click is off and onCreateActionMode returns false, so no
        // copy and paste toolbar appears.
        mEditable.setTextIsSelectable(true);
        mEditable.setMinimumWidth(DisplayHelper.dpToPx(getContext(), 4));
        mEditable.setPadding(0, 0, 0, 0);
        mEditable.setMinimumHeight(0);
        mEditable.setLongClickable(false);
        mEditable.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        mEditable.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        mEditable.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_regular));
        mEditable.setSingleLine(true);
        mEditable.setBackground(null);
        // NO_EXTRACT_UI stops the full-screen landscape editor from covering the chips and popup.
        mEditable.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Action items are never filtered out, so with one action item a filtered size
                    // of 1 means no other suggestion matches the text; done then goes to the
                    // action path instead of a name lookup.
                    if (mHasActionItem && mSuggestionListCopy.size() == 1) {
                        showActionDialog();
                    } else {
                        itemSelectedFromKeyboard(mEditable.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        mEditable.setOnKeyboardDismissedListener(new KeyboardEditText.OnKeyboardDismissedListener() {
            @Override
            public void onKeyboardDismissed() {
                // Routing through the button keeps its tag, icon and the field's visibility
                // consistent when the keyboard is dismissed some other way.
                mKeyboardButton.performClick();
            }
        });
        mEditable.setOnBackspaceKeyListener(new KeyboardEditText.OnKeyboardBackspaceKeyClickListener() {
            @Override
            public void onBackspaceKeyClicked() {
                // The editable is the last child, so the one before it is the newest chip; only
                // real chips carry a tag, so the hint chip is never removed this way, and clicking
                // its remove control runs the normal removal.
                if (mFlexboxLayout.getChildCount() > 1 && mFlexboxLayout.getChildAt(mFlexboxLayout.getChildCount() - 2).getTag() != null) {
                    mFlexboxLayout.getChildAt(mFlexboxLayout.getChildCount() - 2).findViewById(R.id.remove).performClick();
                }
            }
        });
        // The watcher refilters the suggestions on every edit.
        mEditable.addTextChangedListener(mTextWatcher);
        mEditable.setVisibility(GONE);
        mFlexboxLayout.addView(mEditable);
    }

    /**
     * The name is read before the call, so the button click that clears the field does not affect
     * it. That click leaves typing mode and reopens the list; then the first suggestion whose
     * trimmed name equals the trimmed text ignoring case is added, e.g. " math " matches "Math".
     * An already checked match, or no match, adds nothing.
     */
    private void itemSelectedFromKeyboard(String name) {
        //Close popup & keyboard
        mKeyboardButton.performClick();

        //Look if item was written correctly and not already selected
        for (MultiSelectObject item : mSuggestionList) {
            if (item.getName().trim().equalsIgnoreCase(name.trim())) {
                if (!item.isChecked()) {
                    addItemToFlexboxLayout(item);
                    if (!mMultiChips) {
                        dismissPopup();
                    }
                }
                break;
            }
        }
    }

    /**
     * A null item builds the hint chip: no remove control, no tag, and tapping it opens the popup.
     * A real chip is tagged true, and its remove control carries the chip view and the object
     * under id_tag_object.
     */
    private void addItemToFlexboxLayout(MultiSelectObject item) {
        // Init basic item
        FlexboxLayout.LayoutParams flexboxParamsChips = new FlexboxLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, DisplayHelper.dpToPx(getContext(), 32));
        View view = View.inflate(getContext(), R.layout.item_multi_select_edit_text, null);
        // Chip background and cross icon use the attribute colour, or colorPrimary when it is
        // zero.
        view.setBackground(DrawableHelper.multiSelectEditTextChipsBackground(getContext(),
                mChipsBackgroundColor == 0 ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : mChipsBackgroundColor));
        ((ImageView) view.findViewById(R.id.cross)).setColorFilter(mChipsBackgroundColor == 0 ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : mChipsBackgroundColor);
        view.setLayoutParams(flexboxParamsChips);
        ((TextView) view.findViewById(androidx.media.R.id.text)).setText(item == null ? mHint : item.getName());
        View removeView = view.findViewById(R.id.remove);
        if (item == null) {
            removeView.setVisibility(GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null && !isPopupShowing) {
                        showPopup();
                    }
                }
            });
        } else {
            view.setTag(true);
            removeView.setTag(view);
            removeView.setTag(R.id.id_tag_object, item);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal undoes an add: drop the chip, uncheck the object, refresh the list,
                    // then drop it from the selection.
                    mFlexboxLayout.removeView((View) v.getTag());
                    ((MultiSelectObject) v.getTag(R.id.id_tag_object)).setChecked(false);
                    mAdapter.notifyDataSetChanged();
                    // A count of 1 means only the editable is left, so the hint chip is restored
                    // to keep the field from looking empty.
                    if (mFlexboxLayout.getChildCount() == 1) {//Editable is the only view Left
                        addItemToFlexboxLayout(null);
                    }
                    mSelectedObjects.remove(v.getTag(R.id.id_tag_object));
                }
            });
            // Checked is set before the refresh so the list redraws the row as selected.
            item.setChecked(true);
            mAdapter.notifyDataSetChanged();
        }

        // Remove the first chip if it is the hint, or always in single chip mode
        if (mFlexboxLayout.getChildCount() > 1 && (!mMultiChips || mFlexboxLayout.getChildAt(0).getTag() == null && mFlexboxLayout.getChildAt(0) instanceof LinearLayout)) {
            // Single mode also unchecks and deselects every other suggestion with a non-null id
            // different from the new item; suggestions with null ids are left as they are.
            if (!mMultiChips && item != null && item.getId() != null) {
                for (MultiSelectObject otherItem : mSuggestionList) {
                    if (otherItem.getId() != null && !otherItem.getId().equals(item.getId())) {
                        otherItem.setChecked(false);
                        mAdapter.notifyDataSetChanged();
                        mSelectedObjects.remove(otherItem);
                    }
                }
            }
            mFlexboxLayout.removeViewAt(0);
        }

        // Add item
        mFlexboxLayout.addView(view, mFlexboxLayout.getChildCount() - 1);
        // The hint chip is never part of the selection.
        if (item != null)
            mSelectedObjects.add(item);
    }

    /*
     ========================================= PUBLIC METHODS ================================================
     */

    public void setRawData(List<? extends MultiSelectObject> data) {
        // Copying into a new list lets a list of any subtype be passed, and later inserts then
        // change this copy, not the caller's list.
        setData(new ArrayList<>(data));
    }

    public void setData(List<MultiSelectObject> data) {
        // A null list is ignored, leaving any earlier data and popup in place.
        if (data == null) {
            return;
        }
        mSuggestionList = data;
        // The adapter is bound to the copy, so filtering never changes the full list.
        mSuggestionListCopy = new ArrayList<>();
        mSuggestionListCopy.addAll(mSuggestionList);
        mAdapter = new MultiSelectEditTextAdapter(getContext(), 0, mSuggestionListCopy);

        // Init the popup
        mPopupWindow = new ListPopupWindow(getContext());
        // Width is the first value of getScreenResolution minus 48 dp, e.g. 1080 px minus 144 px
        // at 3x density gives 936 px.
        mPopupWindow.setWidth(DisplayHelper.getScreenResolution(getContext())[0] - DisplayHelper.dpToPx(getContext(), 48));
        mPopupWindow.setAdapter(mAdapter);
        mPopupWindow.setAnchorView(this);
        // INPUT_METHOD_NEEDED lets the popup sit alongside the soft keyboard so the user can keep
        // typing while it is open.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The object is read from the row view's tag rather than by position, so it
                // matches whatever the adapter bound to that row.
                MultiSelectObject item = (MultiSelectObject) view.getTag(R.id.id_tag_object);
                // Action rows open the action path instead of becoming chips.
                if (item instanceof ListActionItem) {
                    showActionDialog();
                } else {
                    addItemToFlexboxLayout(item);
                }
                // Clearing the text refilters the list back to every suggestion.
                mEditable.setText("");
                if (!mMultiChips) {
                    dismissPopup();
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupShowing = false;
                hideKeyboardButton();
                // This time feeds the 250 ms debounce in showPopup.
                mLastDismissTime = System.currentTimeMillis();
                // The check runs 150 ms after dismissal. Example: dismiss at 990 ms, keyboard tap
                // at 1000 ms, check at about 1140 ms gives 1150 < 1140, false, so typing mode
                // survives; with no recent tap the field, keyboard, button icon, background and
                // title colour are reset and listeners learn focus was lost.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLastKeyboardClickTime + 150 < System.currentTimeMillis()) {
                            mEditable.setText("");
                            mEditable.setVisibility(GONE);
                            IoHelper.hideKeyboard(getContext(), mEditable);
                            if (mKeyboardButton != null) {
                                mKeyboardButton.setTag(false);
                                mKeyboardButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
                            }
                            mFlexboxLayout.setBackgroundResource(R.drawable.bck_multi_select);
                            if (mTitleView != null) {
                                mTitleView.setTextColor(ContextCompat.getColor(getContext(),
                                        R.color.textHint));
                            }
                            if (mOnPopupFocusListener != null) {
                                mOnPopupFocusListener.onFocusChanged(false);
                            }
                        }
                    }
                }, 150);
            }
        });
    }

    private void showPopup() {
        // Example: dismissed at 1000 ms and tapped at 1200 ms gives 1250 > 1200, so nothing opens;
        // a tap outside that both closes the popup and lands on this view therefore does not
        // reopen it.
        if (mLastDismissTime + 250 > System.currentTimeMillis()) {
            return;
        }

        mPopupWindow.show();
        isPopupShowing = true;

        // Shows the active state: button faded in, highlighted background, accent title and focus
        // reported to the listener.
        showKeyboardButton();

        mFlexboxLayout.setBackgroundResource(R.drawable.bck_multi_select_active);
        if (mTitleView != null) {
            mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
        if (mOnPopupFocusListener != null) {
            mOnPopupFocusListener.onFocusChanged(true);
        }
    }

    /**
     * Does nothing before setData or while the popup is closed.
     */
    public void dismissPopup() {
        if (mPopupWindow != null && isPopupShowing)
            mPopupWindow.dismiss();
    }

    public boolean isPopupShowing() {
        return isPopupShowing;
    }

    @Override
    protected void onDetachedFromWindow() {
        // onDestroy runs first so the popup closes without its dismiss listener scheduling work
        // against a detached view.
        onDestroy();
        super.onDetachedFromWindow();
    }

    private void showKeyboardButton() {
        if (mKeyboardButton == null)
            return;
        // VISIBLE is set before fading in because an INVISIBLE view draws nothing whatever its
        // alpha.
        mKeyboardButton.setVisibility(VISIBLE);
        mKeyboardButton.animate().alpha(1.0f).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mKeyboardButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void hideKeyboardButton() {
        if (mKeyboardButton == null)
            return;
        // The button ends INVISIBLE rather than GONE, so the layout does not shift.
        mKeyboardButton.animate().alpha(0.0f).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mKeyboardButton.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /*
     ================================================= TEXTWATCHER ======================================================
    */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // When the text is empty before an edit, the working list is reset to every
            // suggestion.
            if (mSuggestionList != null && mSuggestionListCopy != null) {
                if (s.toString().length() == 0) {
                    mSuggestionListCopy.clear();
                    mSuggestionListCopy.addAll(mSuggestionList);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSuggestionList != null && mSuggestionListCopy != null) {
                // Each edit rebuilds the list from scratch, keeping names that contain the trimmed
                // text ignoring case, e.g. "al" keeps "Algebra" and "Journalism". Whitespace-only
                // text trims to an empty string, which every name contains, and action items are
                // kept whatever the text.
                mSuggestionListCopy.clear();
                mSuggestionListCopy.addAll(mSuggestionList);
                for (Iterator<MultiSelectObject> iter = mSuggestionListCopy.iterator(); iter.hasNext(); ) {
                    MultiSelectObject item = iter.next();
                    if (!(item instanceof ListActionItem) && !item.getName().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
                        iter.remove();
                    }
                }
                // When nothing matches, a placeholder row with a null id, the nothing_found text
                // and a fixed checked state is shown; its setChecked does nothing.
                if (mSuggestionListCopy.size() == 0) {
                    mSuggestionListCopy.add(new MultiSelectObject() {
                        @Override
                        public Integer getId() {
                            return null;
                        }

                        @Override
                        public String getName() {
                            return getContext().getString(R.string.nothing_found);
                        }

                        @Override
                        public String getSubtitle() {
                            return null;
                        }

                        @Override
                        public boolean isChecked() {
                            return true;
                        }

                        @Override
                        public void setChecked(boolean checked) {
                        }
                    });
                }
                // The adapter holds this same list instance, so a notify is enough to redraw.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*
     ====================================================== FOR TITLE ===================================================
     */

    public void setTitleView(TextView titleView) {
        // The title is recoloured when the popup opens and closes and is used as the scroll target
        // in typing mode.
        mTitleView = titleView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /*
     ========================================= FOR LIST ACTION ITEM ==================================================
     */

    public void addListActionItem(int res) {
        // Must follow setData, since it writes to both lists and the adapter. Two separate
        // instances go to index 0 of each list, and the flag makes restored items insert after
        // index 0.
        mSuggestionList.add(0, new ListActionItem(getContext().getString(res)));
        mSuggestionListCopy.add(0, new ListActionItem(getContext().getString(res)));
        mAdapter.notifyDataSetChanged();
        mHasActionItem = true;
    }

    private void showActionDialog() {

    }

    /*
     ========================================= DESTROY METHODS =============================================
     */

    public void onDestroy() {
        // The listener is cleared before dismissing so no delayed teardown gets scheduled.
        if (mPopupWindow != null)
            mPopupWindow.setOnDismissListener(null);
        dismissPopup();
    }

    /*
     //////////////////////////////////////////////////// SAVE INSTANCE STATE /////////////////////////////////////////////////
    */

    @Override
    public Parcelable onSaveInstanceState() {

        Bundle instanceState = new Bundle();
        // The parent's state is wrapped in the bundle and unwrapped again on restore.
        instanceState.putParcelable("superState", super.onSaveInstanceState());
        // Only ids are saved; a null id is saved as a null entry. The key is absent when nothing
        // is selected.
        if (mSelectedObjects.size() > 0) {
            ArrayList<Integer> selectedObjectsId = new ArrayList<>();
            for (MultiSelectObject selectedObject : mSelectedObjects) {
                selectedObjectsId.add(selectedObject.getId());
            }
            instanceState.putIntegerArrayList("selectedObjects", selectedObjectsId);
        }
        if (mNewListItems.size() > 0) {
            // Saved as a Serializable ArrayList, and only when non-empty.
            instanceState.putSerializable("newListItems", mNewListItems);
        }
        return instanceState;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable("superState");
            if (bundle.containsKey("newListItems")) {
                mNewListItems = (ArrayList<NewMultiSelectItem>) bundle.getSerializable("newListItems");
                if (mSuggestionList != null) {
                    // New items are merged in before selection is restored so that saved ids can
                    // match them; with an action item they go after it at index 1. Without setData
                    // they are kept only in mNewListItems.
                    mSuggestionList.addAll(mHasActionItem ? 1 : 0, mNewListItems);
                    mSuggestionListCopy.addAll(mHasActionItem ? 1 : 0, mNewListItems);
                }
            }
            if (bundle.containsKey("selectedObjects")) {
                ArrayList<Integer> selectedObjectsId = bundle.getIntegerArrayList("selectedObjects");
                // Each saved id adds a chip for every suggestion with that non-null id, in saved
                // order; the first chip replaces the hint.
                for (Integer id : selectedObjectsId) {
                    for (MultiSelectObject item : mSuggestionList) {
                        if (item.getId() != null && item.getId().equals(id)) {
                            addItemToFlexboxLayout(item);
                        }
                    }
                }
            }
        }
        // The parent gets its own unwrapped state, not the bundle.
        super.onRestoreInstanceState(state);
    }
}

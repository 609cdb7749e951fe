/*
 * Builds the widget in code under Robolectric with multiChips set to false, then drives it only
 * through its child views and popup, calling TestApp.idle() after every click or text change so
 * that each step's work runs before the next one starts.
 */
package com.pridelio.academygo.view.multiselectedittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.appcompat.widget.ListPopupWindow;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectEditTextTest {

    /** Single-chip mode: an item picked from a filtered list replaces the one picked before, checked and selected. */
    @Test
    public void singleChipPickFromAFilteredListReplacesTheLastPick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSelectEditText field = new MultiSelectEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.multiChips, "false").build());
        // Android calls onFinishInflate only for views inflated from XML, so a view constructed in
        // code must call it itself.
        field.onFinishInflate();
        activity.setContentView(field);
        NewMultiSelectItem first = new NewMultiSelectItem(1, "Anatomy");
        NewMultiSelectItem second = new NewMultiSelectItem(2, "Biology");
        field.setRawData(Arrays.asList(first, second));
        // The popup is a private field reached by reflection, so renaming that field fails this
        // test at run time rather than at compile time.
        Field popupField = MultiSelectEditText.class.getDeclaredField("mPopupWindow");
        popupField.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) popupField.get(field);
        ViewGroup flexbox = (ViewGroup) field.getChildAt(0);
        flexbox.performClick();
        TestApp.idle();
        popup.performItemClick(0);
        TestApp.idle();
        flexbox.performClick();
        TestApp.idle();
        field.getChildAt(1).performClick(); // the keyboard button opens the typing field
        TestApp.idle();
        ((android.widget.TextView) flexbox.getChildAt(flexbox.getChildCount() - 1)).setText("bio");
        TestApp.idle();
        popup.performItemClick(0);
        TestApp.idle();
        assertEquals(Collections.singletonList(second), field.getSelectedObjects());
        assertFalse(first.isChecked());
    }
}

package com.pridelio.academygo.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The shared helpers that no screen's test reaches: profit, durations, dialog callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /** A holding worth less than it cost has lost: the change is negative and taken against the cost. */
    @Test
    public void profitIsTheChangeAgainstTheCost() {
        assertEquals(-20.0, CalculationHelper.getProfitPercent(200, 250), 1e-9);
        assertEquals(-20.0, CalculationHelper.getProfitPercent(2, 100, 125), 1e-9);
    }

    /** A duration is no time of day: a zone half an hour off UTC shifts no minute. */
    @Test
    public void durationsIgnoreTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("01:30", DateTimeHelper.getDuration(90_000));
            assertEquals("01:30", DateTimeHelper.getTime(90_000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A listener overriding the neutral press and the dismissal hears both. */
    @Test
    public void neutralPressAndDismissalReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        MaterialDialog dialog = DialogHelper.INSTANCE.showDialogWithActionButtons(activity, true, "Title", "Text",
                "OK", null, "Later", new DialogHelper.OnActionListener() {
                    @Override
                    public void onNeutral(Object data) {
                        heard.add("neutral");
                    }

                    @Override
                    public void onDismiss() {
                        heard.add("dismiss");
                    }
                });
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("neutral", "dismiss"), heard);
    }
}

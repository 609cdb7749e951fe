package com.pridelio.academygo.extension;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableExtTest {

    /** Each channel runs from the start color to the end color, also where it falls. */
    @Test
    public void gradientRunsFromStartToEnd() {
        int color = DrawableExtKt.getColorOfDegradate(1f, Color.rgb(200, 40, 0), Color.rgb(40, 200, 0), 0.25f);
        assertEquals(160, Color.red(color));
        assertEquals(80, Color.green(color));
    }
}

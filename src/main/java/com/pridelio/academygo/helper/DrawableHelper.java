/*
 * Builds two backgrounds from a color. One is a rectangle with 16dp rounded corners for chips,
 * with the radius converted to pixels for the given context; the other is a solid filled oval.
 */
package com.pridelio.academygo.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class DrawableHelper {

    public static GradientDrawable multiSelectEditTextChipsBackground(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DisplayHelper.dpToPx(context, 16));
        shape.setColor(color);
        return shape;
    }

    public static Drawable getOvalBackground(int color) {
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        // FILL paints the whole oval in the color rather than only its outline.
        background.getPaint().setColor(color);
        background.getPaint().setStyle(Paint.Style.FILL);
        return background;
    }
}

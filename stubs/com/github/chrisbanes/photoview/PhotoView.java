/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which no registry reachable here serves.
 * Only the members the app calls: an ImageView whose picture is zoomed by a scale factor about its centre.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getScale() {
        return getScaleX();
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}

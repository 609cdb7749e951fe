/*
 * Extends the zoomable image view with a SCALE property that reads and writes its zoom through
 * getScale and setScale, so property animators such as ObjectAnimator can animate the zoom level.
 */
package com.pridelio.academygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Property;

public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public static final Property<PhotoView, Float> SCALE = new FloatProperty<PhotoView>("scale") {
        @Override
        public void setValue(PhotoView photoView, float v) {
            photoView.setScale(v);
        }

        @Override
        public Float get(PhotoView photoView) {
            return photoView.getScale();
        }
    };

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}

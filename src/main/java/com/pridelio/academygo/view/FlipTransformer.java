package com.pridelio.academygo.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns pages like a card around its vertical axis: each page shows only during its half of the
 * turn.
 */
public class FlipTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setCameraDistance(page.getWidth() * 20f);
        page.setRotationY(180f * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}

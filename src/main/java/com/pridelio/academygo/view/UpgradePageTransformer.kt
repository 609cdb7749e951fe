/*
 * Shrinks ViewPager pages as they leave the center, pivoting on the edge nearest the center.
 */
package com.pridelio.academygo.view

import android.view.View
import androidx.viewpager.widget.ViewPager

class UpgradePageTransformer : ViewPager.PageTransformer {
    companion object {
        private const val MIN_SCALE = 0.8f
    }

    override fun transformPage(view: View, position: Float) {
        if (position >= -1 && position <= 1) { // [-1,1]
// Shrink the page as it moves away from the center
            val scaleFactor = 1 - Math.abs(position * (1 - MIN_SCALE))
            view.pivotY = view.height / 2f
            view.pivotX = if (position < 0) view.width.toFloat() else 0f
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        }
    }
}

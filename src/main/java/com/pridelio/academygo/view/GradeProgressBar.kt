/*
 * A horizontal bar with one child view whose layout weight, out of a total of 100, sets how wide
 * the filled part is, coloured by grade band. The child is created in onFinishInflate, so
 * setProgress only has an effect after inflation; before that, the null-safe calls do nothing.
 */
package com.pridelio.academygo.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.pridelio.academygo.helper.DisplayHelper

class GradeProgressBar(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mProgress: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = HORIZONTAL
        // With weightSum 100, a progress of 40 fills 40% of the width.
        weightSum = 100f
        mProgress = View(context)
        addView(mProgress)
    }

    fun setProgress(progress: Int) {
        mProgress?.background = generateDrawable(progress)
        mProgress?.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, progress.toFloat())
    }

    private fun generateDrawable(progress: Int): GradientDrawable {
        val conner = DisplayHelper.dpToPx(context, 1).toFloat()
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.RECTANGLE
        // The eight values are the x and y radii of the four corners, all 1dp.
        gd.cornerRadii = floatArrayOf(conner, conner, conner, conner, conner, conner, conner, conner)
        // The bands run like this: 24 gives red, 25 and 74 give orange, and 75 and above give
        // green.
        gd.setColor(when {
            progress < 25 -> 0xFFFF0000  // red
            progress < 75 -> 0xFFFFA500  // orange
            else -> 0xFF008000           // green
        }.toInt())

        return gd
    }
}

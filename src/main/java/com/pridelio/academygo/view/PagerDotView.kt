/*
 * A pager indicator made of a row of translucent dots spaced mSpace apart, with one opaque dot
 * stacked on top that slides by translationX as the pager scrolls. Dot count, size and spacing
 * come from the PagerDotView attributes, falling back to 3 dots, 10dp and 26dp. The pager
 * callbacks only move the single top dot.
 */
package com.pridelio.academygo.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.pridelio.academygo.R
import com.pridelio.academygo.helper.DisplayHelper

class PagerDotView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mDot: View? = null
    private var mRadius: Int = 0
    private var mSpace: Int = 0
    private var mDotCount: Int = 0

    init {
        // Both defaults are converted from dp to pixels, and attributes set in XML replace them.
        mRadius = DisplayHelper.dpToPx(context, 10)
        mSpace = DisplayHelper.dpToPx(context, 26)
        mDotCount = 3
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PagerDotView)
        if (ta.hasValue(R.styleable.PagerDotView_dots)) {
            mDotCount = ta.getInt(R.styleable.PagerDotView_dots, 3)
        }
        if (ta.hasValue(R.styleable.PagerDotView_radius)) {
            mRadius = ta.getDimension(R.styleable.PagerDotView_radius, 10f).toInt()
        }
        if (ta.hasValue(R.styleable.PagerDotView_space)) {
            mSpace = ta.getDimension(R.styleable.PagerDotView_space, 26f).toInt()
        }
        // The typed array is handed back for reuse once all three values are read.
        ta.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The back dots are added first, so the moving dot is the last child and draws above them.
        addBackDots()
        addDot()
    }

    private fun addDot() {
        mDot = View(context)
        // mRadius serves as both the width and the height of the dot view.
        mDot?.layoutParams = LayoutParams(mRadius, mRadius)
        mDot?.background = getCircleDrawable(0xFF5D8EB3.toInt())
        addView(mDot)
    }

    private fun addBackDots() {
        var params: LayoutParams
        var view: View
        for (i in 0 until mDotCount) {
            params = LayoutParams(mRadius, mRadius)
            // Each dot is shifted from the start edge by its index times the spacing, so with a
            // 26dp space the third dot sits 52dp in.
            params.marginStart = i * mSpace
            view = View(context)
            view.layoutParams = params
            // This is the same colour as the moving dot but with an alpha of 0x80, so it shows at
            // about half opacity.
            view.background = getCircleDrawable(0x805D8EB3.toInt())
            addView(view)
        }
    }

    private fun getCircleDrawable(color: Int): GradientDrawable {
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.OVAL
        gd.setColor(color)
        return gd
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The dot follows partial scrolls only before the last dot. For example, position 1 at
        // offset 0.5 puts it at 1.5 steps. From the last dot on, only offset 0 moves it.
        if (position < mDotCount - 1 || positionOffset <= 0) {
            mDot?.translationX = position * mSpace + mSpace * positionOffset
        }
    }

    fun onPageSelected(position: Int) {
        // Positions past the last dot are ignored, so with 3 dots, position 3 leaves the dot on
        // the third place.
        if (position > mDotCount - 1) return
        mDot?.translationX = (position * mSpace).toFloat()
    }
}

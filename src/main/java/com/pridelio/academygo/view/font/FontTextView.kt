package com.pridelio.academygo.view.font

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView in the Lato face its FontView attribute names.
 */
class FontTextView : AppCompatTextView, FontView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        getCustomTypeface(context, attrs)?.let { typeface = it }
    }
}

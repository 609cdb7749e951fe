package com.pridelio.academygo.view.font

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A CheckBox in the Lato face its FontView attribute names.
 */
class FontCheckBox(context: Context, attrs: AttributeSet) : AppCompatCheckBox(context, attrs), FontView {
    init {
        getCustomTypeface(context, attrs)?.let { typeface = it }
    }
}

package com.pridelio.academygo.view.font

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText in the Lato face its FontView attribute names.
 */
class FontEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs), FontView {
    init {
        getCustomTypeface(context, attrs)?.let { typeface = it }
    }
}

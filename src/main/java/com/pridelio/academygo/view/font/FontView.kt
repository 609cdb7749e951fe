/*
 * Resolves the typeface for a custom text view. The layout's FontView attribute gives an integer
 * id, FontEnum turns it into an entry, and that entry's name picks one of the cached font loaders.
 */
package com.pridelio.academygo.view.font

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.pridelio.academygo.R
import com.pridelio.academygo.extension.log

interface FontView {
    fun getCustomTypeface(context: Context, attrs: AttributeSet): Typeface? {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontView)
        // With no attribute set, the default 0 selects LATO_LIGHT; an unknown id gives a null
        // entry and so a null typeface.
        val typefaceId = typedArray.getInt(0, 0)

        val font = FontEnum.byId(typefaceId)

        val typeface = getCustomTypeface(context, font?.name)

        typedArray.recycle()
        return typeface
    }

    fun getCustomTypeface(context: Context, asset: String?): Typeface? {
        if (asset == null) {
            log("FontTextView", "Font is null")
            return null
        }
        // Matches the enum constant's name, not its font string.
        return when(asset) {
            FontEnum.LATO_LIGHT.name -> latoLight(context)
            FontEnum.LATO_REGULAR.name -> latoRegular(context)
            FontEnum.LATO_BOLD.name -> latoBold(context)
            else -> null
        }
    }
}

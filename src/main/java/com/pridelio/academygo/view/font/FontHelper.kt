/*
 * Lazily loads three font resources and caches each Typeface in a file-level variable, so later
 * calls reuse the same object. replaceDefaultFont uses reflection to overwrite the platform's
 * MONOSPACE typeface with the regular font, so views that ask for monospace get it instead.
 */
package com.pridelio.academygo.view.font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.pridelio.academygo.R

private var latoLightFont: Typeface? = null
private var latoRegularFont: Typeface? = null
private var latoBoldFont: Typeface? = null

fun latoLight(context: Context): Typeface? {
    // If getFont returns null, the cache stays empty and the load is retried on the next call.
    if (latoLightFont == null) {
        latoLightFont = ResourcesCompat.getFont(context, R.font.latolight)
    }
    return latoLightFont
}

fun latoRegular(context: Context): Typeface? {
    if (latoRegularFont == null) {
        latoRegularFont = ResourcesCompat.getFont(context, R.font.latoregular)
    }
    return latoRegularFont
}

fun latoBold(context: Context): Typeface? {
    if (latoBoldFont == null) {
        latoBoldFont = ResourcesCompat.getFont(context, R.font.latobold)
    }
    return latoBoldFont
}

fun replaceDefaultFont(context: Context) {
    try {
        val staticField = Typeface::class.java.getDeclaredField("MONOSPACE")
        staticField.isAccessible = true
        // A null receiver writes the static field rather than an instance field.
        staticField.set(null, latoRegular(context))
    } catch (e: NoSuchFieldException) {
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    }
}

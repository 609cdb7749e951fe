/*
 * Blends two colors by a factor from 0 to 1, mixing each RGB channel in whole-percent steps while
 * alpha rises from a lower limit to full opacity.
 */
package com.pridelio.academygo.extension

import android.graphics.Color

/**
 * With alphaLimit 0.5 and factor 0.5, alpha is (0.5 + 0.5 * 0.5) * 255 = 191.25, truncated to 191.
 */
fun getColorOfDegradate(alphaLimit: Float, colorStart: Int, colorEnd: Int, factor: Float) = Color.argb(
        ((alphaLimit + (1f - alphaLimit) * (factor)) * 255).toInt(),
        getColorOfDegradateCalculation(Color.red(colorStart), Color.red(colorEnd), factor),
        getColorOfDegradateCalculation(Color.green(colorStart), Color.green(colorEnd), factor),
        getColorOfDegradateCalculation(Color.blue(colorStart), Color.blue(colorEnd), factor)
)

private fun getColorOfDegradateCalculation(colorStart: Int, colorEnd: Int, factor: Float): Int {
    // The factor is truncated to whole percent, so 0.257 becomes 25. With start 200 and end 40:
    // (200*75 + 40*25)/100 = 160.
    val n = (factor * 100).toInt() //in %
    return (colorStart * (100 - n) + colorEnd * n) / 100
}

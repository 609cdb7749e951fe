/*
 * A membership section layout whose moreInfo link opens the pricing page, and whose image is
 * loaded with Glide from a bundled asset chosen by section position.
 */
package com.pridelio.academygo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.pridelio.academygo.R
import com.pridelio.academygo.helper.IntentHelper
import com.pridelio.academygo.view.font.FontTextView

class MembershipSectionView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        val moreInfo = findViewById<FontTextView>(R.id.moreInfo)
        // The page is opened through IntentHelper's internal-URL path instead of an outside
        // browser.
        moreInfo.setOnClickListener { IntentHelper.openInternalUrl(context, "https://www.provider.example/pricing") }
    }

    fun setSection(position: Int) {
        // SECTION_CLASSES, and any position not listed here, falls through to the intro1 image.
        val asset = when (position) {
            SECTION_CHEAT_SHEETS -> "section2"
            SECTION_NPQ -> "intro2"
            else -> "intro1"
        }
        Glide.with(this)
                .load("file:///android_asset/images/$asset.png")
                .into(findViewById<View>(R.id.image) as ImageView)
    }

    companion object {
        const val SECTION_CLASSES = 0
        const val SECTION_CHEAT_SHEETS = 1
        const val SECTION_NPQ = 2
    }
}

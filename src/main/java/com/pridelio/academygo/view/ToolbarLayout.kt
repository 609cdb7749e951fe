/*
 * Custom toolbar that finds its title, subtitle, logo and sign-out children once inflation
 * finishes, then lets callers change their text and visibility. Until onFinishInflate runs, every
 * setter is a null-safe no-op. Sign-out asks for confirmation in a dialog and, on the positive
 * button, reaches the hosting MainActivity through the activity property.
 */
package com.pridelio.academygo.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.view.font.FontTextView

class ToolbarLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var titleView: FontTextView? = null
    private var toolbarLogo: View? = null
    private var toolbarSignOut: View? = null
    private var subtitleView: FontTextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById<FontTextView>(R.id.toolbarText)
        toolbarLogo = findViewById(R.id.toolbarLogo)
        toolbarSignOut = findViewById(R.id.toolbarSignOut)
        subtitleView = findViewById(R.id.toolbarSubText)
        toolbarSignOut?.setOnClickListener {
            MaterialDialog(context).message(R.string.do_you_want_to_log_out).positiveButton(R.string.log_out).negativeButton(R.string.cancel).positiveButton() {
                // The activity is resolved at click time; if none is found, the click does
                // nothing.
                activity?.signOut()
            }.show()
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView?.text = title ?: ""
    }

    fun setTitle(titleId: Int) {
        titleView?.text = context.getString(titleId)
    }

    fun showMoreLayout(show: Boolean) {
        toolbarLogo?.visibility = if (show) View.VISIBLE else View.GONE
        toolbarSignOut?.visibility = if (show) View.VISIBLE else View.GONE
    }

    val activity: MainActivity?
        get() {
            var context = context
            // Unwraps nested ContextWrappers until an Activity appears; a context that is not a
            // wrapper ends the loop and yields null.
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context as MainActivity
                }
                context = context.baseContext
            }
            return null
        }

    var subtitle: String?
        get() = subtitleView?.text?.toString()
        set(subtitle) {
        // Null or empty text hides the subtitle so it takes no space; a null subtitle is still
        // written as an empty string.
        subtitleView?.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        subtitleView?.text = subtitle ?: ""
    }
}

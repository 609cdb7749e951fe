/*
 * Builds and shows MaterialDialog instances for the app: a progress dialog, message dialogs with
 * up to three buttons, a text-input dialog, a dark-mode picker and two version dialogs. The many
 * showDialogWithActionButtons overloads turn resource ids into strings, treating 0 as "no text",
 * and funnel into the String-based overload that builds and shows the dialog. Button clicks and
 * dismissal reach callers through an OnActionListener, whose methods do nothing unless overridden.
 * Both version dialogs finish their hosting activity when they close.
 */
package com.pridelio.academygo.helper

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pridelio.academygo.R
import com.pridelio.academygo.flow.version.VersionInfoActivity
import com.pridelio.academygo.model.VersionInfo

/**
 * Suppresses the lint warning about ignored return values, since builder calls such as title() and
 * cancelable() return the dialog and that result is discarded.
 */
@SuppressLint("CheckResult")
object DialogHelper {
    /**
     * Base listener with no-op defaults, so callers override only what they need.
     */
    open class OnActionListener {
      open  fun onPositive(data: Any?) {}
        open  fun onNegative(data: Any?) {}
        open  fun onNeutral(data: Any?) {}
        open  fun onDismiss() {}
    }

    @JvmOverloads
    fun getProgressDialog(context: Context, text: Int = R.string.please_wait): MaterialDialog {
        return MaterialDialog(context).apply {
            cancelable(false)
            message(text)
        }
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: String, text: String, positive: Int): MaterialDialog {
        // Passing 0 for negative and neutral means the overload that takes int buttons adds
        // neither of those buttons, and the null listener means no callbacks.
        return showDialogWithActionButtons(context, cancelable, title, text, positive, 0, 0, null)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: Int, positive: Int): MaterialDialog {
        return showDialogWithActionButtons(context, cancelable, title, context.resources.getString(text), positive, 0, 0, null)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: Int, positive: Int, onActionListener: OnActionListener): MaterialDialog {
        // A text id of 0 becomes a null message, so the dialog shows only its title and button.
        return showDialogWithActionButtons(context, cancelable, title, if (text == 0) null else context.resources.getString(text), positive, 0, 0, onActionListener)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: Int, positive: Int, negative: Int, onActionListener: OnActionListener): MaterialDialog {
        return showDialogWithActionButtons(context, cancelable, title, context.resources.getString(text), positive, negative, 0, onActionListener)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: Int, positive: Int, negative: Int, neutral: Int, onActionListener: OnActionListener): MaterialDialog {
        return showDialogWithActionButtons(context, cancelable, title, context.resources.getString(text), positive, negative, neutral, onActionListener)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: String, positive: Int): MaterialDialog {
        return showDialogWithActionButtons(context, cancelable, if (title == 0) null else context.resources.getString(title), text, positive, 0, 0, null)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: Int, positive: String, negative: Int, onActionListener: OnActionListener): MaterialDialog {
        // Resolves the ids itself and goes straight to the all-String overload, with no neutral
        // button.
        return showDialogWithActionButtons(context, cancelable, if (title == 0) null else context.getString(title), context.getString(text), positive, if (negative == 0) null else context.getString(negative), null, onActionListener)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: Int, text: String?, positive: Int, negative: Int, neutral: Int, onActionListener: OnActionListener?): MaterialDialog {
        // A title id of 0 becomes null, which the final overload treats as no title.
        return showDialogWithActionButtons(context, cancelable, if (title == 0) null else context.resources.getString(title), text, positive, negative, neutral, onActionListener)
    }

    fun showDialogWithActionButtons(c: Context, cancelable: Boolean, title: String?, text: String?, positive: Int, negative: Int, neutral: Int, onActionListener: OnActionListener?): MaterialDialog {
        // The positive id is always resolved, so every dialog built through these overloads has a
        // positive button.
        return showDialogWithActionButtons(c, cancelable, title, text, c.getString(positive), if (negative == 0) null else c.getString(negative), if (neutral == 0) null else c.getString(neutral), onActionListener)
    }

    fun showDialogWithActionButtons(context: Context, cancelable: Boolean, title: String?, text: String?, positive: String, negative: String?, neutral: String?, onActionListener: OnActionListener?): MaterialDialog {
        val dialog = MaterialDialog(context).apply {
            // Both null and empty titles are skipped, so a dialog never shows a blank title bar.
            if (title != null && title.isNotEmpty()) {
                title(text = title)
            }
            if (!text.isNullOrEmpty()) {
                message(text = text)
            }
            positiveButton(text = positive)
            // The label and the click handler are set in separate calls; the handler always passes
            // null as data.
            positiveButton {
                onActionListener?.onPositive(null)
            }
            // The negative button is added only when it has a label, for example when its id was
            // non-zero.
            if (!negative.isNullOrEmpty()) {
                negativeButton(text = negative)
                negativeButton {
                    onActionListener?.onNegative(null)
                }
            }
            if (!neutral.isNullOrEmpty()) {
                neutralButton(text = neutral)
                neutralButton {
                    onActionListener?.onNeutral(null)
                }
            }
            cancelable(cancelable)
            // This runs whenever the dialog closes, so a listener may receive onDismiss after a
            // button callback as well as after a cancel.
            onDismiss {
                onActionListener?.onDismiss()
            }
        }

        // The dialog is already showing when it is returned, so callers only keep it to dismiss it
        // later.
        dialog.show()

        return dialog
    }

    /**
     * Returns nothing, and the entered text reaches the caller only through onPositive.
     */
    fun showEditableDialog(context: Context, cancelable: Boolean, title: String?, text: String?, positive: Int, negative: Int, maxLength: Int, singleLine: Boolean, listener: OnActionListener?) {
        val view = View.inflate(context, R.layout.dialog_editable, null)
        val edit = view.findViewById<EditText>(R.id.edit)
        if (!text.isNullOrEmpty()) {
            edit.setText(text)
            // Puts the cursor after the prefilled text, for example at index 3 for "Ann".
            edit.setSelection(text.length)
        }
        // The length filter caps typed and pasted input at maxLength characters.
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))

        if (singleLine) {
            edit.setSingleLine(true)
        }

        val dialog = MaterialDialog(context)

        if (title != null) {
            dialog.title(text = title)
        }

        dialog.cancelable(cancelable)

        dialog
                .customView(view = view)
                .positiveButton(positive) {
                    // The trim removes whitespace and control characters at both ends, so "
                    // Ann\n" is reported as "Ann".
                    listener?.onPositive(data = edit.text.toString().trim { it <= ' ' })
                }
                .negativeButton(negative)
                .show()

        // Pressing Done on the keyboard acts like the positive button: the dialog closes and the
        // same trimmed text is reported.
        edit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog.dismiss()
                listener?.onPositive(edit.text.toString().trim { it <= ' ' })
                // Returning true consumes Done, and any other action falls through to the default
                // handling.
                return@setOnEditorActionListener true
            }
            false
        }

        // Posting waits until the view is attached to the shown dialog, so the focus request and
        // the keyboard take effect.
        edit.post {
            edit.requestFocus()
            if (text != null) {
                edit.setSelection(text.length)
            }
            IoHelper.showKeyboard(context, edit)
        }
    }

    fun showDarkModeDialog(context: Context?, index: Int, listener: OnActionListener?) {
        // A null context makes this return without showing anything or calling the listener.
        if (context == null) return
        val dialog = MaterialDialog(context)
                .apply {
                    title(R.string.dark_mode)
                    // Each tap on an item reports its index through onPositive right away, and
                    // Save then calls onPositive with null, so listeners must tell the two apart
                    // by data.
                    listItemsSingleChoice(R.array.dark_mode, initialSelection = index) { dialog, index, text ->
                        listener?.onPositive(data = index)
                    }
                    positiveButton(R.string.save) {
                        listener?.onPositive(data = null)
                    }
                    negativeButton(R.string.cancel) {
                        listener?.onNegative(data = null)
                    }
                    cancelable(true)
                }
        dialog.show()
    }

    /**
     * A null title falls back to the what's-new string, and null content shows an empty message.
     */
    fun showWhatsNewDialog(a: VersionInfoActivity, title: String?, content: CharSequence?): MaterialDialog {
        return MaterialDialog(a)
                .cancelable(false)
                .title(text = title ?: a.getString(R.string.what_s_new))
                .message(text = content ?: "")
                .positiveButton(R.string.close)
                .onDismiss { a.finish() }
                .also {
                    it.show()
                }

    }

    /**
     * The dialog cannot be cancelled, so closing it takes a button; either button dismisses it,
     * and onDismiss then finishes the activity.
     */
    fun showUpdateAppDialog(a: VersionInfoActivity, vi: VersionInfo): MaterialDialog {
        return MaterialDialog(a)
                .cancelable(false)
                .title(R.string.new_version_available)
                .message(R.string.want_to_update)
                .positiveButton(R.string.update) {
                    // Update opens the app's store listing before the dialog closes and the
                    // activity finishes.
                    IntentHelper.openAppOnGooglePlay(a)
                }
                .negativeButton(R.string.dismiss)
                .onDismiss {
                    a.finish()
                }.also {
                    it.show()
                }
    }
}

/*
 * Extension helpers for text views, edit fields, view groups and padding. Text helpers read the
 * current text as a string, sometimes trimmed, and pass it to IoHelper for email and password
 * checks. Padding helpers replace one or two sides through relative padding and keep the rest.
 * Diagnostic helpers walk child views or report a view's size once after layout.
 */
package com.pridelio.academygo.extension

import android.graphics.Paint
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.IoHelper

fun TextView.underline() {
    // The or keeps any paint flags already set.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun ViewGroup.showChildViewsInLog() {
    for (i in 0 until childCount) {
        getChildAt(i).apply {
            // Recurses so nested groups at any depth are visited.
            if (this is ViewGroup) showChildViewsInLog()
        }

    }
}

/**
 * Whitespace-only text, such as three spaces, counts as empty here but not in isTextEmpty.
 */
fun TextView.isTrimTextEmpty() = this.text.toString().trim().isEmpty()

fun TextView.isTextEmpty() = this.text.toString().isEmpty()

fun TextView.isEmailValid() = IoHelper.isEmailValid(this.text.toString().trim())

/**
 * Unlike the email check, the password is not trimmed.
 */
fun TextView.isPasswordValid() = IoHelper.isPasswordValid(this.text.toString())

fun TextView.getTrimString() = this.text.toString().trim()

fun TextView.getString() = this.text.toString()

// Set Focus to EditTextView and set cursor to the end of the text
fun EditText.setSelection() {
    requestFocus()
    setSelection(text.toString().length)
}

fun EditText.clearFocusIfHas(){
    if (hasFocus()) clearFocus()
}

// Display view width and height in dp in logs
fun View.showViewSizeInLogs() {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Removed first, so only the first layout pass is reported.
            removeOnLayoutChangeListener(this)
            log("Width: ${DisplayHelper.pxToDp(context, right - left)}dp, Height: ${DisplayHelper.pxToDp(context, bottom - top)}dp")
        }
    })
}

fun View.setPaddingBottom(padding: Int) {
    // Relative padding maps start and end to left or right by layout direction.
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, padding)
}

fun View.setPaddingTop(padding: Int) {
    setPaddingRelative(paddingStart, padding, paddingEnd, paddingBottom)
}

fun View.setPaddingStart(padding: Int) {
    setPaddingRelative(padding, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingEnd(padding: Int) {
    setPaddingRelative(paddingStart, paddingTop, padding, paddingBottom)
}

fun View.setPaddingTopBottom(padding: Int) {
    setPaddingRelative(paddingStart, padding, paddingEnd, padding)
}

fun EditText.setMultiLineCapSentencesAndDoneAction(){
    imeOptions = EditorInfo.IME_ACTION_DONE
    setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
}

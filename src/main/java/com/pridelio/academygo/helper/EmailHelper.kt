package com.pridelio.academygo.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a new e-mail in Gmail, or in any mail app when Gmail is not installed.
 */
fun sendEmailViaGmail(context: Context?, to: String, subject: String, body: String) {
    if (context == null) return
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, body)
    intent.setPackage("com.google.android.gm")
    if (intent.resolveActivity(context.packageManager) == null) intent.setPackage(null)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}

package com.pridelio.academygo.flow.version

import android.os.AsyncTask
import com.pridelio.academygo.AcademyApp
import com.pridelio.academygo.helper.ContentHelper
import com.pridelio.academygo.model.VersionInfo

/**
 * After the app was updated, answers the "what's new" notice of the installed version once; null
 * on a first install, when nothing changed, or when there is nothing to tell.
 */
class GetVersionInfoLocal(private val callback: (VersionInfo?) -> Unit) : AsyncTask<Void, Void, VersionInfo?>() {

    override fun doInBackground(vararg params: Void?): VersionInfo? {
        val app = AcademyApp.getInstance()
        @Suppress("DEPRECATION")
        val current = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        val seen = app.sp.getInt(KEY_VERSION, -1)
        if (seen == current) return null
        app.sp.edit().putInt(KEY_VERSION, current).apply()
        val content = ContentHelper.getWhatsNewContent(app).toString()
        return if (seen == -1 || content.isEmpty()) null else VersionInfo(0, content, true)
    }

    override fun onPostExecute(result: VersionInfo?) {
        callback(result)
    }

    companion object {
        private const val KEY_VERSION = "com.pridelio.academygo.Constants.Prefs.VERSION_CODE_SEEN"
    }
}

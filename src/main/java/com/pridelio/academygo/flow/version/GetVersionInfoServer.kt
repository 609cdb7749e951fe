package com.pridelio.academygo.flow.version

import android.os.AsyncTask
import com.github.kevinsawicki.http.HttpRequest
import com.pridelio.academygo.AcademyApp
import com.pridelio.academygo.model.VersionInfo
import org.json.JSONObject

/**
 * Asks the server whether the installed version should be updated (updateState 1) or must be
 * (2), with the message to show; null when the request fails.
 */
class GetVersionInfoServer(private val callback: (VersionInfo?) -> Unit) : AsyncTask<Void, Void, VersionInfo?>() {

    override fun doInBackground(vararg params: Void?): VersionInfo? {
        return try {
            val app = AcademyApp.getInstance()
            @Suppress("DEPRECATION")
            val current = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
            val request = HttpRequest.get("https://app.example/api/v1/version_info", true, "version_code", current)
            if (!request.ok()) return null
            val json = JSONObject(request.body().trim())
            VersionInfo(json.optInt("update_state"), json.optString("message"), json.optBoolean("is_current"))
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(result: VersionInfo?) {
        callback(result)
    }
}

package com.pridelio.academygo.activity.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.pridelio.academygo.AcademyApp
import com.pridelio.academygo.extension.log
import com.pridelio.academygo.flow.version.GetVersionInfoLocal
import com.pridelio.academygo.flow.version.GetVersionInfoServer
import com.pridelio.academygo.flow.version.VersionInfoActivity
import com.pridelio.academygo.model.VersionInfo

/*
* This activity is ready for changing day and night mode and receiving information about new versions
*/

// Parent class of the entire app, here happens settings about dark mode and status bar items color,
// showing version information
open class DayNightActivity : AppCompatActivity() {
    private var mInternalReceiver: InternalReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the delegate applies the saved mode when it sets up
        // this activity's resources.
        setDefaultDarkMode()
        super.onCreate(savedInstanceState)
        // One receiver per activity. It is registered in onResume and unregistered in onPause, so
        // only the resumed activity handles version broadcasts.
        mInternalReceiver = InternalReceiver()

        // Settings for dark off mode to change status bar icons and text color manually
        val currentNightMode: Int = resources.configuration.uiMode and
                // Only NIGHT_YES gets light icons; every other value, including UNDEFINED, gets
                // dark icons.
                Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_YES -> setStatusBarDarkIcons(false)
            else -> setStatusBarDarkIcons(true)
        }
    }

    override fun onResume() {
        super.onResume()

        // Working with receivers and start activity with software init and didn't receive it before
        if (this !is VersionInfoActivity) {

            // A registration failure is logged so the version check below still runs. NOT_EXPORTED
            // keeps broadcasts from other apps out.
            try {
                if (null != mInternalReceiver) {
                    if (Build.VERSION.SDK_INT >= 33) registerReceiver(mInternalReceiver,
                            IntentFilter(ACTION_VERSION_INFO), Context.RECEIVER_NOT_EXPORTED)
                    else registerReceiver(mInternalReceiver, IntentFilter(ACTION_VERSION_INFO))
                }
            } catch (e: Exception) {
                log(e)
            }

            // Taking version info after install to activity
            with(GetVersionInfoLocal {
                // Local info is shown whenever present. The server check runs at most once per
                // process, because the flag lives in the companion object.
                if (it != null) startVersionInfoActivity(it)
                // Loading current version info from server and display it
                if (!sVersionInfoServerReceived) {
                    // The flag is set before the request, so a null or failed response is not
                    // retried until the process restarts.
                    sVersionInfoServerReceived = true
                    GetVersionInfoServer {
                        // Nothing is shown when updateState is 0 and the message is empty.
                        if (it != null &&
                                (it.updateState != 0 || it.message.isNotEmpty())) {
                            startVersionInfoActivity(it)
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }) { executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
        }
    }

    // Unregister receiver before close activity
    override fun onPause() {
        super.onPause()
        if (this !is VersionInfoActivity) {
            try {
                if (null != mInternalReceiver) {
                    // unregisterReceiver throws if the receiver was never registered, for example
                    // after a failed registration in onResume; that exception is logged.
                    unregisterReceiver(mInternalReceiver)
                }
            } catch (e: Exception) {
                log(e)
            }
        }
    }

    // Setting default dark mode from the saved preference: 1 - forced off, 2 - forced on, else follow system
    private fun setDefaultDarkMode(
            darkMode: Int = AcademyApp.getInstance().sp.getInt("com.pridelio.academygo.Constants.Prefs.DARK_MODE", 0)) {
        // setDefaultNightMode is process-wide and affects every AppCompat activity, not only this
        // one.
        AppCompatDelegate.setDefaultNightMode(when (darkMode){
            1 ->  AppCompatDelegate.MODE_NIGHT_NO
            2 ->  AppCompatDelegate.MODE_NIGHT_YES
            else ->  AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        })
    }

    // Manually light and dark status bar
    private fun setStatusBarDarkIcons(darkIcons:Boolean) {
        // Assigning replaces all systemUiVisibility flags, so 0 clears light bars set earlier. The
        // light navigation bar needs API 27 and the light status bar needs API 23.
        var flags = 0
        if (darkIcons) {
            if (Build.VERSION.SDK_INT >= 27) {
                flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else if (Build.VERSION.SDK_INT >= 23) {
                flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        window.decorView.systemUiVisibility = flags
    }

    // Broadcasting version info so the receiver can display it
    internal fun startVersionInfoActivity(vi: VersionInfo) {
        val intent = Intent(ACTION_VERSION_INFO)
        // Limits delivery to receivers in this app.
        intent.setPackage(packageName)
        intent.putExtra(ACTION_VERSION_INFO, vi)
        sendBroadcast(intent)
    }

    private inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val vi = intent?.getSerializableExtra(ACTION_VERSION_INFO)

            // Non-current versions, and broadcasts without a context, are dropped.
            if (vi is VersionInfo && vi.isCurrent && null != context) {
                val startIntent = Intent(context, VersionInfoActivity::class.java)
                startIntent.putExtra(ACTION_VERSION_INFO,
                        intent?.getSerializableExtra(ACTION_VERSION_INFO))
                // For updateState 2, VersionInfoActivity becomes the root of a fresh task, so Back
                // cannot return to the app.
                if (vi.updateState == 2) {
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                this@DayNightActivity.startActivity(startIntent)
                // Unless the update is required, the new activity opens without transition animation
                if (vi.updateState != 2) {
                    // Refers to the outer activity because this code runs inside the inner
                    // receiver.
                    this@DayNightActivity.overridePendingTransition(0, 0)
                }
            }
        }
    }

    companion object {
        /**
         * Both constants hold the same string, so either key reads the same extra.
         */
        const val EXTRA_VERSION_INFO = "InternalReceiver.ACTION_VERSION_INFO"
        const val ACTION_VERSION_INFO = "InternalReceiver.ACTION_VERSION_INFO"

        /**
         * Shared by all activities and reset only by a process restart.
         */
        var sVersionInfoServerReceived = false
    }
}

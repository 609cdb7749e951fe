/*
 * Shows a membership-required screen with logout, a help email and a pricing link. Each time the
 * activity resumes while online, it checks membership again through a loader. A result of -1 signs
 * out, 1 opens MainActivity in a fresh task, and any other value leaves the user on this screen.
 */
package com.pridelio.academygo.flow.login

import android.content.Intent
import android.os.Bundle
import android.text.Html
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.activity.core.BaseActivity
import com.pridelio.academygo.helper.IntentHelper
import com.pridelio.academygo.helper.sendEmailViaGmail
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.loader.MembershipLoader
import kotlinx.android.synthetic.main.v3_activity_membership.*

class MembershipActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Any> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v3_activity_membership)
        Glide.with(this)
                .load("file:///android_asset/images/intro1.png")
                .into(image)
        logout.setOnClickListener { signOut() }
        help.setOnClickListener { sendEmailViaGmail(this@MembershipActivity, "contact@app.example", getString(R.string.question_about_the_mobile_app), "") }
        text.text = Html.fromHtml(getString(R.string.not_able_to_find_subscription))
        text.setOnClickListener { IntentHelper.openInternalUrl(this, "https://www.app.example/pricing") }
        // Sends the SignInFragment clear action as a broadcast each time this screen is created.
        sendBroadcast(Intent("com.pridelio.academygo.flow.login.SignInFragment.ACTION_CLEAR"))
    }

    override fun onResume() {
        super.onResume()
        if (NetworkHelper.isOnline(this, 0)) {
            // onLoadFinished destroys the loader, so each resume builds a fresh MembershipLoader
            // and runs the check again.
            supportLoaderManager.initLoader(LOADER_MEMBERSHIP, null, this).forceLoad()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        return MembershipLoader(this)
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        if (isFinishing) return
        supportLoaderManager.destroyLoader(LOADER_MEMBERSHIP)
        // A non-Int or null result becomes null through as?, matches no branch and changes
        // nothing.
        when (data as? Int) {
            -1 -> signOut()
            1 -> startMainActivity()
        }
    }

    private fun startMainActivity() {
        val i = Intent(this, MainActivity::class.java)
        // Clearing the task keeps back from returning to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
    }

    override fun onLoaderReset(loader: Loader<Any>) {
        /*Nothing*/
    }

    companion object {
        private const val LOADER_MEMBERSHIP = 1
    }

}

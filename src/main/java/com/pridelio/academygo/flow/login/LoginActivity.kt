/*
 * Runs the login screen: a three-page pager of splash, sign-up and sign-in, with Facebook and
 * Google sign-in beside it. Each social sign-in produces a token, which goes into a bundle with a
 * provider code (0 for Facebook, 1 for Google) and is handed to the sign-in loader with
 * restartLoader and forceLoad. onCreateLoader can also build email/password sign-in and sign-up
 * loaders from bundle keys. When a loader finishes, onLoadFinished signs out of both providers and
 * resets the fragments' state. It then opens MainActivity, or removes the local user and shows an
 * error dialog. The adapter records which fragments are live so refreshUi can reach them.
 */
package com.pridelio.academygo.flow.login

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.activity.core.DayNightActivity
import com.pridelio.academygo.extension.log
import com.pridelio.academygo.helper.DialogHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.loader.SignInLoader
import com.pridelio.academygo.loader.SignUpLoader
import com.pridelio.academygo.model.LocalUser
import kotlinx.android.synthetic.main.v3_activity_login.*

class LoginActivity : DayNightActivity(), FacebookCallback<LoginResult>,
        LoaderManager.LoaderCallbacks<Any> {

    // Created in setUpFacebook. onActivityResult forwards non-Google results to it, and onDestroy
    // unregisters it.
    private var mFacebookCallbackManager: CallbackManager? = null
    // Stays null when onCreate returns early for a signed-in user, so socialSignOut and
    // onGoogleClick use safe calls.
    private var mGoogleSignInClient: GoogleSignInClient? = null
    // Keeps the latest error dialog so onDestroy can dismiss it if it is still showing.
    private var mDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored local user skips the layout, the providers and the loaders.
        // startMainActivity(true) then finishes this activity with no transition.
        if (LocalUser.getUser() != null) {
            // already authenticated skip this activity
            startMainActivity(true)
            return
        }
        setContentView(R.layout.v3_activity_login)
        // With three pages, a limit of 2 keeps every page alive once the pager has laid them out;
        // until then the adapter's sign-up and sign-in getters return null.
        pager.offscreenPageLimit = 2
        pager.adapter = Adapter(supportFragmentManager)

        setUpFacebook()
        setUpGoogle()

        // initLoader reconnects to loaders kept across configuration changes, so a result in
        // flight still reaches onLoadFinished. With null args, onCreateLoader falls back to an
        // empty token and provider 0.
        supportLoaderManager.initLoader(LOADER_SIGN_IN, null, this)
        supportLoaderManager.initLoader(LOADER_SIGN_UP, null, this)
    }

    private fun setUpFacebook() {
        // The SDK button delivers its result to this activity's onSuccess, onCancel and onError.
        mFacebookCallbackManager = CallbackManager.Factory.create()
        facebookRealButton.setReadPermissions("email", "public_profile")
        facebookRealButton.registerCallback(mFacebookCallbackManager, this)
    }

    private fun setUpGoogle() {
        // requestIdToken makes the account carry an ID token, which handleGoogleSignInResult sends
        // to the sign-in loader.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .requestProfile()
                .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    // There are two modes. With true, from onCreate, MainActivity is started and this activity
    // finishes. With false, after a loader success, NEW_TASK together with CLEAR_TASK empties the
    // task, so back cannot return to login.
    private fun startMainActivity(alreadySignedIn: Boolean = false) {
        val i = Intent(this@LoginActivity, MainActivity::class.java)
        if (!alreadySignedIn) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        if (alreadySignedIn) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    // Page indices follow Adapter.getItem: 0 is splash, 1 is sign-up, 2 is sign-in.
    fun setCurrentPage(page: Int) {
        pager.setCurrentItem(page, false)
    }

    override fun onBackPressed() {
        // Back from sign-up or sign-in returns to the splash page; only on the splash page does
        // back leave the activity.
        if (pager.currentItem != 0) {
            pager.setCurrentItem(0, false)
        } else {
            super.onBackPressed()
        }
    }

    // Runs after every loader result, so cached provider sessions are not reused by a later
    // attempt.
    fun socialSignOut() {
        LoginManager.getInstance().logOut()
        mGoogleSignInClient?.signOut()
    }

    fun onFacebookClick() {
        // Both social clicks check connectivity first in ALERT mode. The Facebook flow is started
        // by clicking the SDK login button in code.
        if (NetworkHelper.isOnline(this@LoginActivity, NetworkHelper.ALERT))
            facebookRealButton.performClick()
    }

    fun onGoogleClick() {
        if (NetworkHelper.isOnline(this@LoginActivity, NetworkHelper.ALERT))
            // The result comes back through onActivityResult under REQUEST_CODE_GOOGLE_SIGN_IN.
            startActivityForResult(mGoogleSignInClient?.signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
    }

    override fun onDestroy() {
        // Uses a safe call because the view is absent when onCreate returned before
        // setContentView.
        facebookRealButton?.unregisterCallback(mFacebookCallbackManager)
        if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Google request code is matched first, and every other result goes to the Facebook
        // callback manager.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            mFacebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    // On success, the ID token (or "" if missing) is sent with provider 1. restartLoader replaces
    // any earlier sign-in loader, so the new bundle is used. The fragments receive 3 here, 2 on
    // the Facebook path and 0 when a load finishes.
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        if (completedTask.isSuccessful) { // Signed in successfully
            try {
                val account = completedTask.getResult(ApiException::class.java)
                log("GOOGLE", "Token: " + account?.idToken)
                refreshUi(3)
                val b = Bundle()
                b.putString("token", account?.idToken ?: "")
                b.putInt("provider", 1)
                supportLoaderManager.restartLoader(LOADER_SIGN_IN, b, this).forceLoad()
            } catch (e: ApiException) {
                log(e)
            }
        } else if (completedTask.exception != null) {
            log(completedTask.exception!!)
        } else {
            log("GOOGLE", "Login unsuccessful")
        }
    }

    // Facebook counterpart of the Google path: token or "" with provider 0.
    override fun onSuccess(result: LoginResult?) {
        log("FACEBOOK", "Token: ${result?.accessToken?.token}")
        refreshUi(2)
        val b = Bundle()
        b.putString("token", result?.accessToken?.token ?: "")
        b.putInt("provider", 0)
        supportLoaderManager.restartLoader(LOADER_SIGN_IN, b, this).forceLoad()
    }

    // Cancel and error change nothing, because refreshUi is only called on success.
    override fun onCancel() {
        /*Nothing*/
    }

    override fun onError(error: FacebookException?) {
        /*Nothing*/
    }

    // For the sign-in id, an "email" key selects the email/password constructor and anything else
    // the token/provider one. Every other id builds a SignUpLoader with "" for missing keys.
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        return if (id == LOADER_SIGN_IN) {
            if (args != null && args.containsKey("email")) {
                SignInLoader(this@LoginActivity, args.getString("email"), args.getString("password"))
            } else {
                SignInLoader(this@LoginActivity, args?.getString("token") ?: "", args?.getInt("provider") ?: 0)
            }
        } else {
            SignUpLoader(this@LoginActivity, args?.getString("email")
                ?: "", args?.getString("firstName") ?: "", args?.getString("password") ?: "")
        }
    }

    // The isFinishing guard drops results that arrive while the activity is closing.
    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        if (isFinishing) return
        socialSignOut()
        refreshUi(0)
        // destroyLoader stops a later initLoader, such as the one in onCreate after rotation, from
        // delivering this result again.
        if (loader.id == LOADER_SIGN_IN && !loader.isReset) {
            supportLoaderManager.destroyLoader(LOADER_SIGN_IN)
            // An Int is a failure code, so 1 shows the wrong-credentials message and, for example,
            // 2 shows the unknown error. Any non-Int, including null, counts as success.
            if (data is Int) {
                // failed to sign in, (1) means wrong username/password
                LocalUser.removeUser()
                mDialog = DialogHelper.showDialogWithActionButtons(this@LoginActivity, true, R.string.error, if (data == 1) R.string.error_username_password_incorrect else R.string.error_unknown, R.string.ok)
            } else {
                // open main activity
                startMainActivity()
            }
        } else if (loader.id == LOADER_SIGN_UP && !loader.isReset) {
            supportLoaderManager.destroyLoader(LOADER_SIGN_UP)
            // an empty message means success, any other message is an error to show
            if (data is String) {
                if (data.isEmpty()) startMainActivity()
                else {
                    LocalUser.removeUser()
                    mDialog = DialogHelper.showDialogWithActionButtons(this@LoginActivity, true, getString(R.string.error), data.toString(), R.string.ok)
                }
            } else {
                // Any non-String result, including null, is shown as an unknown error. This
                // differs from sign-in, where null counts as success.
                LocalUser.removeUser()
                mDialog = DialogHelper.showDialogWithActionButtons(this@LoginActivity, true, R.string.error, R.string.error_unknown, R.string.ok)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
        /*Nothing*/
    }

    // Fragments that have not been instantiated yet are skipped through the nulls.
    fun refreshUi(position: Int) {
        (pager?.adapter as? Adapter)?.signInFragment?.refreshUi(position)
        (pager?.adapter as? Adapter)?.signUpFragment?.refreshUi(position)
    }

    companion object {
        /**
         * The request code shares the value 1 with LOADER_SIGN_UP. They never clash, because one
         * goes to LoaderManager and the other to startActivityForResult.
         */
        const val LOADER_SIGN_IN = 0
        const val LOADER_SIGN_UP = 1
        private const val REQUEST_CODE_GOOGLE_SIGN_IN = 1
    }

    // instantiateItem also returns fragments restored by the FragmentManager, so
    // registeredFragments reflects live instances after recreation. destroyItem removes them
    // again.
    private class Adapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        private val registeredFragments: SparseArray<Fragment> = SparseArray()
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> SplashFragment()
                1 -> SignUpFragment()
                else -> SignInFragment()
            }
        }

        override fun getCount(): Int {
            return 3
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, obj)
        }

        /**
         * Casts by position, which must stay in line with getItem: 1 is sign-up and 2 is sign-in.
         */
        val signUpFragment: SignUpFragment?
            get() = registeredFragments[1] as SignUpFragment?

        val signInFragment: SignInFragment?
            get() = registeredFragments[2] as SignInFragment?
    }
}

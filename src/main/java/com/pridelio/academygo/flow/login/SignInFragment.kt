/*
 * Shows the sign-in form and passes its work to the hosting LoginActivity, which click handlers
 * cast the activity to. A sign-in click checks the fields, hides the keyboard and, when online,
 * starts the activity's sign-in loader with the email and password. The Facebook and Google
 * buttons call the activity directly. The activity later calls refreshUi to lock the form and mark
 * which button is loading. A broadcast of ACTION_CLEAR empties both fields through a receiver
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.pridelio.academygo.flow.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pridelio.academygo.R
import com.pridelio.academygo.extension.clearFocusIfHas
import com.pridelio.academygo.extension.getString
import com.pridelio.academygo.extension.getTrimString
import com.pridelio.academygo.extension.setSelection
import com.pridelio.academygo.helper.IntentHelper
import com.pridelio.academygo.helper.IoHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.helper.sendEmailViaGmail
import com.pridelio.academygo.view.LoginBtn
import com.pridelio.academygo.view.font.FontEditText
import com.pridelio.academygo.view.font.FontTextView

class SignInFragment : Fragment() {

    /**
     * Kept so onDestroyView can unregister the same instance that onCreateView registered; it is
     * null until the view is first created.
     */
    private var mUiReceiver: UiReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.v3_fragment_sign_in, null)

        view.findViewById<FontTextView>(R.id.help).setOnClickListener {
            sendEmailViaGmail(activity, "contact@company.example", getString(R.string.question_about_the_mobile_app), "")
        }

        // Masks the typed password characters.
        view.findViewById<FontEditText>(R.id.password).transformationMethod = PasswordTransformationMethod()

        view.findViewById<LoginBtn>(R.id.signIn).button.setOnClickListener { onSignInClick() }

        view.findViewById<FontTextView>(R.id.forgot).setOnClickListener {
            IntentHelper.openInternalUrl(activity, "https://www.company.example/login/?action=forgot_password")
        }

        view.findViewById<LoginBtn>(R.id.facebook).setOnClickListener {
            (activity as LoginActivity?)?.onFacebookClick()
        }

        view.findViewById<LoginBtn>(R.id.google).setOnClickListener {
            (activity as LoginActivity?)?.onGoogleClick()
        }

        // Each onCreateView makes and registers a new receiver on the activity for ACTION_CLEAR,
        // paired with the unregister in onDestroyView.
        mUiReceiver = UiReceiver()
        activity?.registerReceiver(mUiReceiver, IntentFilter(ACTION_CLEAR))

        return view
    }

    override fun onDestroyView() {
        // Any exception from unregistering is swallowed, so super.onDestroyView still runs.
        try {
            if (mUiReceiver != null) activity?.unregisterReceiver(mUiReceiver)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    /**
     * Both error labels are set before either is checked, so both can show at once, but focus goes
     * only to the first failing field, email before password. The email is trimmed and the
     * password is not, so an email of "  " becomes "" and shows its error, while a password of
     * spaces passes. A field that is not found gives null and leaves its label hidden.
     */
    private fun onSignInClick() {
        val emailErrorShown = view?.findViewById<FontTextView>(R.id.emailError)?.also {
            val email = view?.findViewById<FontEditText>(R.id.email)?.getTrimString()
            it.visibility =
                if (email != null && email.isEmpty()) View.VISIBLE else View.INVISIBLE
        }

        val passwordErrorShown = view?.findViewById<FontTextView>(R.id.passwordError)?.also {
            val password = view?.findViewById<FontEditText>(R.id.password)?.getString()
            it.visibility =
                if (password != null && password.isEmpty()) View.VISIBLE else View.INVISIBLE
        }

        if (emailErrorShown?.visibility == View.VISIBLE) {
            view?.findViewById<FontEditText>(R.id.email)?.setSelection()
            return
        } else if (passwordErrorShown?.visibility == View.VISIBLE) {
            view?.findViewById<FontEditText>(R.id.password)?.setSelection()
            return
        }

        // Focus is cleared and the keyboard hidden before the network check, so these steps also
        // run when offline.
        view?.findViewById<FontEditText>(R.id.email)?.clearFocusIfHas()
        view?.findViewById<FontEditText>(R.id.password)?.clearFocusIfHas()
        val password = view?.findViewById<FontEditText>(R.id.password)
        IoHelper.hideKeyboard(context, password)

        // When isOnline returns false, nothing is sent and refreshUi is not called, so the form
        // stays enabled.
        if (NetworkHelper.isOnline(context, NetworkHelper.ALERT)) {
            (activity as LoginActivity?)?.refreshUi(1)

            val args = Bundle()
            args.putString("email", view?.findViewById<FontEditText>(R.id.email)?.getTrimString())
            args.putString("password", password?.getString())

            // The activity serves as the loader callbacks. restartLoader replaces any earlier
            // sign-in load with these args, and forceLoad starts it.
            activity?.supportLoaderManager?.restartLoader(LoginActivity.LOADER_SIGN_IN, args, activity as LoginActivity)?.forceLoad()
        }
    }

    /**
     * Position 0 enables every field and button. Positions 1, 2 and 3 show loading on sign-in,
     * Facebook or Google and disable everything. For example, refreshUi(2) disables both fields
     * and all three buttons and shows loading only on Facebook. Any other value disables
     * everything with no loading shown.
     */
    fun refreshUi(position: Int) {
        view?.findViewById<FontEditText>(R.id.email)?.isEnabled = position == 0
        view?.findViewById<FontEditText>(R.id.password)?.isEnabled = position == 0
        view?.findViewById<LoginBtn>(R.id.signIn)?.setLoading(position == 1)
        view?.findViewById<LoginBtn>(R.id.signIn)?.button?.isEnabled = position == 0
        view?.findViewById<LoginBtn>(R.id.facebook)?.setLoading(position == 2)
        view?.findViewById<LoginBtn>(R.id.facebook)?.button?.isEnabled = position == 0
        view?.findViewById<LoginBtn>(R.id.google)?.setLoading(position == 3)
        view?.findViewById<LoginBtn>(R.id.google)?.button?.isEnabled = position == 0
    }

    /**
     * As an inner class it reads the fragment's current view, so if the view is gone the clear
     * does nothing.
     */
    private inner class UiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            view?.findViewById<FontEditText>(R.id.email)?.setText("")
            view?.findViewById<FontEditText>(R.id.password)?.setText("")
        }
    }

    companion object {
        /**
         * Intent action whose broadcast empties the email and password fields.
         */
        const val ACTION_CLEAR = "com.pridelio.academygo.flow.login.SignInFragment.ACTION_CLEAR"
    }

}

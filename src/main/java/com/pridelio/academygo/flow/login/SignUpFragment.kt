/*
 * Shows the sign-up form with first name, email, password and a checkbox, plus Facebook and Google
 * buttons that call the hosting LoginActivity. A sign-up click checks all four inputs, hides the
 * keyboard and, when online, starts the activity's sign-up loader with the entered values. While a
 * request runs, the activity calls refreshUi to lock the form and mark the loading button. Unlike
 * the sign-in form, it registers no broadcast receiver, so nothing outside clears its fields.
 */
package com.pridelio.academygo.flow.login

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
import com.pridelio.academygo.extension.isEmailValid
import com.pridelio.academygo.extension.setSelection
import com.pridelio.academygo.helper.IoHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.view.LoginBtn
import com.pridelio.academygo.view.font.FontCheckBox
import com.pridelio.academygo.view.font.FontEditText
import com.pridelio.academygo.view.font.FontTextView

@Deprecated("User can register only through website")
class SignUpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.v3_fragment_sign_up, null)

        view.findViewById<FontEditText>(R.id.password).transformationMethod = PasswordTransformationMethod()

        view.findViewById<LoginBtn>(R.id.signUp).button.setOnClickListener { onSignUpClick() }

        view.findViewById<LoginBtn>(R.id.facebook).setOnClickListener {
            (activity as LoginActivity?)?.onFacebookClick()
        }

        view.findViewById<LoginBtn>(R.id.google).setOnClickListener {
            (activity as LoginActivity?)?.onGoogleClick()
        }

        return view
    }

    /**
     * All four error labels are set first. Focus then goes to the first failing text field, in the
     * order first name, email, password. The email must pass isEmailValid, and an email field that
     * is not found counts as invalid. A first-name or password field that is not found leaves its
     * error hidden. A checkbox that is unchecked or not found shows its error.
     */
    private fun onSignUpClick() {
        val firstNameErrorShown = view?.findViewById<FontTextView>(R.id.firstNameError)?.also {
            val firstName = view?.findViewById<FontEditText>(R.id.firstName)?.getTrimString()
            it.visibility =
                if (firstName != null && firstName.isEmpty()) View.VISIBLE else View.INVISIBLE
        }

        val emailErrorShown = view?.findViewById<FontTextView>(R.id.emailError)?.also {
            val email = view?.findViewById<FontEditText>(R.id.email)
            it.visibility = if (email != null && email.isEmailValid()) View.INVISIBLE else View.VISIBLE
        }

        val passwordErrorShown = view?.findViewById<FontTextView>(R.id.passwordError)?.also {
            val password = view?.findViewById<FontEditText>(R.id.password)?.getString()
            it.visibility = if (password != null && password.isEmpty()) View.VISIBLE else View.INVISIBLE
        }

        val boxErrorShown = view?.findViewById<FontTextView>(R.id.boxError)?.also {
            val box = view?.findViewById<FontCheckBox>(R.id.box)
            it.visibility = if (box?.isChecked != true) View.VISIBLE else View.INVISIBLE
        }

        if (firstNameErrorShown?.visibility == View.VISIBLE) {
            view?.findViewById<FontEditText>(R.id.firstName)?.setSelection()
            return
        } else if (emailErrorShown?.visibility == View.VISIBLE) {
            view?.findViewById<FontEditText>(R.id.email)?.setSelection()
            return
        } else if (passwordErrorShown?.visibility == View.VISIBLE) {
            view?.findViewById<FontEditText>(R.id.password)?.setSelection()
            return
        }

        view?.findViewById<FontEditText>(R.id.firstName)?.clearFocusIfHas()
        view?.findViewById<FontEditText>(R.id.email)?.clearFocusIfHas()
        view?.findViewById<FontEditText>(R.id.password)?.clearFocusIfHas()
        val password = view?.findViewById<FontEditText>(R.id.password)
        IoHelper.hideKeyboard(context, password)

        // The checkbox error is tested only after focus is cleared and the keyboard hidden, so an
        // unchecked box stops the request without moving focus to any field.
        if (boxErrorShown?.visibility == View.VISIBLE) return

        // When offline, the method returns without calling refreshUi(1), so the form stays
        // enabled.
        if (NetworkHelper.isOnline(context, NetworkHelper.ALERT)) {
            (activity as LoginActivity?)?.refreshUi(1)

            val args = Bundle()
            args.putString("firstName", view?.findViewById<FontEditText>(R.id.firstName)?.getTrimString())
            args.putString("email", view?.findViewById<FontEditText>(R.id.email)?.getTrimString())
            // The password is sent as typed, while the first name and email are trimmed.
            args.putString("password", password?.getString())

            // Follows the same loader pattern as sign-in but uses LOADER_SIGN_UP, with the
            // activity as callbacks and forceLoad to start at once.
            activity?.supportLoaderManager?.restartLoader(LoginActivity.LOADER_SIGN_UP, args, activity as LoginActivity)?.forceLoad()
        }
    }

    /**
     * Uses the same position mapping as sign-in, extended to the first-name field and the
     * checkbox. Only 0 enables input. For example, refreshUi(1) disables all four inputs and all
     * three buttons and shows loading only on sign-up.
     */
    fun refreshUi(position: Int) {
        view?.findViewById<FontEditText>(R.id.firstName)?.isEnabled =
            position == 0
        view?.findViewById<FontEditText>(R.id.email)?.isEnabled =
            position == 0
        view?.findViewById<FontEditText>(R.id.password)?.isEnabled =
            position == 0
        view?.findViewById<FontCheckBox>(R.id.box)?.isEnabled =
            position == 0
        view?.findViewById<LoginBtn>(R.id.signUp)?.setLoading(position == 1)
        view?.findViewById<LoginBtn>(R.id.signUp)?.button?.isEnabled =
            position == 0
        view?.findViewById<LoginBtn>(R.id.facebook)?.setLoading(position == 2)
        view?.findViewById<LoginBtn>(R.id.facebook)?.button?.isEnabled =
            position == 0
        view?.findViewById<LoginBtn>(R.id.google)?.setLoading(position == 3)
        view?.findViewById<LoginBtn>(R.id.google)?.button?.isEnabled =
            position == 0
    }

}

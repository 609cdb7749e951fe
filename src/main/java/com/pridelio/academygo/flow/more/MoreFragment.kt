/*
 * Builds the More tab screen: it marks the fourth bottom-bar tab, shows the user's name, app
 * version and dark-mode setting, and opens the account, cheatsheet, contact and legal screens with
 * slide animations. The dark-mode choice is an Int in shared preferences, and changing it
 * recreates the activity. The profile photo is drawn at once from a saved URL, then fetched again
 * on a background thread, saved, and redrawn on the UI thread. onDestroyView hides the toolbar's
 * More layout and closes the Realm instance opened in onCreateView.
 */
package com.pridelio.academygo.flow.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pridelio.academygo.AcademyApp
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.fragment.AccountFragment
import com.pridelio.academygo.fragment.FreeCheatsheetsFragment
import com.pridelio.academygo.fragment.WebViewFragment
import com.pridelio.academygo.helper.DialogHelper
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.FragmentHelper
import com.github.kevinsawicki.http.HttpRequest
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.model.LocalUser
import com.pridelio.academygo.view.font.FontTextView

import io.realm.Realm

import kotlin.concurrent.thread

class MoreFragment : Fragment() {
    /**
     * Set in onCreateView and closed in onDestroyView, so its lifetime matches the fragment's
     * view.
     */
    private var mRealm: Realm? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.v3_fragment_more, null)
        (activity as MainActivity?)?.title = null
        (activity as MainActivity?)?.showBackArrow(false)
        (activity as MainActivity?)?.bottomBar?.menu?.findItem(R.id.tab_4)?.isChecked = true
        (activity as MainActivity?)?.toolbarLayout?.showMoreLayout(true)

        // Each call opens a Realm instance, which onDestroyView must close to balance it.
        mRealm = Realm.getDefaultInstance()

        rootView.findViewById<FontTextView>(R.id.name).text = LocalUser.getUser()?.displayName ?: ""
        rootView.findViewById<FontTextView>(R.id.version).text = getString(R.string.app_version, "5.2a")

        setDarkModeText(rootView)
        rootView.findViewById<FrameLayout>(R.id.darkMode).setOnClickListener {
            val app = AcademyApp.getInstance()
            // Read at click time, so the dialog starts from the value saved now rather than from
            // the value when the view was built.
            val savedValue = app.sp.getInt("com.pridelio.academygo.Constants.Prefs.DARK_MODE", 0)
            DialogHelper.showDarkModeDialog(activity, savedValue, object : DialogHelper.OnActionListener() {
                override fun onPositive(any: Any?) {
                    // Only an Int that differs from the saved value is written, so picking the
                    // current mode again neither rewrites the preference nor recreates the
                    // activity.
                    if (any is Int && any != savedValue) {
                        app.sp.edit().putInt("com.pridelio.academygo.Constants.Prefs.DARK_MODE", any).apply()
                        setDarkModeText(rootView)
                        // Posting delays the recreate until this dialog callback and the label
                        // update have returned.
                        rootView.post {
                            activity?.recreate()
                        }
                    }
                }
            })
        }

        rootView.findViewById<FontTextView>(R.id.linkedAccounts).setOnClickListener {
            FragmentHelper.replaceFragment(
                activity, AccountFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
            )
        }
        rootView.findViewById<FontTextView>(R.id.freeCheatsheets).setOnClickListener {
            FragmentHelper.replaceFragment(
                activity, FreeCheatsheetsFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
            )
        }
        rootView.findViewById<FontTextView>(R.id.contactUs).setOnClickListener {
            FragmentHelper.replaceFragment(
                activity,
                WebViewFragment.newInstance(context?.getString(R.string.contact_us), "https://app.example/contact/", true),
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
            )
        }
        rootView.findViewById<FontTextView>(R.id.legal).setOnClickListener {
            FragmentHelper.replaceFragment(
                activity,
                WebViewFragment.newInstance(context?.getString(R.string.legal), "https://app.example/legal-terms", true),
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
            )
        }

        loadPhoto(rootView)
        addLessonCollapseObserver(rootView)
        return rootView
    }

    fun setDarkModeText(rootView: View?) {
        val app = AcademyApp.getInstance()
        // The stored Int is 0 when the key has never been written.
        val savedValue = app.sp.getInt("com.pridelio.academygo.Constants.Prefs.DARK_MODE", 0)
        rootView?.findViewById<FontTextView>(R.id.darkModeText)?.setText(
            when (savedValue) {
                // The value maps to a label: 1 gives always light and 2 gives always dark. Any
                // other value, including the default 0, gives system.
                1 -> R.string.always_light
                2 -> R.string.always_dark
                else -> R.string.system
            }
        )
    }

    private fun addLessonCollapseObserver(rootView: View?) {
        (activity as MainActivity?)?.lessonCollapseLiveData?.observe(viewLifecycleOwner, Observer<Boolean> {
            // Bottom padding is 72 dp while the LiveData holds true and 0 for false or null.
            // Observing with viewLifecycleOwner drops this observer when the view is destroyed.
            rootView?.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, DisplayHelper.dpToPx(activity, if (it == true) 72 else 0))
        })
    }

    override fun onDestroyView() {
        (activity as MainActivity?)?.toolbarLayout?.showMoreLayout(false)
        // The instance is closed only if it is still open.
        mRealm?.let {
            if (!it.isClosed) {
                it.close()
            }
        }
        super.onDestroyView()
    }

    private fun loadPhoto(rootView: View) {
        // The saved URL is shown first, so a photo appears before, or without, the network call.
        showPhoto(rootView)

        if (NetworkHelper.isOnline(context, NetworkHelper.NONE)) {
            thread {
                try {
                    val response = HttpRequest.get("https://app.example/api/v1/profile_image")
                        .authorization("Bearer ${LocalUser.getUser().token}")
                        .body()
                    // Drop the first and last character of the body
                    val url = response?.trim()?.replace("?s=60", "?s=256")?.replace("\\/", "/")?.let {
                        // For example, the body "a\/b?s=60" becomes "a\/b?s=256", then
                        // "a/b?s=256", then a/b?s=256 once the quotes are stripped. A result of
                        // three characters or fewer is saved as an empty string.
                        if (it.length > 3) {
                            it.substring(1, it.length - 1)
                        } else ""
                    } ?: return@thread
                    AcademyApp.getInstance().sp.edit().putString("com.pridelio.academygo.Constants.Prefs.USER_PHOTO_URL", url).apply()

                    // The thread may finish after the user has left, so the UI is updated only
                    // while the fragment is attached and the activity is not finishing. It redraws
                    // into the current view, not the captured one.
                    if (isAdded && activity != null && !(activity?.isFinishing ?: true)) {
                        activity?.runOnUiThread {
                            showPhoto(view)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun showPhoto(rootView: View?) {
        // Both the context and the photo view must exist, because this also runs from a background
        // callback after the view may be gone.
        if (context != null && rootView?.findViewById<ImageView>(R.id.photo) != null) {
            // The image is cropped to a circle before it is put into the photo view.
            Glide.with(context!!)
                .load(AcademyApp.getInstance().sp.getString("com.pridelio.academygo.Constants.Prefs.USER_PHOTO_URL", ""))
                .apply(RequestOptions().circleCrop())
                .into(rootView.findViewById<ImageView>(R.id.photo))
        }
    }
}

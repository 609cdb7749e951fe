/*
 * Builds the login flow's splash screen: a two-page intro pager with a dot indicator, a help link
 * that opens a prefilled mail, and a sign-in link that asks the hosting LoginActivity to switch to
 * its page 2. The pager's adapter creates one IntroFragment per position and hands it the position
 * through its arguments. Each intro page uses that position to choose its image asset, its text
 * from a string array, and whether it shows the title and pricing action. Scroll events from the
 * pager are forwarded to PagerDotView so the dots follow the swipe.
 */
package com.pridelio.academygo.flow.login

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.pridelio.academygo.R
import com.pridelio.academygo.helper.IntentHelper
import com.pridelio.academygo.helper.sendEmailViaGmail
import com.pridelio.academygo.view.PagerDotView
import com.pridelio.academygo.view.font.FontTextView

class SplashFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.v3_fragment_splash, null)

        // help
        view.findViewById<FontTextView>(R.id.help).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                sendEmailViaGmail(activity, "contact@support.example", getString(R.string.question_about_the_mobile_app), "")
            }
        })

        // signIn
        view.findViewById<FontTextView>(R.id.signIn).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // The nullable cast gives null when the fragment is detached, so setCurrentPage is
                // skipped; a host of another activity type would throw ClassCastException.
                val activity = activity as LoginActivity?

                // update current page
                activity?.apply {
                    setCurrentPage(2)
                }
            }
        })

        view.findViewById<ViewPager>(R.id.pager).apply {

            // childFragmentManager is used because the intro pages are nested inside this fragment
            // rather than owned by the activity.
            adapter = object : FragmentPagerAdapter(childFragmentManager) {

                override fun getItem(position: Int): Fragment {
                    return IntroFragment.newInstance(position)
                }

                override fun getCount(): Int {
                    // Positions are only 0 and 1, so the intro_items array needs at least two
                    // entries.
                    return 2
                }
            }
        }

        // selector
        view.findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Only scroll progress is forwarded; onPageSelected is left empty, so the dots are
            // driven entirely by these callbacks.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                view.findViewById<PagerDotView>(R.id.dotView)?.apply {
                    onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            }

            override fun onPageSelected(position: Int) {}
        })

        // Marks the first dot before any scroll event has arrived.
        view.findViewById<PagerDotView>(R.id.dotView)?.apply {
            onPageSelected(0)
        }

        return view
    }

    class IntroFragment : Fragment() {

        private var mFragView: View? = null
        private var mImageView: ImageView? = null

        companion object {

            /**
             * The position goes into the arguments bundle, which the framework restores when it
             * recreates the fragment.
             */
            fun newInstance(position: Int): IntroFragment {
                val bundle = Bundle()
                bundle.putInt("position", position)

                return IntroFragment().apply {
                    arguments = bundle
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            // A missing argument falls back to the first page.
            val position = arguments?.getInt("position")?: 0

            // set
            mFragView = inflater.inflate(R.layout.v3_fragment_splash_intro, null)
            mImageView = mFragView?.findViewById(com.facebook.login.R.id.image)

            context?.let {
                mImageView?.apply {
                    // Asset names are one-based: position 0 loads intro1.png and position 1 loads
                    // intro2.png.
                    Glide.with(it)
                            .load("file:///android_asset/images/intro${position + 1}.png")
                            .into(this)
                }
            }

            mFragView?.findViewById<FontTextView>(androidx.media.R.id.title)?.apply {
                visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            // text
            mFragView?.findViewById<FontTextView>(androidx.media.R.id.text)?.apply {
                // The position indexes the string array directly, so a position past its end
                // throws.
                text = resources.getStringArray(R.array.intro_items)[position]
                gravity = if (position == 0) Gravity.CENTER_HORIZONTAL else Gravity.START
            }

            mFragView?.findViewById<FontTextView>(R.id.action)?.apply {

                // Only the first page shows the pricing action, matching the title shown only
                // there.
                visibility = if (position == 0) View.VISIBLE else View.GONE
                setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        // show pricing page
                        IntentHelper.openInternalUrl(activity, "https://www.site.example/pricing")
                    }
                })
            }

            return mFragView
        }
    }
}

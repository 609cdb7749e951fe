/*
 * Builds the upgrade screen. While the screen is shown, it hides the host activity's toolbar, sets
 * the content container's top margin to zero and changes the status bar color, and onDestroyView
 * puts these back. Three UpgradeTileFragment children are added on a fresh creation, one per
 * product id. A Realm query for the premium product fills the price label when its async result
 * arrives. Bottom padding follows the activity's lesson-collapse LiveData for as long as the view
 * lives. The Realm opened in initProduct is the one closed in onDestroyView, so the two must stay
 * paired.
 */
package com.pridelio.academygo.flow.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.fragment.WebViewFragment
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.FragmentHelper
import com.pridelio.academygo.helper.StringHelper
import com.pridelio.academygo.model.Product
import com.pridelio.academygo.view.font.FontTextView

import io.realm.Realm
import io.realm.RealmChangeListener

class UpgradeFragment : Fragment() {

    /**
     * Opened by initProduct and closed in onDestroyView; null until the view is first created.
     */
    private var mRealm: Realm? = null
    /**
     * Product id shared by the first tile and by this screen's own price query.
     */
    private var mProductId = "study_prep_v1"
    private var mProduct: Product? = null
    /**
     * Top margin the container had before this screen set it to zero. onDestroyView restores it
     * and falls back to the action bar height only if this is null.
     */
    var mContainerMargin: Int? = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.v3_fragment_upgrade, null)

        // Assumes the host is MainActivity; the cast throws ClassCastException for any other
        // activity.
        getActivity()?.let {
            it as MainActivity
            it.toolbarLayout?.visibility = View.INVISIBLE
            it.setTitle(R.string.upgrade)
            // Marks the fourth bottom-bar item (index 3) as selected.
            it.bottomBar?.menu?.getItem(3)?.isChecked = true
            it.showBackArrow(false)
            val params = it.container.layoutParams as LinearLayout.LayoutParams?
            if (params != null) {
                mContainerMargin = params.topMargin
                params.topMargin = 0
            }
            DisplayHelper.setStatusBarColorId(it, R.color.windowBackgroundSecondary)
        }
        view.findViewById<FontTextView>(R.id.legal).setOnClickListener {
            FragmentHelper.replaceFragment(
                getActivity(),
                WebViewFragment.newInstance(
                    getContext()?.getString(R.string.legal),
                    "https://www.app-vendor.example/legal-terms",
                    true
                ),
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
            )
        }

        // After recreation the child FragmentManager restores the tiles itself, so adding them
        // again here would stack duplicates.
        if (savedInstanceState == null) {
            // One tile a plan: premium, unlimited (the 29 a month plan) and standard (the 15 a month plan).
            childFragmentManager.beginTransaction()
                .add(R.id.tile_0, UpgradeTileFragment.newInstance(mProductId))
                .add(R.id.tile_1, UpgradeTileFragment.newInstance("academy_membership_29_monthly"))
                .add(R.id.tile_2, UpgradeTileFragment.newInstance("academy_membership_15_monthly"))
                .commit()
        }
        addLessonCollapseObserver(view)
        initProduct(view)

        return view
    }

    fun invalidate(height: Int)
    {

    }

    private fun addLessonCollapseObserver(view: View)
    {
        getActivity()?.let {
            it as MainActivity
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed
            // rather than when the fragment is.
            it.lessonCollapseLiveData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                // Leave room for the collapsed lesson bar at the bottom
                view?.apply {
                    // A value of true gives 72 dp of bottom padding; false or null gives 0.
                    setPadding(paddingLeft, paddingTop, paddingRight, DisplayHelper.dpToPx(getActivity(),  if (it == true) 72 else 0))
                }
            }
            )
        }
    }

    /**
     * Undoes each change made in onCreateView so the next screen finds the toolbar, margin and
     * status bar as they were.
     */
    override fun onDestroyView() {
        getActivity()?.let {
            it as MainActivity
            it.toolbarLayout?.visibility = View.VISIBLE
            it.container.layoutParams?.let {
                it as LinearLayout.LayoutParams
                it.topMargin = mContainerMargin?: DisplayHelper.getActionBarHeight(getContext())
            }
            DisplayHelper.setStatusBarColorId(it, android.R.color.white)
        }

        if (mRealm != null && !mRealm!!.isClosed)
        {
            mRealm?.close()
        }
        super.onDestroyView()
    }

    private fun initProduct(view: View)
    {
        mRealm = Realm.getDefaultInstance()
        // findFirstAsync returns at once with an object that is not yet loaded; the listener below
        // fires when the query completes.
        mProduct = mRealm?.where(Product::class.java)?.equalTo("id", mProductId)?.findFirstAsync()
        mProduct?.addChangeListener (
            RealmChangeListener<Product> { product ->
                if (!product.isValid) {
                    return@RealmChangeListener
                }
                view.findViewById<FontTextView>(R.id.price).text = StringHelper.getSubsPrice(mProduct, mProductId)
            } )
    }

}

/*
 * Shows the prices of two subscription products as the deprecated upgrade screen. It opens a Realm
 * and starts async lookups of two Product rows by id. Each row's change listener reruns
 * showContent, which formats both prices through StringHelper.getSubsPrice into three text views.
 * The bottom padding follows the activity's lesson-collapse LiveData, and the Realm is closed when
 * the view is destroyed.
 */
package com.pridelio.academygo.flow.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.StringHelper
import com.pridelio.academygo.model.Product
import com.pridelio.academygo.view.font.FontTextView
import io.realm.Realm
import io.realm.RealmChangeListener

@Deprecated("Use UpgradeFragment instead")
class PurchaseFragment : Fragment() {

    private var mRealm: Realm? = null
    private var mSub2: Product? = null
    private var mSub3: Product? = null

    /**
     * Assumes the host is a MainActivity; with another non-null host type the casts below throw.
     * This sets the title, checks the fourth bottom-bar item and hides the back arrow.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.v3_fragment_purchase, null)

        // bottom bar
        (activity as MainActivity?)?.setTitle(R.string.upgrade)
        (activity as MainActivity?)?.getBottomBar()?.menu?.getItem(3)?.isChecked = true
        // always show hamburger menu
        (activity as MainActivity?)?.showBackArrow(false)

        //observe products
        mRealm = Realm.getDefaultInstance()
        mSub2 = mRealm?.where(Product::class.java)?.equalTo("id", "academy_membership_29_monthly")?.findFirstAsync()
        // Skips invalid objects, such as a missing row, and otherwise refreshes all three texts
        // whenever either product changes.
        mSub2?.addChangeListener(RealmChangeListener<Product> {
            if (!it.isValid)
                return@RealmChangeListener
            showContent()
        })
        mSub3 = mRealm?.where(Product::class.java)?.equalTo("id", "academy_membership_15_monthly")?.findFirstAsync()
        mSub3?.addChangeListener(RealmChangeListener<Product> {
            if (!it.isValid)
                return@RealmChangeListener
            showContent()
        })
        showContent()

        rootView.findViewById<FontTextView>(R.id.subMore).setOnClickListener {
        }
        rootView.findViewById<FontTextView>(R.id.subLess).setOnClickListener {
        }

        addLessonCollapseObserver(rootView) // change padding when lessons are shown or hidden

        return rootView
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view. It sets the bottom
     * padding to 72dp when the value is true and to 0 for false or null.
     */
    private fun addLessonCollapseObserver(view: View) {
        (activity as MainActivity?)?.getLessonCollapseLiveData()?.observe(viewLifecycleOwner, Observer {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, DisplayHelper.dpToPx(activity, if (it == true) 72 else 0))
        })
    }

    /**
     * Each product is passed with its own id, and the content string takes the mSub3 price before
     * the mSub2 price.
     */
    private fun showContent() {
        val sub2Price = StringHelper.getSubsPrice(mSub2, "academy_membership_29_monthly")
        val sub3Price = StringHelper.getSubsPrice(mSub3, "academy_membership_15_monthly")

        view?.findViewById<FontTextView>(R.id.content)?.text = getString(R.string.both_subscriptions_will_give, sub3Price, sub2Price)
        view?.findViewById<FontTextView>(R.id.subMore)?.text = getString(R.string.subscribe_for, sub2Price)
        view?.findViewById<FontTextView>(R.id.subLess)?.text = getString(R.string.subscribe_for, sub3Price)
    }

    override fun onDestroyView() {
        if (mRealm?.isClosed == false)
            mRealm?.close()
        super.onDestroyView()
    }

}

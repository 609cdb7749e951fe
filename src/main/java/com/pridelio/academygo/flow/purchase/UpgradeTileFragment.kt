/*
 * Fills one plan tile. The product id passed through the arguments bundle picks the title, the
 * subtitle and the icon set for the advantage rows, and the price comes from a Realm Product with
 * that id. The tile is drawn once right away and again whenever the async Realm query delivers a
 * valid product. showContent guards against drawing into a fragment that is no longer attached.
 * After its first layout the tile reports its height to MainActivity.
 */
package com.pridelio.academygo.flow.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.helper.StringHelper
import com.pridelio.academygo.model.Product
import com.pridelio.academygo.view.font.FontTextView

import io.realm.Realm
import io.realm.RealmChangeListener

class UpgradeTileFragment : Fragment() {

    /**
     * Opened on every onCreateView, whether or not a product id was passed, and closed in
     * onDestroyView.
     */
    private var mRealm: Realm? = null
    private var mProductId: String? = null
    private var mProduct: Product? = null
    /**
     * Views for the seven advantage rows, which all get the same leading icon in showContent.
     */
    private val mAdvantageIds = arrayOf(R.id.adv2, R.id.adv3, R.id.adv4, R.id.adv5, R.id.adv6, R.id.adv7, R.id.adv8)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.v3_fragment_upgrade_tile, null)

        // Null when newInstance was called without an id; the Realm query is then skipped and
        // showContent falls to its last branch.
        mProductId = arguments?.getString(ARGUMENT_ID, null)

        mRealm = Realm.getDefaultInstance()
        if (mProductId != null) {
            // The query is async, so mProduct starts as an unloaded object and the immediate
            // showContent call below renders before the product data is in.
            mProduct = mRealm?.where(Product::class.java)?.equalTo("id", mProductId)?.findFirstAsync()
            mProduct?.addChangeListener (
                RealmChangeListener<Product> {
                    if (!it.isValid) {
                        return@RealmChangeListener
                    }
                    // Re-renders the whole tile, price included, each time the product changes in
                    // Realm.
                    showContent(view)
                } )
        }

        showContent(view)
        // Report the laid-out tile height to the host activity once
        view.findViewById<FrameLayout>(R.id.layout).addOnLayoutChangeListener(object: View.OnLayoutChangeListener {

            // The listener removes itself first, so only the first layout pass is reported. For
            // top 0 and bottom 480 the activity receives 480.
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v?.removeOnLayoutChangeListener(this)
                (getActivity() as? MainActivity)?.invalidateUpgradeFragment(bottom - top)
            }
        })

        return view
    }

    private fun showContent(view: View) {
        // The Realm listener can fire after the fragment has been detached, when getString would
        // fail for lack of a context.
        if (!isDetached && isAdded && context != null)
        {
            // Premium plan: check icons on every advantage row and a money icon on the money row.
            if (mProductId == "study_prep_v1")
            {
                view.findViewById<FontTextView>(R.id.title).text = getString(R.string.pridelio_premium)
                view.findViewById<FontTextView>(R.id.subtitle).text = getString(R.string.unlimited_subtitle)
                mAdvantageIds.forEach { view.findViewById<FontTextView>(it)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_check, 0, 0, 0) }
                view.findViewById<FontTextView>(R.id.money)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_money, 0, 0, 0)
            }
            else if (mProductId == "academy_membership_15_monthly")
            {
                // Standard plan: every advantage row and the money row get a close icon.
                view.findViewById<FontTextView>(R.id.title).text = getString(R.string.standard)
                view.findViewById<FontTextView>(R.id.subtitle).text = getString(R.string.standard_subtitle)
                mAdvantageIds.forEach { view.findViewById<FontTextView>(it)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_close, 0, 0, 0) }
                view.findViewById<FontTextView>(R.id.money)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_close, 0, 0, 0)
            }
            else
            {
                // Any other id, including null and academy_membership_29_monthly, is shown as the
                // unlimited plan with check icons.
                view.findViewById<FontTextView>(R.id.title).text = getString(R.string.unlimited)
                view.findViewById<FontTextView>(R.id.subtitle).text = getString(R.string.unlimited_subtitle)
                mAdvantageIds.forEach { view.findViewById<FontTextView>(it)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_check, 0, 0, 0) }
                view.findViewById<FontTextView>(R.id.money)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_upgrade_money, 0, 0, 0)
            }
            // Set in every branch, even while mProduct is still unloaded or null.
            view.findViewById<FontTextView>(R.id.price).text = StringHelper.getSubsPrice(mProduct, mProductId)
        }

    }

    override fun onDestroyView() {
        if (mRealm != null && !mRealm!!.isClosed)
        {
            mRealm?.close()
        }
        super.onDestroyView()
    }

    companion object {
        const val ARGUMENT_ID = "flow.purchase.UpgradeTileFragment.ARGUMENT_ID"

        /**
         * The id is stored only when it is non-null, so omitting it and passing null both give the
         * same empty bundle.
         */
        fun newInstance(id: String? = null): UpgradeTileFragment {
            val fragment = UpgradeTileFragment()
            val arguments = Bundle()
            id?.let { arguments.putString(ARGUMENT_ID, id) }
            fragment.arguments = arguments
            return fragment
        }
    }
}

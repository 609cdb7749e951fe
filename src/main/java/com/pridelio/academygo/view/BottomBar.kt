/*
 * A bottom navigation bar that, once inflated, handles its own tab selections and swaps the main
 * fragment of the hosting MainActivity. When a PracticingFragment is showing, a selection first
 * asks for confirmation and is rejected for now. Only on confirm is the practice time saved, and
 * the tab is then checked and handled in a posted runnable. Every handled tab collapses the lesson
 * fragment first and skips the replacement when a fragment of that type is already current.
 */
package com.pridelio.academygo.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.flow.lesson.CoursesFragment
import com.pridelio.academygo.flow.more.MoreFragment
import com.pridelio.academygo.fragment.library.ClinicalLibraryFragment
import com.pridelio.academygo.fragment.npq.NpqFragment
import com.pridelio.academygo.fragment.npq.PracticingFragment
import com.pridelio.academygo.helper.FragmentHelper

class BottomBar(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs),
        BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The bar listens to its own menu, so each tap goes through onNavigationItemSelected
        // below.
        setOnNavigationItemSelectedListener(this)
        // The item views exist only after inflation, so the padding is removed here.
        removePaddingFromNavigationItem()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val fragment = FragmentHelper.getCurrentFragment(activity)
        if (fragment is PracticingFragment) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.do_you_want_to_abort_practicing)
                    .setPositiveButton(R.string.abort
                    ) { dialog, which ->
                        fragment.saveTime()
                        // The check and the tab switch are queued on the view and run after the
                        // dialog click callback has returned.
                        post(Runnable {
                            // Returning false earlier left the old tab highlighted, so the chosen
                            // item is checked here by hand.
                            menu.findItem(menuItem.itemId).isChecked = true
                            onTabSelected(menuItem)
                        })
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            // Returning false keeps the previous tab highlighted while the dialog is open.
            return false
        }
        onTabSelected(menuItem)
        return true
    }

    internal fun onTabSelected(menuItem: MenuItem) {
        // A null activity passes this check; only a finishing one stops the switch.
        if (activity != null && activity!!.isFinishing) return

        activity?.collapseLessonFragment()
        when (menuItem.itemId) {
            R.id.tab_0 -> {
                if (FragmentHelper.getCurrentFragment(activity) !is CoursesFragment) {
                    FragmentHelper.replaceFragment(activity, CoursesFragment(),
                            R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
                }
            }
            R.id.tab_1 -> {
                if (FragmentHelper.getCurrentFragment(activity) !is ClinicalLibraryFragment) {
                    FragmentHelper.replaceFragment(activity, ClinicalLibraryFragment(),
                            R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
                }
            }
            R.id.tab_2 -> {
                if (FragmentHelper.getCurrentFragment(activity) !is NpqFragment) {
                    FragmentHelper.replaceFragment(activity, NpqFragment(),
                            R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
                }
            }
            // This tab shows no fragment of its own and starts the full-access purchase on every
            // selection.
            R.id.tab_3 -> activity?.purchaseFullAccess()
            R.id.tab_4 -> if (FragmentHelper.getCurrentFragment(activity) !is MoreFragment) {
                FragmentHelper.replaceFragment(activity, MoreFragment(),
                        R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }

    /**
     * Walks the chain of wrapped contexts until an Activity turns up and casts it to MainActivity,
     * or returns null if the chain ends without one.
     */
    private val activity: MainActivity?
        get() {
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context as MainActivity
                }
                context = context.baseContext
            }
            return null
        }

    fun removePaddingFromNavigationItem() {
        // The first child is taken as the menu view, and each of its children as one tab item.
        val menuView = getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val child = menuView.getChildAt(i) as BottomNavigationItemView
            val largeLabel = child.findViewById<View>(R.id.largeLabel)
            if (largeLabel is TextView) {
                largeLabel.setPadding(0, 0, 0, 0)
            }
        }
    }
}

/*
 * Shows a dialog where the user picks question categories and a question count, then passes the
 * choice to an OnStartListener. When the view is created it opens a Realm and starts an async
 * query for CategoryStat rows in three groups, sorted by group and then by name. When those
 * results first arrive, it loads copies of them into the multi-select field. Pressing Start splits
 * the selected entries by subtitle into three comma-separated id lists, reads the spinner value,
 * calls the listener and dismisses the dialog. The Realm opened in onCreateView is closed in
 * onDestroyView.
 */
package com.pridelio.academygo.flow.npq

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import com.pridelio.academygo.R
import com.pridelio.academygo.model.npq.CategoryStat
import com.pridelio.academygo.view.font.FontTextView
import com.pridelio.academygo.view.multiselectedittext.MultiSelectEditText
import com.pridelio.academygo.view.multiselectedittext.MultiSelectObject
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf

class NpqFreePlayDialog : DialogFragment() {

    /**
     * Opened in onCreateView and closed in onDestroyView, so copyFromRealm in the change listener
     * works only while the view exists.
     */
    private var mRealm: Realm? = null
    private var mStartListener: OnStartListener? = null
    private var mCategories: RealmResults<CategoryStat>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.v3_dialog_npq_free_play, null)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // for transparent background

        // categories
        mRealm = Realm.getDefaultInstance()
        // category groups: nursing, HESI, TEAS
        val groups = arrayOf(CategoryStat.GROUP_NURSING, CategoryStat.GROUP_HESI, CategoryStat.GROUP_TEAS)
        mCategories = mRealm?.where(CategoryStat::class.java)
            ?.oneOf("group", groups)
            ?.sort("group", Sort.ASCENDING, "name", Sort.ASCENDING)
            ?.findAllAsync()
        // The listener removes itself on its first call, so the field gets the initial load only
        // and later CategoryStat changes are not shown. copyFromRealm hands the field detached
        // objects that do not depend on the open Realm.
        mCategories?.addChangeListener(RealmChangeListener<RealmResults<CategoryStat>> { _ ->
            mCategories?.removeAllChangeListeners()
            if (mCategories?.isValid == true)
                // isValid == true also rules out a null mCategories, so the !! here does not
                // throw.
                rootView.findViewById<MultiSelectEditText>(R.id.categories).setRawData(mRealm?.copyFromRealm(mCategories!!))
        })

        // number of questions
        val number = rootView.findViewById<AppCompatSpinner>(R.id.number)
        // The spinner holds strings, so selectedItem is a String such as "15" and is passed on as
        // text.
        number.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf("5", "10", "15", "20", "25"))

        rootView.findViewById<FontTextView>(R.id.start).setOnClickListener {
            onStartClick()
        }

        return rootView
    }

    private fun onStartClick() {
        val view = view
        // If the view is gone or nothing is selected, numCategories is 0 and all three lists stay
        // empty strings.
        val selectedCategories = view?.findViewById<MultiSelectEditText>(R.id.categories)?.getSelectedObjects()
        val numCategories = selectedCategories?.size ?: 0
        var nursingCategories = ""
        var hesiCategories = ""
        var teasCategories = ""
        if (numCategories > 0) {
            // Entries are matched by subtitle against the TITLE_ constants, not the GROUP_
            // constants used in the query. An entry whose subtitle matches none of the three goes
            // into no list.
            nursingCategories = getCategoriesString(selectedCategories!!, CategoryStat.TITLE_NURSING)
            hesiCategories = getCategoriesString(selectedCategories, CategoryStat.TITLE_HESI)
            teasCategories = getCategoriesString(selectedCategories, CategoryStat.TITLE_TEAS)
        }
        // The default of 5 is used only when the view, the spinner or its selection is null.
        val number = view?.findViewById<AppCompatSpinner>(R.id.number)?.selectedItem ?: 5

        // If setOnStartListener was never called, the choice is dropped but the dialog still
        // closes.
        mStartListener?.onStart(nursingCategories, hesiCategories, teasCategories, number.toString())
        dialog?.dismiss()
    }

    /**
     * Joins toInt() of each matching entry's id with commas and no trailing comma. For example,
     * matches giving 3 and 7 produce "3,7", and no matches produce "".
     */
    private fun getCategoriesString(selectedCategories: List<MultiSelectObject>, title: String): String {
        val sb = StringBuilder()
        for (cat in selectedCategories.filter { it.subtitle == title }) {
            if (sb.isNotEmpty())
                sb.append(",")
            sb.append(cat.id.toInt())
        }
        return sb.toString()
    }

    override fun onResume() {
        super.onResume()
        val params = dialog?.window?.attributes
        if (params != null) {
            // Each resume stretches the dialog window to full width and sizes it to its content
            // height.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window!!.attributes = params
        }

        // Only a released back key while the category popup is open is consumed, and it just
        // closes the popup. Every other key or action returns false and gets default handling.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (view?.findViewById<MultiSelectEditText>(R.id.categories)?.isPopupShowing() == true) {
                        view?.findViewById<MultiSelectEditText>(R.id.categories)?.dismissPopup()
                        true
                    } else false
                } else false
            } else false
        }
    }

    override fun onDestroyView() {
        // Closes only a Realm that is still open, so repeated view teardown does not close it
        // twice.
        if (mRealm?.isClosed == false)
            mRealm?.close()
        super.onDestroyView()
    }

    fun setOnStartListener(listener: OnStartListener) {
        mStartListener = listener
    }

    interface OnStartListener {
        fun onStart(categoriesNursing: String, categoriesHesi: String, categoriesTeas: String, number: String)
    }
}

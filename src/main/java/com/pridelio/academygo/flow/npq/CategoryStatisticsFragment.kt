/*
 * Shows category statistics for one exam group, chosen by the MODE argument that newInstance
 * stores. onCreateView picks a title for the mode and builds a grid with the adapter's column
 * count. It also starts an asynchronous Realm query for that group, and a change listener pushes
 * each loaded or changed result set into the adapter. onDestroyView removes the listener so that
 * it does not outlive the view.
 */
package com.pridelio.academygo.flow.npq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.pridelio.academygo.R
import com.pridelio.academygo.extension.setPaddingBottom
import com.pridelio.academygo.fragment.core.BaseFragment
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.model.npq.CategoryStat

import io.realm.RealmChangeListener
import io.realm.RealmResults

import kotlinx.android.synthetic.main.fragment_list.view.*

class CategoryStatisticsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments mean nursing; an unknown mode also shows the nursing title, but the
        // query still filters by the given value.
        val mode = arguments?.getInt(MODE, MODE_NURSING)
        setAppBar(when (mode) {
            MODE_NURSING -> R.string.nursing_category_statistics
            MODE_NCLEX -> R.string.nclex_category_statistics
            MODE_HESI -> R.string.hesi_category_statistics
            MODE_TEAS -> R.string.teas_category_statistics
            else -> R.string.nursing_category_statistics
        }, true, 2)

        val view = inflater.inflate(R.layout.fragment_list, null)
        view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.windowBackgroundSecondary))
        val adapter = CategoryStatisticsAdapter(activity)
        view.recycler.layoutManager = StaggeredGridLayoutManager(adapter.spanCount, StaggeredGridLayoutManager.VERTICAL)
        // Lets cards scroll through the bottom padding rather than being clipped at it.
        view.recycler.clipToPadding = false
        view.recycler.setPaddingBottom(DisplayHelper.dpToPx(context, 2))
        view.recycler.adapter = adapter
        // findAllAsync returns at once with results that are not yet loaded, so the grid starts
        // empty until the listener fires; if realm() is null, nothing is shown.
        mCategories = realm()?.where(CategoryStat::class.java)?.equalTo("group", arguments?.getInt(MODE, MODE_NURSING) ?: MODE_NURSING)?.findAllAsync()
        mCategories?.addChangeListener(RealmChangeListener<RealmResults<CategoryStat>> { categories ->
            (view.recycler?.adapter as CategoryStatisticsAdapter?)?.refreshList(categories)
        })
        addLessonCollapseObserver(view, 0)
        return view
    }

    override fun onDestroyView() {
        // Released with the view: the next view adds a listener to its own results.
        mCategories?.removeAllChangeListeners()
        super.onDestroyView()
    }

    // Kept so onDestroyView can detach the listener from these results.
    private var mCategories: RealmResults<CategoryStat>? = null

    companion object {
        const val MODE_NURSING = 0
        const val MODE_NCLEX = 1
        const val MODE_HESI = 2
        const val MODE_TEAS = 3
        /**
         * Bundle key under which newInstance stores the mode.
         */
        const val MODE = "flow.npq.CategoryStatisticsFragment.MODE"
        fun newInstance(mode: Int): CategoryStatisticsFragment {
            val bundle = Bundle()
            bundle.putInt(MODE, mode)
            val fragment = CategoryStatisticsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

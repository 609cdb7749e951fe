/*
 * Shows category statistics as cards in a grid whose cards are sized from the screen width and the
 * column count. The fragment reads the public spanCount to build a grid with the same number of
 * columns, so the column-based margins in onBindViewHolder match the real layout. refreshList
 * swaps in a new list and redraws every card, and each bind fills in the texts and loads the icon
 * with Glide.
 */
package com.pridelio.academygo.flow.npq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.pridelio.academygo.R
import com.pridelio.academygo.extension.setPaddingEnd
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.model.npq.CategoryStat

import kotlinx.android.synthetic.main.item_npq_category.view.*

import java.util.ArrayList

class CategoryStatisticsAdapter(private val mActivity: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Two columns in portrait and three otherwise; a null activity throws here.
     */
    val spanCount = if (DisplayHelper.isOrientationPortrait(mActivity!!)) 2 else 3
    private val mList: MutableList<CategoryStat> = ArrayList()
    private val mItemHeight: Int

    init {
        // For example, with a screen width of 1080 px, two columns and dpToPx giving 72 for 24 dp,
        // the height is 540 - 72 = 468 px.
        mItemHeight = DisplayHelper.getScreenWidth() / spanCount - DisplayHelper.dpToPx(mActivity, (spanCount + 1) * 8)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_npq_category, null)
        return CategoryHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as CategoryHolder
        // The view was inflated without a parent, so it gets grid layout params on each bind.
        holder.itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight)
        // Outer edges get 8 dp and inner edges 4 dp, so two neighbouring cards add up to 8 dp
        // between them; with three columns, position 4 is in the middle column and not in the top
        // row, which gives margins of 4, 2, 4 and 6.
        params.setMargins(DisplayHelper.dpToPx(mActivity, if (position % spanCount == 0) 8 else 4),
                DisplayHelper.dpToPx(mActivity, if (position < spanCount) 8 else 2),
                DisplayHelper.dpToPx(mActivity, if (position % spanCount == spanCount - 1) 8 else 4),
                DisplayHelper.dpToPx(mActivity, 6))
        holder.itemView.content.layoutParams = params
        val stat = mList[position]

        holder.itemView.name.text = stat.name ?: ""
        holder.itemView.progress.progress = stat.percent
        // Each text falls back to empty when the activity is null.
        holder.itemView.percentage.text = mActivity?.getString(R.string.percent_correct, "${stat.percent}%") ?: ""
        holder.itemView.correct.text = mActivity?.getString(R.string.correct_, stat.correct) ?: ""
        holder.itemView.attempted.text = mActivity?.getString(R.string.attempted_, stat.attempted) ?: ""

        // Leave room for the icon only when there is one
        holder.itemView.name.setPaddingEnd(if (stat.iconUrl.isNullOrEmpty()) 0 else DisplayHelper.dpToPx(mActivity, 24))
        // A null URL is loaded as an empty string.
        Glide.with(mActivity!!)
                .load(stat.iconUrl ?: "")
                .into(holder.itemView.icon)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The whole list is replaced, so every visible card is rebound.
     */
    fun refreshList(list: List<CategoryStat>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    private inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

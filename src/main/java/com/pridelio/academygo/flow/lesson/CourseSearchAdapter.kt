/*
 * Turns a flat list of CourseSearch rows into a sectioned list of course headers, module headers
 * and lesson rows for a RecyclerView, and supplies sticky course headers to HeaderItemDecoration.
 * refreshList stores the full list and calls filter, which rebuilds mList from scratch. Every
 * position-based method then reads mList by type. Grouping compares each row only with the one
 * before it, so rows of one course and module must arrive next to each other.
 */
package com.pridelio.academygo.flow.lesson

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pridelio.academygo.R
import com.pridelio.academygo.model.lessons.CourseSearch
import com.pridelio.academygo.view.HeaderItemDecoration
import com.pridelio.academygo.view.font.FontTextView

class CourseSearchAdapter(internal val clickListener: (CourseSearch) -> Unit) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>(),
  HeaderItemDecoration.StickyHeaderInterface {
  /**
   * Unfiltered rows kept so each new keyword is matched against everything, not against the
   * previous result.
   */
  private val mFullList: MutableList<CourseSearch> = ArrayList()
  /**
   * Mixed entries: CourseHeader, ModuleHeader or CourseSearch; its order defines adapter
   * positions.
   */
  internal val mList: MutableList<Any> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layout = when (viewType) {
      VIEW_COURSE -> R.layout.item_course_search_course
      VIEW_MODULE -> R.layout.item_modules
      else -> R.layout.item_course_search_lesson
    }

    // Inflating with a null parent drops the layout's root params, which is why onBindViewHolder
    // sets them on every bind.
    val view = LayoutInflater.from(parent.context).inflate(layout, null)
    return when (viewType) {
      VIEW_COURSE -> CourseHolder(view)
      VIEW_MODULE -> ModuleHolder(view)
      else -> LessonHolder(view)
    }
  }

  /**
   * Each holder type casts its entry to the class that getItemViewType matched for the same
   * position.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    holder.itemView.layoutParams = FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )

    when (holder) {
      is CourseHolder -> holder.title?.text =
        Html.fromHtml((mList[position] as CourseHeader).title).toString()
      is ModuleHolder -> holder.title?.text =
        Html.fromHtml((mList[position] as ModuleHeader).title).toString()
      is LessonHolder -> holder.title?.text =
        Html.fromHtml((mList[position] as CourseSearch).lessonTitle).toString()
    }
  }

  override fun getItemCount(): Int {
    return mList.size
  }

  override fun getItemViewType(position: Int): Int {
    return when (mList[position]) {
      is CourseHeader -> VIEW_COURSE
      is ModuleHeader -> VIEW_MODULE
      else -> VIEW_LESSON
    }
  }

  private data class CourseHeader(val title: String)
  private data class ModuleHeader(val title: String)

  private inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var icon: ImageView? = null
    var title: FontTextView? = null

    init {
      icon = itemView.findViewById(androidx.media.R.id.icon)
      title = itemView.findViewById(androidx.media.R.id.title)
    }
  }

  private inner class ModuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: FontTextView? = null

    init {
      title = itemView.findViewById(androidx.media.R.id.title)
    }
  }

  internal inner class LessonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var root: FrameLayout? = null
    var title: FontTextView? = null

    init {
      root = itemView.findViewById(R.id.root)
      title = itemView.findViewById(androidx.media.R.id.title)

      // Only lesson rows use this holder, so the entry at the click-time position is a
      // CourseSearch. The position is read at click time so it follows any refilter since binding;
      // a tap before the refiltered list is laid out again has no position and is dropped.
      root?.setOnClickListener { view ->
        if (adapterPosition != RecyclerView.NO_POSITION)
          clickListener(mList[adapterPosition] as CourseSearch)
      }
    }
  }

  fun refreshList(lessons: List<CourseSearch>?) {
    // A null list is ignored and the current rows stay shown.
    if (lessons == null) return

    mFullList.clear()
    mFullList.addAll(lessons)

    filter()
  }

  /**
   * Walks back to the nearest CourseHeader and falls back to 0 if none is found. For mList [C, M,
   * L, L, C, M, L], item 3 gives 0 and item 6 gives 4.
   */
  override fun getHeaderPositionForItem(itemPosition: Int): Int {
    var headerPosition = 0
    var position = itemPosition
    do {
      if (this.isHeader(position)) {
        headerPosition = position
        break
      }
      position -= 1
    } while (position >= 0)
    return headerPosition
  }

  override fun bindHeaderData(header: View?, headerPosition: Int) {
    val title = header?.findViewById<FontTextView>(androidx.media.R.id.title)
    // The cast holds because isHeader accepts only CourseHeader, so header positions from
    // getHeaderPositionForItem point at one.
    title?.text =
      Html.fromHtml((mList[headerPosition] as CourseHeader).title).toString()
  }

  /**
   * Module headers scroll normally; only course headers stick.
   */
  override fun isHeader(itemPosition: Int): Boolean {
    return mList[itemPosition] is CourseHeader
  }

  override fun getHeaderLayout(headerPosition: Int): Int {
    return R.layout.item_course_search_course
  }

  /**
   * A null or empty keyword keeps every row. Otherwise a row stays if its lesson, module or course
   * title contains the keyword, ignoring case.
   */
  fun filter(keyword: String? = null) {
    mList.clear()

    val filteredList = if (keyword.isNullOrEmpty()) {
      mFullList
    } else {
      mFullList.filter { course: CourseSearch ->
        course.lessonTitle.contains(keyword, true) ||
            course.moduleTitle.contains(keyword, true) ||
            course.courseTitle.contains(keyword, true)
      }
    }

    // Headers come from the filtered rows, so a course shows only its matching modules. Course ids
    // A, A, B with module ids 1, 2, 3 give [C(A), M(1), L, M(2), L, C(B), M(3), L].
    filteredList.forEachIndexed { index, course ->
      if (index == 0 || course.courseId != filteredList[index - 1].courseId) {
        mList.add(CourseHeader(course.courseTitle))
        mList.add(ModuleHeader(course.moduleTitle))
      } else if (course.moduleId != filteredList[index - 1].moduleId) {
        mList.add(ModuleHeader(course.moduleTitle))
      }
      mList.add(course)
    }

    // All positions can shift, so the whole list is rebound.
    notifyDataSetChanged()
  }

  companion object {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    const val VIEW_COURSE = 0
    const val VIEW_MODULE = 1
    const val VIEW_LESSON = 2
  }
}

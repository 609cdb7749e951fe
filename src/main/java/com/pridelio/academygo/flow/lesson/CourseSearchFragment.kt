package com.pridelio.academygo.flow.lesson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.pridelio.academygo.R
import com.pridelio.academygo.fragment.core.BaseFragment
import com.pridelio.academygo.helper.DialogHelper
import com.pridelio.academygo.helper.FragmentHelper
import com.pridelio.academygo.helper.IoHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.model.lessons.CourseSearch
import com.pridelio.academygo.model.lessons.Lesson
import com.pridelio.academygo.view.HeaderItemDecoration
import com.pridelio.academygo.view.SearchBar

import io.realm.RealmResults
import io.realm.Sort

class CourseSearchFragment : BaseFragment(), SearchBar.SearchListener, BaseFragment.OnLoadListener {

  private var mLessons: List<CourseSearch>? = null
  private var mDialog: MaterialDialog? = null
  private var mSelectedItem: CourseSearch? = null
  // Held so its listener keeps updating the list while the view lives; removed with the view.
  private var mResults: RealmResults<CourseSearch>? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_course_search, null)
    setAppBar(R.string.courses, true, 0)
    setHasOptionsMenu(true)

    searchBar.show()
    searchBar.setSearchListener(this)

    // for search to search per letter
    searchBar.setSearchByLetter(true)

    setOnLoadListener(this)

    // Sorting by course title, then module and lesson order, keeps each course's rows consecutive.
    // The adapter's header building depends on that.
    realm()
        .where(CourseSearch::class.java)
        .sort(
            arrayOf("courseTitle", "moduleOrder", "lessonOrder"),
            arrayOf(Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING)
        )
        .findAllAsync()
        .also { mResults = it }
        .addChangeListener { realmResults ->
          if (!realmResults.isValid) return@addChangeListener

          // Copied out of Realm so the adapter holds plain objects rather than live results.
          mLessons = realm().copyFromRealm(realmResults)
          // Results arrive after onCreateView has set the adapter, so it is looked up on each
          // delivery.
          val adapter = view?.findViewById<RecyclerView>(R.id.recycler)?.adapter as?
          CourseSearchAdapter
          adapter?.refreshList(mLessons)
        }

    val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler)
    recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    val adapter = CourseSearchAdapter { onItemClick(it) }
    recyclerView?.adapter = adapter
    // The adapter also acts as the sticky-header source for the decoration.
    val decoration = HeaderItemDecoration(recyclerView!!, adapter)
    recyclerView?.addItemDecoration(decoration)

    addLessonCollapseObserver(view?.findViewById(R.id.recycler), 0)

    return view
  }

  private fun onItemClick(course: CourseSearch) {
    IoHelper.hideKeyboard(mama, searchBar)

    // Opens the lesson only when it is stored locally. Otherwise it syncs the whole course first.
    val isLessonExist = realm().where(Lesson::class.java).equalTo("id", course.lessonId).count() > 0
    if (isLessonExist) {
      val fragment = FragmentHelper.getCurrentFragment(mama, R.id.lesson_container)
          as OneLessonFragment?

      // check if the current fragment is in the same id which is clicked by the user,
      // if it is then call onOpenPressed, else, add new fragment
      if (fragment != null && fragment.lessonId == course.lessonId) {
        fragment.onOpenPressed()
      } else {
        FragmentHelper.addLessonFragment(mama, OneLessonFragment.newInstance(course.lessonId, false, false), 0, 0, 0, 0)
      }
    } else if (mSelectedItem == null && NetworkHelper.isOnline(mama, NetworkHelper.ALERT)) {
      // lesson not stored locally yet, sync its course first. Remembered so onLoadEnd can repeat
      // this click once, after the sync.
      mSelectedItem = course
      sync(11, course.courseId)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.fragment_courses, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_search) {
      searchBar.show()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Called on every letter typed, possibly after the view is gone, hence the guard.
   */
  override fun onSearchKeywordFilled(text: String?) {
    if (this@CourseSearchFragment.isDetached || view == null ||
        view?.isAttachedToWindow == false
    ) return

    val adapter = view?.findViewById<RecyclerView>(R.id.recycler)?.adapter as?
    CourseSearchAdapter

    if (text.isNullOrEmpty())
      adapter?.filter()
    else
      adapter?.filter(text)
  }

  override fun onSearchClosed() {
    // Closing the search bar leaves this screen.
    activity?.onBackPressed()
  }

  override fun onLoadStart(loaderId: Int) {
    if (this@CourseSearchFragment.isDetached || activity == null)
      return

    mDialog = DialogHelper.getProgressDialog(mama, R.string.getting_lesson)
    mDialog?.show()
  }

  /**
   * Dismisses the progress dialog only if it is still showing. Repeating the click then opens the
   * synced lesson. If the lesson is still missing, no other sync starts. The click is then forgotten.
   */
  override fun onLoadEnd(loaderId: Int) {
    if (this@CourseSearchFragment.isDetached || activity == null)
      return

    mDialog?.apply {
      if (isShowing)
        dismiss()
    }

    mSelectedItem?.let {
      onItemClick(it)
      mSelectedItem = null
    }
  }

  override fun onDestroyView() {
    mResults?.removeAllChangeListeners()
    super.onDestroyView()
  }
}

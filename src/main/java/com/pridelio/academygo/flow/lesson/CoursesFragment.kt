/*
 * Shows live courses as a tile grid fed by an async Realm query, and keeps a membership banner and
 * the options menu in step with the lesson subscription. onCreateView sets up swipe-to-refresh,
 * the adapter, the query's change listener and a sync posted to run after layout. It also
 * registers the fragment as an Observer of the host's subscription observable, which onDestroyView
 * removes before dropping the adapter. The companion's flags are shared by every instance until
 * reset() clears them, so the automatic sync runs at most once per reset, while a manual refresh
 * syncs whenever online.
 */
package com.pridelio.academygo.flow.lesson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridelio.academygo.R
import com.pridelio.academygo.adapter.lessons.CoursesTilesAdapter
import com.pridelio.academygo.fragment.core.BaseFragment
import com.pridelio.academygo.fragment.lessons.ModulesFragment
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.FragmentHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.model.SubscriptionObservable
import com.pridelio.academygo.model.lessons.Course
import com.pridelio.academygo.view.MembershipSectionView

import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort

import java.util.Observable
import java.util.Observer

class CoursesFragment : BaseFragment(), BaseFragment.OnLoadListener, Observer {
    companion object {
        /**
         * Set when a sync starts by either path; it stops the posted automatic sync in later views
         * until reset().
         */
        private var sIsSynced = false
        /**
         * Counts instances created since the last reset(); the first one passes SNACK to isOnline,
         * later ones pass NONE.
         */
        var sOnCreateCount = 0

        /**
         * Clears both shared flags so the next instance acts like the first: it may sync again and
         * shows a snackbar if offline.
         */
        fun reset() {
            sOnCreateCount = 0
            sIsSynced = false
        }
    }

    private var mCourses: RealmResults<Course>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counted in onCreate, so only a newly created instance raises the count.
        sOnCreateCount++
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_courses, null)

        setAppBar(R.string.courses, false, 0)
        mama.toolbarLayout.subtitle = null
        setHasOptionsMenu(true)
        setOnLoadListener(this@CoursesFragment)

        // set SwipeRefreshLayout
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent)
        swipeRefresh.setOnRefreshListener {
            // Manual refresh ignores sIsSynced and always syncs when online; when offline no load
            // will end the spinner, so the listener stops it itself.
            if (NetworkHelper.isOnline(activity, mama?.coordinatorLayout, NetworkHelper.SNACK)) {
                sIsSynced = true
                sync(10)
            } else {
                swipeRefresh.isRefreshing = false
            }
        }

        // set RecyclerView
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            // Starts with an empty list; tiles appear once the query's change listener delivers
            // results.
            adapter = CoursesTilesAdapter(activity, RealmList(), object : CoursesTilesAdapter.ActionListener {
                override fun onItemClick(courseId: Int) {
                    FragmentHelper.replaceFragment(mama,
                            ModulesFragment.newInstance(courseId),
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                }
            })
            // Two columns in portrait, four otherwise.
            layoutManager = StaggeredGridLayoutManager(
                    if (DisplayHelper.isOrientationPortrait(mama)) 2 else 4,
                    StaggeredGridLayoutManager.VERTICAL)
        }

        // Keeps only courses whose isLive is true, ordered by title; findAllAsync returns at once
        // and fills later, firing the listener below.
        mCourses = realm().where(Course::class.java)
                .equalTo("isLive", true)
                .sort("title", Sort.ASCENDING)
                .findAllAsync()
        mCourses?.addChangeListener { courses ->
            if (context == null || !courses.isValid || isDetached) {
                return@addChangeListener
            }
            // The adapter is null after onDestroyView, so a late update falls through here and
            // does nothing.
            view.findViewById<RecyclerView>(R.id.recycler)?.adapter?.let {
                if (it is CoursesTilesAdapter) {
                    it.refreshList(mCourses)
                }
            }
        }

        // For example, the first instance since reset() has a count of 1 and passes SNACK, while a
        // second has a count of 2 and stays silent when offline.
        view.post {
            if (!sIsSynced && NetworkHelper.isOnline(context, mama?.coordinatorLayout,
                            if (sOnCreateCount == 1) NetworkHelper.SNACK else NetworkHelper.NONE)) {
                sIsSynced = true
                sync(10)
            }
        }

        addLessonCollapseObserver(view.findViewById(R.id.recycler), 2)

        view.findViewById<MembershipSectionView>(R.id.membershipSection).setSection(MembershipSectionView.SECTION_CLASSES)
        // Shows the banner and hides the menu when not subscribed; a null host counts as not
        // subscribed.
        setMembershipViewVisibility(!(mama?.isLessonSubscribed ?: false), view)

        mama?.subscriptionObservable?.addObserver(this@CoursesFragment)

        return view
    }

    override fun onDestroyView() {
        mama?.subscriptionObservable?.deleteObserver(this@CoursesFragment)
        view?.findViewById<RecyclerView>(R.id.recycler)?.adapter = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_courses, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            FragmentHelper.replaceFragment(activity,
                    CourseSearchFragment(),
                    R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
        } else {
            return super.onOptionsItemSelected(item)
        }
        // Returns true only for the search action, which this method handled.
        return true
    }

    override fun onLoadStart(loaderId: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.let { it.isRefreshing = true }
    }

    override fun onLoadEnd(loaderId: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.let { it.isRefreshing = false }
    }

    override fun update(observable: Observable?, data: Any?) {
        // Anything other than a SubscriptionObservable counts as unsubscribed, so the banner is
        // shown.
        val isSubscribed = (observable as? SubscriptionObservable)?.lessonsSubscribed ?: false
        setMembershipViewVisibility(!isSubscribed)
    }

    /**
     * rootView lets onCreateView pass its new view before the fragment's view is available; with a
     * null root only the menu visibility changes.
     */
    private fun setMembershipViewVisibility(visible: Boolean, rootView: View? = null) {
        val root = rootView ?: view
        if (visible) {
            setMenuVisibility(false)
            root?.findViewById<MembershipSectionView>(R.id.membershipSection)?.visibility = View.VISIBLE
        } else  {
            setMenuVisibility(true)
            root?.findViewById<MembershipSectionView>(R.id.membershipSection)?.visibility = View.GONE
        }
    }
}

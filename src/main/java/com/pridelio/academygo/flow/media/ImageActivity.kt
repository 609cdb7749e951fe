/*
 * Shows a full-screen image opened with a shared-element transition, plus its title, categories,
 * description and reference taken from Realm. The picture is loaded at once from the URL extra via
 * Glide. The Image record is queried asynchronously by the id extra, and its change listener runs
 * when the query completes, removes itself and fills the text views. On back, the photo view is
 * resized to screen width times the factor extra and centred, and the normal back handling runs on
 * the next layout pass. The Realm opened in onCreate is closed in onDestroy.
 */
package com.pridelio.academygo.flow.media

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import com.bumptech.glide.Glide
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.core.DayNightActivity
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.model.library.Image
import com.pridelio.academygo.view.PhotoView
import com.pridelio.academygo.view.font.FontTextView
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener

class ImageActivity : DayNightActivity() {

    // realm
    private var mRealm: Realm? = null
    private var mImage: Image? = null

    companion object {

        const val EXTRA_URL = "flow.media.ImageActivity.EXTRA_URL"
        const val EXTRA_ID = "flow.media.ImageActivity.EXTRA_ID"
        const val EXTRA_TRANSITION_NAME = "flow.media.ImageActivity.EXTRA_TRANSITION_NAME"
        const val EXTRA_FACTOR = "flow.media.ImageActivity.EXTRA_FACTOR"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // layout
        setContentView(R.layout.v3_activity_image)

        // realm
        mRealm = Realm.getDefaultInstance()
        // A missing id extra defaults to 0; findFirstAsync returns an object right away that only
        // holds data once the query finishes.
        mImage = mRealm?.where(Image::class.java)?.equalTo("id", intent?.getIntExtra(EXTRA_ID, 0))?.findFirstAsync()
        mImage?.addChangeListener(object : RealmObjectChangeListener<Image> {

            override fun onChange(element: Image, changeSet: ObjectChangeSet?) {
                // remove this change listener
                mImage?.removeChangeListener(this)

                setUpUi(element)
            }
        })

        // back
        findViewById<AppCompatImageButton>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        setUpImage()
    }

    private fun setUpImage() {
        findViewById<PhotoView>(R.id.image).transitionName = intent?.getStringExtra(EXTRA_TRANSITION_NAME)?: ""

        Glide.with(this).load(intent?.getStringExtra(EXTRA_URL)?: "").into(findViewById<PhotoView>(R.id.image))
    }

    override fun onBackPressed() {
        // set vertical position
        findViewById<PhotoView>(R.id.image)?.apply {
            // The height keeps the image's aspect: a screen 1080 px wide with factor 0.75 gives
            // 810 px; with no factor extra, 1f makes it square.
            layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (DisplayHelper.getScreenWidth() * (intent?.getFloatExtra(EXTRA_FACTOR, 1f) ?: 1f)).toInt()).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }

        // Posting defers the real back handling until the new layout params have been applied, so
        // the exit transition starts from the resized view.
        findViewById<PhotoView>(R.id.image)?.post(object : Runnable {

            override fun run() {
                // super@ImageActivity calls DayNightActivity's version rather than this override,
                // which would otherwise recurse.
                super@ImageActivity.onBackPressed()
            }
        })

    }

    private fun setUpUi(image: Image) {
        findViewById<FontTextView>(R.id.toolbarTitle)?.apply {
            text = image.title
        }

        findViewById<FontTextView>(R.id.toolbarSubtitle)?.apply {
            text = image.getCategoriesString()
        }

        // description
        val description = Html.fromHtml(image.description).toString().trim()

        findViewById<FontTextView>(R.id.description)?.visibility = if (description.isEmpty()) View.GONE else View.VISIBLE
        findViewById<FontTextView>(R.id.description)?.text = description

        val reference = Html.fromHtml(image.reference).toString().trim()

        findViewById<FontTextView>(R.id.reference)?.visibility = if (reference.isEmpty()) View.GONE else View.VISIBLE
        findViewById<FontTextView>(R.id.reference)?.text = reference

        // line
        findViewById<View>(R.id.line)?.visibility = if (findViewById<FontTextView>(R.id.description)?.visibility == View.GONE || findViewById<FontTextView>(R.id.reference)?.visibility == View.GONE) View.GONE else View.VISIBLE

        // bottom layout
        findViewById<LinearLayout>(R.id.bottomLayout)?.visibility = if (findViewById<FontTextView>(R.id.description)?.visibility == View.GONE && findViewById<FontTextView>(R.id.reference)?.visibility == View.GONE) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        // The isClosed check avoids closing twice, and a null mRealm skips the close.
        if (mRealm?.isClosed == false) mRealm?.close()

        super.onDestroy()
    }
}

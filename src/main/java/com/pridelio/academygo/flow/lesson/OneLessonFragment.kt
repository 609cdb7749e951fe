/*
 * Runs one lesson inside MainActivity's lesson panel, with the video played through ExoPlayer and
 * the lesson's tabs in a ViewPager. onCreateView copies the lesson out of Realm, decides whether
 * the daily free-time limit applies through the shared LessonFragment.sTimeHandler and starts
 * GetVimeoLoader to resolve the video URL, which onLoadFinished hands to loadVideo. The player
 * state feeds a media notification whose buttons broadcast back to playerReceiver. The panel's
 * size follows MainActivity's collapse LiveData, and showCollapsed writes the state back into the
 * arguments so the header toggle and recreation both read it. onStart and onStop start and stop
 * the time handler; onDestroyView releases the receivers, player, listener and Realm.
 */
package com.pridelio.academygo.flow.lesson

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.tabs.TabLayout
import com.pridelio.academygo.R
import com.pridelio.academygo.activity.MainActivity
import com.pridelio.academygo.activity.VideoActivity
import com.pridelio.academygo.adapter.lessons.LessonTabAdapter
import com.pridelio.academygo.fragment.lessons.LessonFragment
import com.pridelio.academygo.helper.DialogHelper
import com.pridelio.academygo.helper.DisplayHelper
import com.pridelio.academygo.helper.FragmentHelper
import com.pridelio.academygo.helper.MediaPlayerHelper
import com.pridelio.academygo.helper.NetworkHelper
import com.pridelio.academygo.helper.NotificationHelper
import com.pridelio.academygo.loader.GetVimeoLoader
import com.pridelio.academygo.model.library.Audio
import com.pridelio.academygo.model.lessons.Course
import com.pridelio.academygo.model.lessons.Lesson
import com.pridelio.academygo.model.lessons.TimeCounter
import com.pridelio.academygo.model.lessons.VimeoVideo
import com.pridelio.academygo.service.PlayerService
import com.pridelio.academygo.view.ExoPlayerView
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmObject

/**
 * The lesson panel in R.id.lesson_container: a header with the title and the free time left, the
 * lesson's video (inline, or full size in VideoActivity) and its tabs. The panel is collapsed to its
 * header while MainActivity's lesson-collapse live data is true; a tap on the header toggles it.
 * Users without a lesson subscription spend their daily free time while the panel is started.
 */
class OneLessonFragment : Fragment(), ExoPlayerView.FullSizeListener, LoaderManager.LoaderCallbacks<Any> {

    companion object {
        private const val ARGUMENT_LESSON_ID = "com.pridelio.academygo.flow.lesson.OneLessonFragment.ARGUMENT_LESSON_ID"
        private const val ARGUMENT_COLLAPSED = "com.pridelio.academygo.flow.lesson.OneLessonFragment.ARGUMENT_COLLAPSED"
        private const val ARGUMENT_PLAY = "com.pridelio.academygo.flow.lesson.OneLessonFragment.ARGUMENT_PLAY"
        /**
         * ACTION_PLAY and LessonFragment.ACTION_PAUSE are the two actions playerReceiver listens
         * for and the notification buttons send.
         */
        private const val ACTION_PLAY = "com.pridelio.academygo.fragment.lessons.LessonFragment.ACTION_PLAY"

        /** collapsed opens the panel as its header only; play starts the video once it is loaded. */
        fun newInstance(lessonId: Int, collapsed: Boolean, play: Boolean) = OneLessonFragment().apply {
            // Set on the field at once for callers holding the new instance; onCreate reads it
            // again from the arguments, which survive recreation.
            this.lessonId = lessonId
            arguments = Bundle().apply {
                putInt(ARGUMENT_LESSON_ID, lessonId)
                putBoolean(ARGUMENT_COLLAPSED, collapsed)
                putBoolean(ARGUMENT_PLAY, play)
            }
        }
    }

    @JvmField
    var lessonId = 0

    private var realm: Realm? = null
    /**
     * An unmanaged copy, so it stays readable after the Realm is closed, for instance in the
     * notification or in onVideoSizeChanged.
     */
    private lateinit var lesson: Lesson
    private var course: Course? = null
    private var player: SimpleExoPlayer? = null
    private var playerView: ExoPlayerView? = null
    private var playerContainer: View? = null
    private var content: View? = null
    private var vimeoVideo: VimeoVideo? = null
    /**
     * Kept across view recreation and saved state; loadVideo seeks to it.
     */
    private var videoPosition = 0L
    /**
     * Set in onPause or restored from saved state; decides whether a restored video plays on.
     */
    private var wasPlayingWhenDestroyed = false
    /**
     * Whether notification 9 has been posted yet; a paused player only updates a notification that
     * already exists.
     */
    private var notified = false
    /** The handler this panel started, so every start is matched by a stop. */
    private var timeHandler: TimeHandler? = null
    private var dialog: MaterialDialog? = null
    private var counterForFirstOpen: TimeCounter? = null
    /**
     * Both are kept so the listener can remove itself and onDestroyView can remove it if the query
     * never delivered.
     */
    private var firstOpenListener: RealmChangeListener<RealmModel>? = null
    /**
     * The one-shot receiver waiting for PlayerService to report it is prepared, or null when none
     * waits.
     */
    private var audioReceiver: BroadcastReceiver? = null

    /**
     * The host cast to MainActivity; null once the fragment is detached.
     */
    private val mama get() = activity as MainActivity?

    private val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than ACTION_PLAY pauses; only ACTION_PAUSE is registered besides
            // it.
            if (intent.action == ACTION_PLAY) playerView?.play() else playerView?.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lessonId = requireArguments().getInt(ARGUMENT_LESSON_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lesson, container, false)
        // The panel needs MainActivity as host; any other host throws here.
        val mama = mama!!
        // Opened once per view and closed in onDestroyView; playAudio and checkFirstOpenToday
        // query through it.
        val realm = Realm.getDefaultInstance().also { realm = it }
        // The lesson must be stored: a missing id throws here.
        lesson = realm.copyFromRealm(realm.where(Lesson::class.java).equalTo("id", lessonId).findFirst()!!)
        // A missing course only leaves the notification's course line empty.
        course = realm.where(Course::class.java).equalTo("id", lesson.courseId).findFirst()?.let { realm.copyFromRealm(it) }

        view.findViewById<TextView>(R.id.title).text = Html.fromHtml(lesson.title)
        view.findViewById<View>(R.id.lesson_header).setOnClickListener {
            // The toggle reads the argument that showCollapsed keeps in step with the activity's
            // state.
            if (requireArguments().getBoolean(ARGUMENT_COLLAPSED)) onOpenPressed() else mama.collapseLessonFragment()
        }
        content = view.findViewById(R.id.content)

        // Checked on each view creation, so a user who subscribed meanwhile is no longer counted.
        // VideoActivity reads the same handler, so the limit holds in full size too.
        LessonFragment.sTimeHandler = if (mama.isLessonSubscribed) null else TimeHandler.getInstance()
        timeHandler = LessonFragment.sTimeHandler

        playerView = view.findViewById(R.id.player)
        playerContainer = view.findViewById(R.id.video_container)
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getLong("videoPosition")
            vimeoVideo = savedInstanceState.getSerializable("vimeoVideo") as VimeoVideo?
            wasPlayingWhenDestroyed = savedInstanceState.getBoolean("wasPlayingWhenDestroyed")
        }
        // Lessons without video get no player and no loader.
        if (lesson.hasVideo()) initPlayer(mama)

        val tabs = view.findViewById<TabLayout>(R.id.lesson_tabs)
        val pager = view.findViewById<ViewPager>(R.id.lesson_pager)
        // Keeps two pages on each side alive, so switching between nearby tabs does not rebuild
        // them.
        pager.offscreenPageLimit = 2
        if (lesson.tabs.isEmpty()) {
            view.findViewById<View>(R.id.tab_bar_sheet).visibility = View.GONE
        } else {
            pager.adapter = LessonTabAdapter(mama, lesson, childFragmentManager)
            tabs.setupWithViewPager(pager)
        }

        val filter = IntentFilter(ACTION_PLAY)
        filter.addAction(LessonFragment.ACTION_PAUSE)
        register(playerReceiver, filter)

        if (timeHandler != null) {
            showTimeLeftInfo(view.findViewById(R.id.time_left))
            // Only on a fresh panel, so rotating the screen does not repeat the daily check.
            if (savedInstanceState == null) checkFirstOpenToday()
        }

        // The panel follows the activity's collapse state; it opens in the state it was given.
        if (requireArguments().getBoolean(ARGUMENT_COLLAPSED)) view.post { mama.collapseLessonFragment() }
        // LiveData delivers the current value as soon as the view is started and drops the
        // observer with the view.
        mama.lessonCollapseLiveData.observe(viewLifecycleOwner) { showCollapsed(view, it == true) }
        return view
    }

    private fun initPlayer(mama: MainActivity) {
        val playerView = playerView!!
        playerContainer!!.visibility = View.VISIBLE
        // About 16:9 of the width in portrait, a third of the height in landscape.
        playerContainer!!.layoutParams.height = (if (DisplayHelper.isOrientationPortrait(mama))
            DisplayHelper.getScreenWidth() * 0.56 else DisplayHelper.getScreenHeight() / 3.0).toInt()

        // Kept in the field so onDestroyView can save its position and release it.
        val player = ExoPlayerFactory.newSimpleInstance(mama).also { player = it }
        playerView.setPlayer(player)
        playerView.setFullSizeListener(this)
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                refreshNotification(playWhenReady, playbackState)
                playerView.setPlaybackState(playbackState)
            }
        })

        val loaderManager = LoaderManager.getInstance(this)
        // initLoader reattaches this fragment's callbacks to a loader with the same id that
        // survived recreation.
        loaderManager.initLoader(1015, null, this)
        if (vimeoVideo != null) {
            // A URL restored from saved state skips the network request and resumes only if the
            // video was playing.
            loadVideo(wasPlayingWhenDestroyed)
        } else if (NetworkHelper.isOnline(mama, NetworkHelper.TOAST)) {
            playerView.setPlaybackState(Player.STATE_BUFFERING)
            // The loader does not start by itself.
            loaderManager.restartLoader(1015, null, this).forceLoad()
        }
    }

    /** Prepares the resolved video at the kept position; plays only when withPlay is true. */
    private fun loadVideo(withPlay: Boolean) {
        val context = requireContext()
        val source = ExtractorMediaSource.Factory(DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "com.pridelio.academygo")))
                .createMediaSource(Uri.parse(vimeoVideo!!.video))
        player?.prepare(source)
        // Seeking after prepare restores the kept position; a new video starts at 0.
        player?.seekTo(videoPosition)
        if (withPlay) player?.playWhenReady = true
    }

    /** Expands the panel when it shows this lesson collapsed. */
    fun onOpenPressed() {
        mama?.expandLessonFragment()
    }

    /**
     * Plays a study tool's audio in PlayerService, starting the service first when it is not running.
     * The video pauses.
     */
    fun playAudio(url: String) {
        val mama = mama ?: return
        // Returns silently while detached, when the URL matches no stored Audio, or when offline.
        val audio = realm?.where(Audio::class.java)?.equalTo("url", url)?.findFirst() ?: return
        if (!NetworkHelper.isOnline(mama, NetworkHelper.ALERT)) return
        val copy = realm!!.copyFromRealm(audio)
        playerView?.pause()
        MediaPlayerHelper.sStack = ArrayList()
        MediaPlayerHelper.sStackFull = arrayListOf(copy.id)
        // A running service takes the audio at once; otherwise the service is started and the
        // audio waits for its prepared broadcast.
        if (PlayerService.isRunning()) {
            PlayerService.getInstance().mediaPlayerHelper.start(copy)
            return
        }
        // Drops any earlier waiting receiver, so at most one start is pending.
        unregisterAudioReceiver()
        audioReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregisters on the first broadcast, so the audio starts only once; the null
                // checks cover a service that has already gone.
                unregisterAudioReceiver()
                PlayerService.getInstance()?.mediaPlayerHelper?.start(copy)
            }
        }
        register(audioReceiver!!, IntentFilter(PlayerService.ACTION_PREPARED))
        mama.startService(Intent(mama, PlayerService::class.java))
    }

    private fun unregisterAudioReceiver() {
        audioReceiver?.let { activity?.unregisterReceiver(it) }
        audioReceiver = null
    }

    private fun showCollapsed(view: View, collapsed: Boolean) {
        // Written back so the header toggle and a recreated panel see the current state.
        requireArguments().putBoolean(ARGUMENT_COLLAPSED, collapsed)
        if (collapsed) playerView?.pause()
        content?.visibility = if (collapsed) View.GONE else View.VISIBLE
        // WRAP_CONTENT with the content gone leaves only the header showing.
        view.layoutParams?.height = if (collapsed) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        view.requestLayout()
    }

    private fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        // From API 33 the flag marks the receiver as not exported; the notification's intents name
        // this package, so they still arrive.
        if (Build.VERSION.SDK_INT >= 33) requireActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else requireActivity().registerReceiver(receiver, filter)
    }

    /** Once a day: the first lesson opened tells an unsubscribed user how many minutes are left. */
    private fun checkFirstOpenToday() {
        // findFirstAsync returns at once; the listener runs when the query has loaded.
        val counterForFirstOpen = realm!!.where(TimeCounter::class.java)
                .equalTo("id", TimeCounter.getTodayId()).findFirstAsync()
        this.counterForFirstOpen = counterForFirstOpen
        val listener = RealmChangeListener<RealmModel> { element ->
            val counter = element as TimeCounter
            // The flag is saved in a transaction, so the dialog appears only for the first lesson
            // opened on a given day.
            if (RealmObject.isManaged(counter) && !counter.hasLessonOpened()) {
                realm!!.beginTransaction()
                counter.setLessonOpened(true)
                realm!!.commitTransaction()
                // Whole minutes by integer division: 150 seconds left shows 2.
                DialogHelper.showDialogWithActionButtons(requireContext(), true, null,
                        getString(R.string.you_have_x_mins_left, counter.serverTimeLeft / 60),
                        getString(R.string.upgrade_now), getString(R.string.no_thanks), null,
                        object : DialogHelper.OnActionListener() {
                            override fun onPositive(data: Any?) {
                                mama?.purchaseFullAccess()
                            }
                        })
            }
            // Only this listener: TimeHandler listens to the same row.
            counterForFirstOpen.removeChangeListener(firstOpenListener!!)
        }
        firstOpenListener = listener
        counterForFirstOpen.addChangeListener(listener)
    }

    /**
     * Shows the free time left ("mm:ss"). At zero the video pauses and a dialog that cannot be
     * cancelled offers a subscription or closes the lesson; it goes when time is positive again.
     */
    private fun showTimeLeftInfo(timeLeft: TextView) {
        timeLeft.visibility = View.VISIBLE
        timeHandler!!.timeLeft.observe(viewLifecycleOwner) { value ->
            val secondsLeft = maxOf(value ?: return@observe, 0)
            // The isShowing check keeps repeated zero values from stacking dialogs.
            if (secondsLeft == 0 && dialog?.isShowing != true) {
                playerView?.pause()
                dialog = DialogHelper.showDialogWithActionButtons(requireActivity(), false,
                        R.string.free_time_expired, R.string.free_time_expired_descr,
                        R.string.subscribe, R.string.close, object : DialogHelper.OnActionListener() {
                    override fun onPositive(data: Any?) {
                        mama?.purchaseFullAccess()
                    }

                    override fun onNegative(data: Any?) {
                        // Removing the panel also fires MainActivity's view-destroyed callback,
                        // which resets the collapse state.
                        mama?.let { FragmentHelper.removeFragmentById(it, R.id.lesson_container) }
                    }
                })
            } else if (secondsLeft > 0 && dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            // 125 seconds shows as "02:05".
            timeLeft.text = getString(R.string.time_left_today_, "%02d:%02d".format(secondsLeft / 60, secondsLeft % 60))
        }
    }

    override fun onStart() {
        super.onStart()
        timeHandler?.start()
    }

    override fun onStop() {
        // Stopped before super.onStop, pairing each start in onStart with one stop.
        timeHandler?.stop()
        super.onStop()
    }

    override fun onPause() {
        // Recorded here so saved state and a later loadVideo know whether to resume.
        wasPlayingWhenDestroyed = playerView?.isPlaying == true
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Without a player no position is saved, and a restored getLong returns 0.
        player?.let { outState.putLong("videoPosition", it.currentPosition) }
        outState.putBoolean("wasPlayingWhenDestroyed", wasPlayingWhenDestroyed)
        vimeoVideo?.let { outState.putSerializable("vimeoVideo", it) }
        super.onSaveInstanceState(outState)
    }

    /**
     * Releases in order: receivers, dialog, the count listener, then the player after keeping its
     * position, notification 9, and last the Realm its queries use.
     */
    override fun onDestroyView() {
        activity?.unregisterReceiver(playerReceiver)
        unregisterAudioReceiver()
        if (dialog?.isShowing == true) dialog?.dismiss()
        firstOpenListener?.let { counterForFirstOpen?.removeChangeListener(it) }
        player?.let { videoPosition = it.currentPosition; it.release() }
        player = null
        context?.let { NotificationManagerCompat.from(it).cancel(9) }
        realm?.close()
        realm = null
        super.onDestroyView()
    }

    /** Full size: VideoActivity plays on from here and returns its position (request code 4). */
    override fun onVideoSizeChanged(fullSize: Boolean) {
        val video = vimeoVideo?.video ?: return
        // Returns when the video URL is not resolved yet or when leaving full size.
        if (!fullSize) return
        val intent = Intent(requireContext(), VideoActivity::class.java)
                .putExtra(VideoActivity.EXTRA_URL, video)
                .putExtra(VideoActivity.EXTRA_POSITION, player?.currentPosition ?: 0L)
                .putExtra(VideoActivity.EXTRA_LESSON_ID, lesson.id)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 4)
        // Zero transitions make the switch to full size appear without animation.
        requireActivity().overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4) onVideoResult(data)
    }

    /** Seeks to the position VideoActivity reached; only "end" = false plays on. */
    fun onVideoResult(data: Intent?) {
        // Without a videoPosition extra nothing is sought or played.
        if (data != null && data.hasExtra("videoPosition")) {
            player?.seekTo(data.getLongExtra("videoPosition", 0))
            // A missing "end" extra counts as true, so only an explicit false plays on.
            if (!data.getBooleanExtra("end", true)) playerView?.play()
        }
        // Runs in every case, with or without a returned position.
        playerView?.setState(0)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> = GetVimeoLoader(requireContext(), lesson.videoId)

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        if (!isAdded || view == null) return
        // Destroyed once used, so a later initLoader with id 1015 does not deliver the same result
        // again.
        LoaderManager.getInstance(this).destroyLoader(loader.id)
        playerView?.setPlaybackState(0)
        // Anything other than a VimeoVideo with a URL counts as no video, and the player area is
        // hidden.
        vimeoVideo = (data as? VimeoVideo)?.takeIf { it.video != null }
        if (vimeoVideo == null) playerContainer?.visibility = View.GONE
        else loadVideo(requireArguments().getBoolean(ARGUMENT_PLAY))
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }

    /** The media notification (id 9) with play/pause buttons that reach playerReceiver. */
    private fun refreshNotification(playWhenReady: Boolean, state: Int) {
        val context = context ?: return
        val manager = NotificationManagerCompat.from(context)
        // An ended video removes the notification.
        if (state == Player.STATE_ENDED) {
            manager.cancel(9)
            return
        }
        val playing = playWhenReady && state == Player.STATE_READY
        val buffering = playWhenReady && state == Player.STATE_BUFFERING
        // A player that is neither playing nor buffering posts nothing, unless it is paused and a
        // notification already exists, which is then updated to show the play button.
        if (!playing && !buffering && (playWhenReady || !notified)) return

        val views = RemoteViews(context.packageName, R.layout.notification_video_small)
        views.setTextViewText(R.id.title, Html.fromHtml(lesson.title))
        views.setTextViewText(R.id.course, course?.title?.let { Html.fromHtml(it) })
        views.setViewVisibility(R.id.play, if (playWhenReady) View.INVISIBLE else View.VISIBLE)
        views.setViewVisibility(R.id.pause, if (playing) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.progress, if (buffering) View.VISIBLE else View.INVISIBLE)
        views.setOnClickPendingIntent(R.id.play, pendingIntent(ACTION_PLAY))
        views.setOnClickPendingIntent(R.id.pause, pendingIntent(LessonFragment.ACTION_PAUSE))
        manager.notify(9, NotificationHelper.createVideoNotification(context)
                .setCustomContentView(views).setOngoing(playWhenReady).build())
        notified = true
    }

    /**
     * Both buttons use request code 0 but different actions, so they are distinct PendingIntents;
     * FLAG_CANCEL_CURRENT replaces an earlier one.
     */
    private fun pendingIntent(action: String) = PendingIntent.getBroadcast(requireContext(), 0,
            Intent(action).setPackage(requireContext().packageName),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

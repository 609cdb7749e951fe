package com.pridelio.academygo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.google.android.exoplayer2.SimpleExoPlayer

class VideoProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    private var update: Runnable? = null

    /**
     * Reposts itself every 1000 ms to copy duration and position into max and progress; a new
     * call replaces the running loop, and a null player stops it.
     */
    fun setPlayer(player: SimpleExoPlayer?) {
        removeCallbacks(update)
        player?.let {
            max = it.duration.toInt()
            progress = it.currentPosition.toInt()
            update = Runnable { setPlayer(player) }
            postDelayed(update, 1000)
        }
    }
}

package com.pridelio.academygo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.google.android.exoplayer2.SimpleExoPlayer

class VideoProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    /**
     * Reposts itself every 1000 ms to copy duration and position into max and progress; a null
     * player posts nothing.
     */
    fun setPlayer(player: SimpleExoPlayer?) {
        player?.let {
            max = it.duration.toInt()
            progress = it.currentPosition.toInt()
            postDelayed({ setPlayer(player) }, 1000)
        }
    }
}

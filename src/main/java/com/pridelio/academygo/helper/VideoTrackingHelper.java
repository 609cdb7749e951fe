/*
 * Adds up video watch time in the app's shared preferences using a Handler tick that repeats every
 * second. onVideoStarted schedules the first tick. Each tick adds 1000 ms to the stored total,
 * records the lesson id and schedules the next tick, until onVideoStopped removes the pending
 * ticks. A single static handler is shared by every instance, so stopping from any instance ends
 * ticking started by another.
 */
package com.pridelio.academygo.helper;

import android.os.Handler;
import android.os.Message;

import com.pridelio.academygo.AcademyApp;

public class VideoTrackingHelper {
    private static TrackingHandler sTrackingHandler;

    /**
     * Handler's no-argument constructor binds to the looper of the thread that first constructs a
     * VideoTrackingHelper, so that thread must have a looper.
     */
    private static class TrackingHandler extends Handler {
        private int mLessonId;

        void setLessonId(int lessonId) {
            mLessonId = lessonId;
        }

        // Adds one second to the stored watch time and schedules the next tick
        @Override
        public void handleMessage(Message msg) {
            // Read-modify-write of the stored total, so 5000 becomes 6000; nothing here resets the
            // total.
            long videoTrackingTime = AcademyApp.getInstance().getSp().getLong("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_TIME", 0) + 1000;
            AcademyApp.getInstance().getSp().edit()
                    .putLong("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_TIME", videoTrackingTime)
                    .putInt("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_ID", mLessonId)
                    .apply();
            // Rescheduling from inside the tick keeps the loop going; removeMessages(0) is the
            // only call here that ends it.
            sendEmptyMessageDelayed(0, 1000);
        }
    }

    public VideoTrackingHelper() {
        if (sTrackingHandler == null) {
            sTrackingHandler = new TrackingHandler();
        }
    }

    public void onVideoStarted(int lessonId) {
        sTrackingHandler.setLessonId(lessonId);
        sTrackingHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void onVideoStopped(int lessonId) {
        sTrackingHandler.setLessonId(lessonId);
        // Only pending messages with what 0 are dropped; the stored time and lesson id remain in
        // preferences.
        sTrackingHandler.removeMessages(0);
    }
}

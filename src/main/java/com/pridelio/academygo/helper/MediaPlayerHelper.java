/*
 * Plays a queue of audio tracks through one MediaPlayer held in static fields, so every instance
 * shares the same player, current id and prepared flag. Each instance keeps only its own context
 * for broadcasts and network checks. start prepares a track asynchronously and announces each
 * state change by broadcast. Completion advances to the next id in sStack, and playPrev walks back
 * through sStackFull, the full ordered list. Tracks are looked up by id in the default Realm, and
 * both lists are public fields set outside these methods.
 */
package com.pridelio.academygo.helper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.service.PlayerService;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerHelper {

    /**
     * These are the action strings for the broadcasts sent below; PLAYING and RESTORE can carry a
     * duration extra.
     */
    public static final String ACTION_PREPARING = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PREPARING";
    public static final String ACTION_PLAYING = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PLAYING";
    public static final String ACTION_ON_PAUSE = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_ON_PAUSE";
    public static final String ACTION_NOT_PLAYING = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_NOT_PLAYING";
    public static final String ACTION_BACKWARD = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_BACKWARD";
    public static final String ACTION_FORWARD = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_FORWARD";
    public static final String ACTION_RESTORE = "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_RESTORE";

    /**
     * Queue of upcoming track ids, consumed from index 0.
     */
    public static ArrayList<Integer> sStack;
    /**
     * The whole play order, used to find the track before the current one.
     */
    public static ArrayList<Integer> sStackFull;

    private Context mContext;
    private static MediaPlayer sMediaPlayer;
    private static Integer sCurrentId;
    /**
     * This is false from the moment a new player is created until its prepared callback fires;
     * pause and restore check it.
     */
    private static boolean sPrepared;

    public static ArrayList<Integer> getStack(){
        return sStack;
    }

    public MediaPlayer getMediaPlayer(){
        return sMediaPlayer;
    }

    public void nullMediaPlayer(){
        sMediaPlayer = null;
    }

    public MediaPlayerHelper(Context context){
        this.mContext = context;
    }

    public void start(Audio audio){
        try {
            sCurrentId = audio.getId();

            // Any earlier player is released, whatever its state; a playing one is stopped first.
            if(sMediaPlayer != null) {
                if(sMediaPlayer.isPlaying()) sMediaPlayer.stop();
                sMediaPlayer.release();
            }

            // PREPARING is sent with title and category before the new player exists, so the UI
            // can show a loading state.
            sendBroadcast(ACTION_PREPARING, audio);

            sMediaPlayer = new MediaPlayer();
            sPrepared = false;
            sMediaPlayer.setDataSource(audio.getUrl());
            sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation runs asynchronously; playback starts only in the prepared callback
            // below, which also broadcasts the real duration.
            sMediaPlayer.prepareAsync();

            sMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    sPrepared = true;
                    mediaPlayer.start();
                    sendBroadcast(ACTION_PLAYING, mediaPlayer.getDuration());
                }
            });

            sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The end of a track advances the queue, so playback continues until sStack is
                    // empty, and then stop is called.
                    playNext();
                }
            });

            //refresh the notification if the service is running
            if(PlayerService.isRunning() && PlayerService.getInstance().getNotificationBuilder() != null)
                PlayerService.getInstance().refreshNotification(audio);

        } catch (IOException e) {
            // After a data source error, the new player is released and the state cleared so
            // restore and playPrev do nothing; NOT_PLAYING ends the loading state.
            sCurrentId = null;
            sMediaPlayer.release();
            sMediaPlayer = null;
            sendBroadcast(ACTION_NOT_PLAYING);
            e.printStackTrace();
        }
    }

    public void playNext(){
        // A missing or empty queue, or no network, ends playback instead of advancing.
        if(sStack == null || sStack.size() == 0 || !NetworkHelper.isOnline(mContext, NetworkHelper.NONE)) stop();
        else {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Audio> query = realm.where(Audio.class).equalTo("id", sStack.get(0));
            Audio model = query.findFirst();
            if (model != null)
                start(model);
            // The head is removed even when no stored Audio matches it, so an unknown id is
            // skipped.
            sStack.remove(0);
            realm.close();
        }
    }

    public void playPrev(){
        if(sStackFull == null || sStackFull.size() == 0 || sCurrentId == null || !NetworkHelper.isOnline(mContext, NetworkHelper.NONE)) stop();
        else{
            // When the current track is first in the full order there is nothing earlier, so the
            // current track restarts instead.
            if(!sStackFull.get(0).equals(sCurrentId)){
                //find sCurrentId in FullStack then play that id's one up in the fullstack
                int prevId = -1;
                for(int i = 0; i < sStackFull.size(); i++){
                    if(i > 0 && sStackFull.get(i).equals(sCurrentId)){
                        prevId = sStackFull.get(i - 1);
                        break;
                    }
                }
                if(prevId == -1) { stop(); return; } // in case sCurrentId is not in the full stack
                // Putting the current id back at the head of the queue makes it play again after
                // the previous one: with full order 4, 7, 9 and current 7, track 4 plays and the
                // queue then starts with 7.
                sStack.add(0, sCurrentId);

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Audio> query = realm.where(Audio.class).equalTo("id", prevId);
                Audio model = query.findFirst();
                if (model != null)
                    start(model);
                realm.close();
            }
            else { //play current item again from beginning
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Audio> query = realm.where(Audio.class).equalTo("id", sCurrentId);
                Audio model = query.findFirst();
                if (model != null)
                    start(model);
                realm.close();
            }
        }
    }

    public void seekTo(int milliseconds){
        if(sMediaPlayer == null) return;
        // Seeks are ignored while paused or still preparing.
        if(sMediaPlayer.isPlaying())
            sMediaPlayer.seekTo(milliseconds);
    }

    /**
     * This toggles: it pauses when playing and resumes otherwise. While the track still loads it
     * does nothing.
     */
    public void pause(){
        if(sMediaPlayer == null || !sPrepared) return;
        if(sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
            sendBroadcast(ACTION_ON_PAUSE);
        }
        else{
            sMediaPlayer.start();
            sendBroadcast(ACTION_PLAYING);
        }
    }

    public void stop(){
        if(sMediaPlayer == null) return;
        // The player is kept, not released, and is rewound to zero, so a later pause call resumes
        // from the start.
        sMediaPlayer.pause();
        sMediaPlayer.seekTo(0);
        sendBroadcast(ACTION_NOT_PLAYING);
    }

    /**
     * Re-sends the current track and its duration so the UI can resync with playback. Without a
     * player nothing is sent; while the track still loads, the duration is left out.
     */
    public void restore(){
        if(sCurrentId == null || sMediaPlayer == null) return;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Audio> query = realm.where(Audio.class).equalTo("id", sCurrentId);
        Audio model = query.findFirst();
        sendBroadcast(ACTION_RESTORE, model, sPrepared ? sMediaPlayer.getDuration() : -1);
        realm.close();
    }

    private void sendBroadcast(String action){
        sendBroadcast(action, null, -1);
    }

    private void sendBroadcast(String action, Audio audio){
        sendBroadcast(action, audio, -1);
    }

    private void sendBroadcast(String action, int duration){
        sendBroadcast(action, null, duration);
    }

    private void sendBroadcast(String action, Audio audio, int duration){
        Intent intent = new Intent(action);
        if(audio != null){
            intent.putExtra("title", audio.getTitle());
            intent.putExtra("category", audio.getCategoriesString());
        }
        // -1 marks that there is no duration, so the extra is left off.
        if(duration > -1) intent.putExtra("duration", duration);
        mContext.sendBroadcast(intent);
    }

    public int getProgress(){
        // Position in milliseconds, or 0 when there is no player.
        return sMediaPlayer == null ? 0 : sMediaPlayer.getCurrentPosition();
    }

}

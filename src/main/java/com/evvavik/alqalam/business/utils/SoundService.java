/*
 * Plays one mp3 asset per voice content id and tracks the current voice. Clients bind and call
 * playVoice with a content id and a start and end time. A VoiceTimingTool created with this
 * service enforces the end time and calls back through the PlayerCallbacks methods. When the timer
 * stops or a file finishes, the service sends a local broadcast; on completion the broadcast
 * carries the current voice id so a listener can supply the next voice. Unbinding stops and
 * releases the player.
 */
package com.evvavik.alqalam.business.utils;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Bound service that plays voice content from the assets and reports
 * player events through local broadcasts.
 */

public class SoundService extends Service implements PlayerCallbacks {

    public static final String ACTION_PLAYER_STOP = "action.player.stop";
    public static final String ACTION_HIGHLIGHT_CURRENT = "action.highlight.current";
    public static final String ACTION_GET_NEXT_VOICE = "action.get.nextVoice";
    public static final String KEY_VOICE_ID = "key.voice_id";

    private static final String TAG = "SoundService";
    /**
     * These ids are static, so they outlive a single service instance and are shared by all of
     * them.
     */
    private static int mCurrentVoiceId = 0, mCurrentVoiceContentId = 0;
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    private VoiceTimingTool mVoiceTiming;
    /**
     * True from a playVoice call with valid times until stopPlayer. It guards stopPlayer and is
     * reported by isPlayerActive.
     */
    private boolean mPlayerActive;
    /**
     * True between prepareAsync and the prepared callback.
     */
    private boolean isPreparing=false;

    @Override
    public void onCreate() {
        super.onCreate();
        mVoiceTiming = new VoiceTimingTool(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopPlayer();
        return super.onUnbind(intent);
    }

    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    public void pausePlayer() {
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();
    }
    public void resumePlayer() {
        // The position check skips a player that has not yet played anything.
        if (mPlayer != null && !mPlayer.isPlaying() && mPlayer.getCurrentPosition()>0 )
            mPlayer.start();
    }

    public void playVoice(final boolean isFromPlayer, int voiceContentId, final int voiceId,
                          final int startTime, final int endTime) {
        Log.d(TAG, "playVoice: voiceId = " + voiceId
                + ", startTime = " + startTime + ", endTime = " + endTime);
        mCurrentVoiceId = voiceId;
        // A start or end time of -1 leaves playback untouched; only the current voice id is
        // updated.
        if (startTime != -1 && endTime != -1) {
            if (mPlayer != null) {
                Log.d(TAG, "playVoice: voiceContentId = "
                        + voiceContentId + ", currentVoiceContentId = " + mCurrentVoiceContentId );
                // If the same content file is already playing, the player is reused. Only the end
                // time moves, and the player seeks to the start only when isFromPlayer is set.
                if (mPlayer.isPlaying() && mCurrentVoiceContentId == voiceContentId) {
                    Log.d(TAG, "playVoice: same voice content, continue..");
                    if (isFromPlayer)
                        mPlayer.seekTo(startTime);
                    mVoiceTiming.setEndingTime(endTime);
                    mPlayerActive = true;
                    return;
                }
                else {
                    Log.d(TAG, "playVoice: different voice content, stop media player.");
                    // Any other state, including a paused player for the same content, releases
                    // the old player so a fresh one can load the file.
                    if (mPlayer.isPlaying())
                        mPlayer.stop();
                    mPlayer.release();
                }
            } else
                Log.e(TAG, "playVoice: mPlayer = null");

            mCurrentVoiceContentId = voiceContentId;
            Log.d(TAG, "playVoice: play new voice content.");

            mPlayerActive = true;
            mPlayer = new MediaPlayer();
            try {
                // Opens the asset by descriptor with its offset and length, because an asset
                // inside the package is not a standalone file.
                AssetFileDescriptor descriptor = getAssets().openFd(getSoundPath(voiceContentId));
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                isPreparing=true;
                Log.d(TAG, "playVoice: preparing file, " + getSoundPath(voiceContentId));
                // Preparation is asynchronous, so seeking, starting and the end-time timer all
                // wait for the prepared callback.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPreparing=false;
                    Log.d(TAG, "playVoice: file for content #" + mCurrentVoiceContentId + " prepared.");
                    mPlayer.seekTo(startTime);
                    mPlayer.start();
                    mVoiceTiming.startTimer(endTime);
                }
            });

            // When the whole file finishes, playNextVoice asks listeners for the next voice.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "playVoice: completed voice content #" + mCurrentVoiceContentId);
                    playNextVoice();
                }
            });
        }
    }

    public void stopPlayer() {
        if (mPlayerActive) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying())
                    mPlayer.stop();
                mPlayer.release();
                // Setting the player to null makes isPlaying report false and getCurrentPosition
                // report -1.
                mPlayer = null;
            }
            mVoiceTiming.stopTimer();
            mPlayerActive = false;
        }
    }

    public boolean isPlayerActive() {
        return mPlayerActive;
    }

    public int getCurrentVoiceId() {
        return mCurrentVoiceId;
    }


    private String getSoundPath(int voiceContentId) {
        // Maps a content id to its asset file name. For example, id 7 gives
        // book-1500_chapter-7.mp3.
        return "book-1500_chapter-" + voiceContentId + ".mp3";
    }


    @Override
    public boolean isPreparing() {
        return isPreparing;
    }

    /**
     * Progress timer delegate.
     */
    @Override
    public void onProgressTimerStopped() {
        Log.d(TAG, "onProgressTimerStopped: ");
        // Tells listeners through a local broadcast that the timer stopped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PLAYER_STOP));
    }

    @Override
    public void playNextVoice() {
        Log.d(TAG, "playNextVoice: player> \n"
                + "currentPosition:" + mPlayer.getCurrentPosition()
                + ", mediaDuration:" + mPlayer.getDuration()
        );
        Intent intent = new Intent(ACTION_GET_NEXT_VOICE);
        // Carries the id of the voice that just finished.
        intent.putExtra(KEY_VOICE_ID, mCurrentVoiceId);
        LocalBroadcastManager.getInstance(SoundService.this).sendBroadcast(intent);
    }

    @Override
    public int getCurrentPosition() {
        // Returns -1 when no player exists.
        return mPlayer!=null?mPlayer.getCurrentPosition():-1;
    }

    /**
     * Gives bound clients access to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service so that bound clients in the same process can call it
         * directly.
         */
        public SoundService getService() {
            return SoundService.this;
        }
    }
}

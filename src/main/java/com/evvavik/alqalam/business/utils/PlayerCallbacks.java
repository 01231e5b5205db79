package com.evvavik.alqalam.business.utils;

/**
 * What VoiceTimingTool needs from the player it times (SoundService).
 */
public interface PlayerCallbacks {

    /**
     * True while the player is still preparing the sound, so its position means nothing yet.
     */
    boolean isPreparing();

    /**
     * The timer that watches the playback position was stopped.
     */
    void onProgressTimerStopped();

    /**
     * The playback position reached the end time of the current voice: go on with the next one.
     */
    void playNextVoice();

    /**
     * Playback position in milliseconds, -1 without a player.
     */
    int getCurrentPosition();
}

/*
 * Contract for starting a player for a page with a given voice reference, and for stopping it.
 */
package com.evvavik.alqalam.ui.widgets;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import my.smart.reader.models.Page;

public interface SoundPlayerActions {
    void startPlayer(Page page, VoiceReference voiceReference);

    void stopPlayer();

}

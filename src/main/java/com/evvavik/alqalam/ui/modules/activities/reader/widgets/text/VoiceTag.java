/*
 * Holds a VoiceReference under a generated tag name so that TagBuilder can store it beside its
 * font tags; it returns null for both the font and the clickable message.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Typeface;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import my.smart.reader.models.TagParent;

public class VoiceTag implements TagParent {
    private final VoiceReference mReference;
    private final String mName;

    /**
     * text becomes the tag name that getTagName returns.
     */
    public VoiceTag(String text, VoiceReference reference) {
        this.mReference = reference;
        this.mName = text;

    }

    public VoiceReference getReference() {
        return mReference;
    }

    @Override
    public String getTagName() {
        return mName;
    }

    @Override
    public String getClickableMessage() {
        return null;
    }

    @Override
    public Typeface getFontFace() {
        return null;
    }
}

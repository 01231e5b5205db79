package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Typeface;

import my.smart.reader.models.TagParent;

/**
 * A tag the reader styles: a typeface for its text, or a message shown when its text is clicked
 * (footnotes), or neither (layout tags such as center and size).
 */
public class Tag implements TagParent {
    private final String mName;
    private final Typeface mFontFace;
    private final String mClickableMessage;

    public Tag(String tagName, Typeface fontFace, String clickableMessage) {
        this.mName = tagName;
        this.mFontFace = fontFace;
        this.mClickableMessage = clickableMessage;
    }

    @Override
    public String getTagName() {
        return mName;
    }

    @Override
    public String getClickableMessage() {
        return mClickableMessage;
    }

    @Override
    public Typeface getFontFace() {
        return mFontFace;
    }
}

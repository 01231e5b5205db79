/*
 * Html.TagHandler that adds no spans and only reports voice tags: a mapped tag whose lowercased
 * name is v, digits, one non-digit, then digits makes it call the listener with the current output
 * length and whether the tag opens.
 */
package my.smart.reader.helpers;

import android.text.Editable;
import android.text.Html;

import java.util.Map;

import my.smart.reader.models.TagParent;

import org.xml.sax.XMLReader;

public class VoiceTagHandler implements Html.TagHandler {
    Map<String, ? extends TagParent> mTags = null;
    private VoiceTagListener voiceTagListener;

    /**
     * Both are held as given; if either is null, handleTag does nothing.
     */
    public VoiceTagHandler(Map<String, ? extends TagParent> tags, VoiceTagListener voiceTagListener) {
        this.voiceTagListener = voiceTagListener;
        this.mTags = tags;
    }

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {


        if (this.mTags == null || this.mTags.isEmpty())
            return;

        final TagParent tagObj = this.mTags.get(tag);
        if (tagObj == null)
            return; // nothing to do

        if (tag.toLowerCase().matches("v\\d+\\D\\d+") && voiceTagListener != null){
            voiceTagListener.onVoiceTag(tagObj, output.length(), opening);
        }
    }
}

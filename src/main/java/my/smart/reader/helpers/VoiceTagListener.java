package my.smart.reader.helpers;

import my.smart.reader.models.TagParent;

/**
 * Told of each voice tag met while parsing, with the text offset where it opens or closes.
 */
public interface VoiceTagListener {
    void onVoiceTag(TagParent tag, int offset, boolean isOpening);
}

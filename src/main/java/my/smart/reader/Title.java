/*
 * Title of a content node, stored as HTML and rendered lazily, with its start and end positions in
 * the combined book text. Jackson serializes the annotated fields and the public ones so titles
 * can be saved and reloaded.
 */
package my.smart.reader;

import android.text.Html;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import my.smart.reader.helpers.TagHandler;

public class Title {

    @JsonProperty
    private String titleHtml;
    @JsonProperty
    int startPosition;
    @JsonProperty
    int endPosition;
    public String type;
    public int id;
    public int pageNumber;
    private CharSequence titleSpanned;

    /**
     * No-argument constructor that Jackson needs to deserialize saved titles.
     */
    public Title() {}

    Title(String titleHtml, IndexNode indexNode) {
        this.titleHtml = titleHtml;
        this.type = indexNode.contentType;
        this.id = indexNode.contentId;
    }

    CharSequence getSpannedTitle(TagHandler tagHandler) {
        if (TextUtils.isEmpty(titleSpanned))
            titleSpanned = Html.fromHtml(titleHtml, null, tagHandler);
        return titleSpanned;
    }

    public String toString() {
        return "title: " + titleSpanned +
                ", start: " + startPosition +
                ", end: " + endPosition;
    }
}

/*
 * Tree of content nodes, each holding HTML content, a title and children, that renders a whole
 * subtree into one shared spannable in pre-order. While appending, each node records where its
 * title sits in the combined text. getTitles walks the tree in the same order, so its list lines
 * up with those positions.
 */
package my.smart.reader;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import my.smart.reader.helpers.TagHandler;

public class IndexNode {

    public String contentType;
    public int contentId;
    Title title;
    String htmlContent = "";
    private CharSequence spannedContent = "";
    List<IndexNode> children = new ArrayList<>();


    CharSequence getSpannedContent(TagHandler tagHandler,
                                   SpannableStringBuilder combinedSpannable, boolean forceReLoad) {

        // The rendered text is cached, but an empty result is rebuilt on every call. Example: a
        // combined length of 120 and a title rendering 8 characters long give start 120 and end
        // 128.
        if (TextUtils.isEmpty(spannedContent) || forceReLoad) {
            spannedContent = Html.fromHtml(htmlContent, null, tagHandler);
        }

        // set start position
        title.startPosition = combinedSpannable.length();
        title.endPosition = combinedSpannable.length() + title
                .getSpannedTitle(tagHandler).length();

        combinedSpannable.append(spannedContent);

        Log.d("TAG", "getSpannedContent>  node:" + this +
                ", spannedContentLength: " + spannedContent.length() +
                ", combinedContentLength: " + combinedSpannable.length() +
                ", title: " + title);

        for (IndexNode child : children) {
            child.getSpannedContent(tagHandler, combinedSpannable, forceReLoad);
        }

        return combinedSpannable;
    }

    List<Title> getTitles() {
        List<Title> titles = new ArrayList<>();
        titles.add(title);

        for (IndexNode child : children) {
            titles.addAll(child.getTitles());
        }

        return titles;
    }

    public String toString() {
        return "type: " + contentType + ", id: " + contentId;
    }
}

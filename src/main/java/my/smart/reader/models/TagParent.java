package my.smart.reader.models;

import android.graphics.Typeface;

/**
 * A custom HTML tag the TagHandler styles: its name, an optional typeface for the enclosed text and
 * an optional message (HTML) shown when the enclosed text is clicked.
 */
public interface TagParent {
    String getTagName();

    String getClickableMessage();

    Typeface getFontFace();
}

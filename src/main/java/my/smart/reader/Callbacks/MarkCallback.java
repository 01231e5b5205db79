package my.smart.reader.Callbacks;

/**
 * Tells whether the page just shown carries a bookmark.
 */
public interface MarkCallback {
    void hasMark(boolean hasMark);
}

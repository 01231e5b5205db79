package my.smart.reader.Callbacks;

/**
 * Called with the page number after a page is shown.
 */
public interface PageChangedCallback {
    void onPageChanged(int page);
}

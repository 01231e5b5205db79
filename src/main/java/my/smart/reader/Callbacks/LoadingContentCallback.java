/*
 * Listener for content loading that reports its start, cancellation with a cause, and completed
 * page or section maps keyed by integer.
 */
package my.smart.reader.Callbacks;

import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.models.Page;

public interface LoadingContentCallback {
    void onStart();

    void onLoadingPagesComplete(ConcurrentHashMap<Integer, Page> pageMap);

    void onCancel(String cause);

    void onLoadingSectionComplete(ConcurrentHashMap<Integer, Page> pageMap);
}

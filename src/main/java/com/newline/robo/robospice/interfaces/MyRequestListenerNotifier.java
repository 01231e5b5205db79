/*
 * Delivers RoboSpice request events to listeners on the main thread. Each event is posted to one
 * Handler with the request as its token, and the posted code walks a copy of the listener set. On
 * success, failure or cancellation each listener gets its callback and then, if it is a
 * MyRequestListener, onRequestComplete, before the next listener is called. Progress reaches only
 * RequestProgressListener and not-found only PendingRequestListener; added and aggregated events
 * are dropped. clearNotificationsForRequest removes the posts tagged with one request that are
 * still waiting.
 */
package com.newline.robo.robospice.interfaces;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Notifies request listeners on the application's main thread. After a request's success, failure
 * or cancellation each MyRequestListener also gets onRequestComplete(). Notifications are posted
 * with the request itself as token, so clearing one request's notifications leaves those of other
 * requests sharing its cache key alone.
 */
public class MyRequestListenerNotifier implements RequestListenerNotifier {

    /**
     * Bound to the application's main looper, so callbacks run on the UI thread whatever thread
     * reports the event.
     */
    private final Handler mHandler;

    public MyRequestListenerNotifier(Application application) {
        mHandler = new Handler(application.getMainLooper());
    }

    @Override
    public <T> void notifyListenersOfRequestNotFound(CachedSpiceRequest<T> request, final Set<RequestListener<?>> listeners) {
        // The set is copied inside run(), so listeners added or removed before the post runs are
        // taken into account.
        post(request, new Runnable() {
            @Override
            public void run() {
                for (RequestListener<?> listener : copy(listeners)) {
                    if (listener instanceof PendingRequestListener) {
                        ((PendingRequestListener<?>) listener).onRequestNotFound();
                    }
                }
            }
        });
    }

    @Override
    public <T> void notifyListenersOfRequestAdded(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
        // listeners hear of the request's end only
    }

    @Override
    public <T> void notifyListenersOfRequestAggregated(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
        // listeners hear of the request's end only
    }

    @Override
    public <T> void notifyListenersOfRequestSuccess(CachedSpiceRequest<T> request, final T result, final Set<RequestListener<?>> listeners) {
        // The unchecked cast holds because the set belongs to this request, whose result type is
        // T.
        post(request, new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                for (RequestListener<?> listener : copy(listeners)) {
                    ((RequestListener<T>) listener).onRequestSuccess(result);
                    // Completion follows each listener's own success call, so listener A finishes
                    // both calls before listener B gets any.
                    complete(listener);
                }
            }
        });
    }

    @Override
    public <T> void notifyListenersOfRequestFailure(CachedSpiceRequest<T> request, SpiceException e, Set<RequestListener<?>> listeners) {
        postFailure(request, e, listeners);
    }

    @Override
    public <T> void notifyListenersOfRequestCancellation(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
        // Cancellation is delivered as a failure carrying RequestCancelledException;
        // MyRequestListener uses that type to tell it from a real failure.
        postFailure(request, new RequestCancelledException("Request has been cancelled explicitely."), listeners);
    }

    @Override
    public <T> void notifyListenersOfRequestProgress(CachedSpiceRequest<T> request, final Set<RequestListener<?>> listeners, final RequestProgress progress) {
        post(request, new Runnable() {
            @Override
            public void run() {
                for (RequestListener<?> listener : copy(listeners)) {
                    if (listener instanceof RequestProgressListener) {
                        ((RequestProgressListener) listener).onRequestProgressUpdate(progress);
                    }
                }
            }
        });
    }

    @Override
    public <T> void clearNotificationsForRequest(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
        // Removes only the runnables posted with this request as token. Events of another request
        // with the same cache key carry a different token and still run.
        mHandler.removeCallbacksAndMessages(request);
    }

    private void postFailure(CachedSpiceRequest<?> request, final SpiceException e, final Set<RequestListener<?>> listeners) {
        post(request, new Runnable() {
            @Override
            public void run() {
                for (RequestListener<?> listener : copy(listeners)) {
                    listener.onRequestFailure(e);
                    // Runs after the failure callback, so a listener has already handled the error
                    // when its completion hook fires.
                    complete(listener);
                }
            }
        });
    }

    private void post(CachedSpiceRequest<?> request, Runnable runnable) {
        // At the current uptime the runnable runs as soon as the queue reaches it, like post().
        // postAtTime is used because this overload takes the token that
        // clearNotificationsForRequest matches on.
        mHandler.postAtTime(runnable, request, SystemClock.uptimeMillis());
    }

    private static void complete(RequestListener<?> listener) {
        // Only MyRequestListener has a completion hook; plain RequestListeners get nothing more.
        if (listener instanceof MyRequestListener) {
            ((MyRequestListener<?>) listener).onRequestComplete();
        }
    }

    /**
     * A listener may stop its SpiceManager from a callback, which removes listeners from the set,
     * so the set is walked through a copy.
     */
    private static List<RequestListener<?>> copy(Set<RequestListener<?>> listeners) {
        List<RequestListener<?>> list = new ArrayList<>();
        if (listeners != null) {
            // Locks on the set itself while copying, so the copy is not taken while another thread
            // holding the same lock changes the set.
            synchronized (listeners) {
                for (RequestListener<?> listener : listeners) {
                    // A null listener is skipped, and a null set gives an empty list.
                    if (listener != null) {
                        list.add(listener);
                    }
                }
            }
        }
        return list;
    }
}

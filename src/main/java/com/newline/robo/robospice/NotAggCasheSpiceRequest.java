package com.newline.robo.robospice;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

/**
 * A cached request that is never aggregated with another one. RoboSpice merges two requests of the
 * same result type and cache key into one; this request equals only itself, so requests sharing a
 * cache key (for example two books downloading at once) each run and each notify their own
 * listener.
 */
public class NotAggCasheSpiceRequest<T> extends CachedSpiceRequest<T> {

    public NotAggCasheSpiceRequest(SpiceRequest<T> spiceRequest, Object requestCacheKey, long cacheDuration) {
        super(spiceRequest, requestCacheKey, cacheDuration);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}

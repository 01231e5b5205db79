package com.evvavik.alqalam.data.api.webServices.collections;

import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;

import java.util.List;

/**
 * The outcome of a sync call: onSuccess with the records the server sent (already stored), or
 * onFailure when the call failed or the server answered with an error.
 */
public interface CollectionsCallback {

    void onSuccess(List<CollectionsResponse> collectionsResponseList);

    void onFailure();
}

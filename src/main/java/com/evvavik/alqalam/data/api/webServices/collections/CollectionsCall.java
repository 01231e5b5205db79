package com.evvavik.alqalam.data.api.webServices.collections;

import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsPostModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POST api/collections with the post model as JSON body; the answer is a JSON array of the records changed
 * after its lastUpdatedDate.
 */
public interface CollectionsCall {

    @POST("api/collections")
    Call<List<CollectionsResponse>> getCollections(@Body CollectionsPostModel postModel);
}

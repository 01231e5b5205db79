package com.evvavik.alqalam.data.api.webServices.categories;

import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryPostModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POST api/categories with the post model as JSON body; the answer is a JSON array of the records changed
 * after its lastUpdatedDate.
 */
public interface CategoryCall {

    @POST("api/categories")
    Call<List<CategoryResponse>> getCategories(@Body CategoryPostModel postModel);
}

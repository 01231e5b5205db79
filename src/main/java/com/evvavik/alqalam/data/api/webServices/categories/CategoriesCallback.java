package com.evvavik.alqalam.data.api.webServices.categories;

import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;

import java.util.List;

/**
 * The outcome of a sync call: onSuccess with the records the server sent (already stored), or
 * onFailure when the call failed or the server answered with an error.
 */
public interface CategoriesCallback {

    void onSuccess(List<CategoryResponse> categoryResponseList);

    void onFailure();
}

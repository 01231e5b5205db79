/*
 * Request body for the categories call; Gson serializes the three fields under the names given.
 */
package com.evvavik.alqalam.data.api.webServices.categories.model;

import com.google.gson.annotations.SerializedName;

public class CategoryPostModel {
    @SerializedName("projectKey")
    final String projectKey;
    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;
    @SerializedName("categoriesIds")
    final int[] categoriesIds;

    public CategoryPostModel(String projectKey, Long lastUpdatedDate, int[] categoriesIds) {
        this.projectKey = projectKey;
        // Null becomes 0; any other value is integer-divided by 1000, e.g. 1,699,999 becomes
        // 1,699.
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate / 1000 : 0;
        this.categoriesIds = categoriesIds;
    }
}

/*
 * Request body for the collections call: the project key and a last-update value, with null mapped
 * to 0 and any other value integer-divided by 1000, e.g. 2500 becomes 2.
 */
package com.evvavik.alqalam.data.api.webServices.collections.model;

import com.google.gson.annotations.SerializedName;

public class CollectionsPostModel {
    @SerializedName("projectKey")
    final String projectKey;
    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    public CollectionsPostModel(String projectKey, Long lastUpdatedDate) {
        this.projectKey = projectKey;
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate / 1000 : 0;
    }
}

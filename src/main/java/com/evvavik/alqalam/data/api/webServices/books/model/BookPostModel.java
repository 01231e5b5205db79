/*
 * Request body of the books call, holding the project key and the time of the last sync, which
 * Gson writes as projectKey and lastUpdatedDate.
 */
package com.evvavik.alqalam.data.api.webServices.books.model;

import com.google.gson.annotations.SerializedName;

public class BookPostModel {
    @SerializedName("projectKey")
    final String projectKey;
    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    public BookPostModel(String projectKey, Long lastUpdatedDate) {
        this.projectKey = projectKey;
        // The server takes seconds: 1500 ms becomes 1, and null becomes 0 (everything).
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate / 1000 : 0;
    }
}

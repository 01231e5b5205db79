/*
 * Request body for the persons call: Gson writes the project key, the last-update time in seconds
 * and the ids of the persons wanted.
 */
package com.evvavik.alqalam.data.api.webServices.persons.model;

import com.google.gson.annotations.SerializedName;

public class PersonPostModel {
    @SerializedName("projectKey")
    final String projectKey;
    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;
    @SerializedName("personsIds")
    final int[] personsIds;

    public PersonPostModel(String projectKey, Long lastUpdatedDate, int[] personsIds) {
        this.projectKey = projectKey;
        // Null becomes 0; e.g. 1500000000500 ms is sent as 1500000000.
        this.lastUpdatedDate = lastUpdatedDate != null ? (lastUpdatedDate) / 1000 : 0;
        // The array is kept as given; null is passed on unchanged to Gson.
        this.personsIds = personsIds;
    }


}

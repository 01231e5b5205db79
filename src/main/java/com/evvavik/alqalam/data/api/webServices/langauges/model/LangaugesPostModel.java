/*
 * Request body for the language call: Gson writes the project key and the last-update time, which
 * the constructor turns from milliseconds into seconds.
 */
package com.evvavik.alqalam.data.api.webServices.langauges.model;

import com.google.gson.annotations.SerializedName;

public class LangaugesPostModel {
    @SerializedName("projectKey")
    final String projectKey;
    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    public LangaugesPostModel(String projectKey, Long lastUpdatedDate) {
        this.projectKey = projectKey;
        // A null time is sent as 0; otherwise integer division drops the milliseconds, so
        // 1500000000999 becomes 1500000000.
        this.lastUpdatedDate = lastUpdatedDate != null ? (lastUpdatedDate) / 1000 : 0;
    }


}

package com.evvavik.alqalam.data.api.webServices.langauges.model;

import com.google.gson.annotations.SerializedName;

/**
 * One language of the languages answer. A writing direction of "ltr" means left to right; any
 * other value means right to left.
 */
public class LangaugesResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("key")
    private String key;

    @SerializedName("writingDirection")
    private String writingDirection;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getWritingDirection() {
        return writingDirection;
    }
}

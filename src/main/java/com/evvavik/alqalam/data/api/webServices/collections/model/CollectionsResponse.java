/*
 * Gson target for one element of the collections answer; its fields are filled from the JSON keys
 * named in the annotations and are read back through the getters.
 */
package com.evvavik.alqalam.data.api.webServices.collections.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One collection of the collections answer; the app stores it as a virtual book.
 */
public class CollectionsResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * A missing isActive reads as false.
     */
    @SerializedName("isActive")
    private boolean isActive;

    @SerializedName("languageKey")
    private String languageKey;

    @SerializedName("brief")
    private String brief;

    /**
     * When this is read with GsonDateParser's Gson, the text is taken as UTC and an empty string
     * gives null.
     */
    @SerializedName("updatedDate")
    private Date updatedDate;

    /**
     * The JSON key is imageURL; an annotation that does not match it leaves the field null.
     */
    @SerializedName("imageURL")
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public String getBrief() {
        return brief;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Gson target for one element of the categories answer; the getters hand back what Gson set.
 */
package com.evvavik.alqalam.data.api.webServices.categories.model;

import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of the categories answer, with its names in each language.
 */
public class CategoryResponse {

    /**
     * Boxed, so a missing categoryId stays null, while a missing parentId, level or priority reads
     * as 0.
     */
    @SerializedName("categoryId")
    private Integer categoryId;

    @SerializedName("parentId")
    private int parentId;

    @SerializedName("level")
    private int level;

    @SerializedName("priority")
    private int priority;

    /**
     * Stays null, not an empty list, when the answer has no categoryLanguages key.
     */
    @SerializedName("categoryLanguages")
    private List<CategoryLanguage> categoryLanguages;

    public Integer getCategoryId() {
        return categoryId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }

    public List<CategoryLanguage> getCategoryLanguages() {
        return categoryLanguages;
    }
}

package com.evvavik.alqalam.data.api.webServices.persons.model;

import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One person (author or translator) of the persons answer, with its name and brief in each
 * language.
 */
public class PersonResponse {

    @SerializedName("personId")
    private Integer personId;

    @SerializedName("imgURL")
    private String imgURL;

    @SerializedName("translations")
    private List<PersonLanguage> translations;

    public Integer getPersonId() {
        return personId;
    }

    public String getImgURL() {
        return imgURL;
    }

    public List<PersonLanguage> getTranslations() {
        return translations;
    }
}

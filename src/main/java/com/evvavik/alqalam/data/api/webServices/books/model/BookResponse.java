/*
 * Holds one book entry of the book-list JSON as Gson decodes it. The SerializedName keys tie
 * fields to JSON names, several of which differ from the Java names. BooksApi reads the entry
 * through the getters to build a Book, replacing null ids with 0 and null dates with Date(0). It
 * also copies the categories and persons lists straight into the category and person persistors.
 */
package com.evvavik.alqalam.data.api.webServices.books.model;

import com.google.gson.annotations.SerializedName;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;

import java.util.Date;
import java.util.List;

public class BookResponse {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    /**
     * Primitive boolean, so a missing or null key leaves it false. BooksApi treats false as
     * inactive and then deletes the index entries of a stored book with this id.
     */
    @SerializedName("isActive")
    private boolean isActive;

    @SerializedName("languageKey")
    private String languageKey;

    @SerializedName("brief")
    private String brief;

    @SerializedName("hasTextContent")
    private boolean hasTextContent;

    /**
     * Filled from the JSON key collectionId; a non-zero value here makes BooksApi add the virtual
     * collection category and person links.
     */
    @SerializedName("collectionId")
    private Integer parentCollectionBookId;

    @SerializedName("originalRelatedBookId")
    private Integer originalRelatedBookId;

    /**
     * Parsed with the date format of the Gson instance that BooksApi configures through
     * GsonDateParser; null when the key is absent.
     */
    @SerializedName("updatedDate")
    private Date updatedDate;

    @SerializedName("contentUpdatedDate")
    private Date contentUpdatedDate;

    /**
     * The JSON keys for both URLs end in upper-case URL, unlike the Java field names.
     */
    @SerializedName("imageURL")
    private String imageUrl;

    @SerializedName("pdfURL")
    private String pdfUrl;

    /**
     * Package-private, unlike the other fields. BooksApi reads it through getCategories and, for
     * books in a collection, takes element 0.
     */
    @SerializedName("categories")
    List<BookCategory> categories;

    /**
     * Read from the bookPersons key; BooksApi passes these objects to BookPersonPersistor as
     * received.
     */
    @SerializedName("bookPersons")
    List<BookPerson> persons;

    /**
     * Gives Gson a constructor to create instances with, so primitive fields start false and the
     * others null before the JSON values are set.
     */
    public BookResponse() {

    }

    /**
     * Builds a response by hand with the same field meanings as the JSON mapping; categories and
     * persons keep the passed list references.
     */
    public BookResponse(Integer id, String name, boolean isActive, String languageKey, String brief, boolean hasTextContent, Integer mainCategoryId, boolean isCollection, Integer parentCollectionBookId, Integer originalRelatedBookId, Date updatedDate, Date contentUpdatedDate, String imageUrl, String pdfUrl, List<BookCategory>categories, List<BookPerson> persons) {
        this.id = id;
        this.name = name;
        this.isActive = isActive;
        this.languageKey = languageKey;
        this.brief = brief;
        this.hasTextContent = hasTextContent;
        this.parentCollectionBookId = parentCollectionBookId;
        this.originalRelatedBookId = originalRelatedBookId;
        this.updatedDate = updatedDate;
        this.contentUpdatedDate = contentUpdatedDate;
        this.imageUrl = imageUrl;
        this.pdfUrl = pdfUrl;
        this.categories = categories;
        this.persons = persons;
    }

    /**
     * Boxed, so a missing id yields null. BooksApi passes it to the Book constructor and to the
     * BooksPersistor lookups.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isHasTextContent() {
        return hasTextContent;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }

    /**
     * Null when the JSON omits collectionId, so callers must check before unboxing, as BooksApi
     * does.
     */
    public Integer getParentCollectionBookId() {
        return parentCollectionBookId;
    }

    public void setParentCollectionBookId(Integer parentCollectionBookId) {
        this.parentCollectionBookId = parentCollectionBookId;
    }

    public Integer getOriginalRelatedBookId() {
        return originalRelatedBookId;
    }

    public void setOriginalRelatedBookId(Integer originalRelatedBookId) {
        this.originalRelatedBookId = originalRelatedBookId;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Date getContentUpdatedDate() {
        return contentUpdatedDate;
    }

    public void setContentUpdatedDate(Date contentUpdatedDate) {
        this.contentUpdatedDate = contentUpdatedDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public List<BookCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<BookCategory> categories) {
        this.categories = categories;
    }

    public List<BookPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<BookPerson> persons) {
        this.persons = persons;
    }
}

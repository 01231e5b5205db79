/*
 * Book record mapped three ways at once: to an ORMLite table through the COLUMN_ constants, to
 * JSON keys through the Gson JSON_ constants, and to an Android Parcel. getBook rebuilds a Book
 * from parallel arrays of column names and string values. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, and a -1 decodes to a null date in both
 * getBook and the Parcel constructor. One DAO is created lazily and shared by every caller through
 * getDao. Equality and hashing depend only on id.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.Date;

/**
 * The table and every column take their names from the constants below, and getBook looks columns
 * up by the same constants, so the two stay in step only while both use them.
 */
@DatabaseTable(tableName = Book.TABLE_BOOK)
public class Book implements Parcelable {

    public static final String TAG = Book.class.getSimpleName();
    public static final String TABLE_BOOK = "Book";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IS_ACTIVE = "is_active";
    public static final String COLUMN_LANGUAGE_KEY = "language_key";
    public static final String COLUMN_BRIEF = "brief";
    public static final String COLUMN_HAS_TEXT_CONTENT = "has_text_content";
    public static final String COLUMN_MAIN_CATEGORY_ID = "main_category_id";
    public static final String COLUMN_IS_COLLECTION = "is_collection";
    public static final String COLUMN_PARENT_COLLECTION_BOOK_ID = "parent_collection_book_id";
    public static final String COLUMN_ORIGINAL_RELATED_BOOK_ID = "original_related_book_id";
    public static final String COLUMN_UPDATED_DATE = "updated_date";
    public static final String COLUMN_CONTENT_UPDATED_DATE = "content_updated_date";
    public static final String COLUMN_IMG_URL = "image_url";
    public static final String COLUMN_PDF_URL = "pdf_url";
    public static final String COLUMN_IS_DOWNLOADED = "is_text_downloaded";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String JSON_ID = "id";
    public static final String JSON_NAME = "name";
    public static final String JSON_IS_ACTIVE = "isActive";
    public static final String JSON_LANGUAGE_KEY = "languageKey";
    public static final String JSON_BRIEF = "brief";
    public static final String JSON_HAS_TEXT_CONTENT = "hasTextContent";
    public static final String JSON_MAIN_CATEGORY_ID = "mainCategoryId";
    public static final String JSON_IS_COLLECTION = "isCollection";
    public static final String JSON_COLLECTION_ID = "collectionId";
    public static final String JSON_ORIGINAL_RELATED_BOOK_ID = "originalRelatedBookId";
    public static final String JSON_UPDATED_DATE = "updatedDate";
    public static final String JSON_CONTENT_UPDATED_DATE = "contentUpdatedDate";
    public static final String JSON_IMG_FILE = "imageURL";
    public static final String JSON_PDF_FILE = "pdfURL";
    /**
     * Shared DAO, set once by getDao; volatile so a thread that reads it as non-null also sees the
     * fully built DAO.
     */
    private static volatile Dao<Book, Integer> sDao;

    /**
     * Primary key supplied with the data (id = true, not generated), so it must be set before a
     * row is created; it is also the only field that equals and hashCode use.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    @SerializedName(JSON_ID)
    private Integer id;

    @DatabaseField(columnName = COLUMN_NAME)
    @SerializedName(JSON_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_IS_ACTIVE)
    @SerializedName(JSON_IS_ACTIVE)
    private boolean isActive;

    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY)
    @SerializedName(JSON_LANGUAGE_KEY)
    private String languageKey;

    @DatabaseField(columnName = COLUMN_BRIEF)
    @SerializedName(JSON_BRIEF)
    private String brief;

    @DatabaseField(columnName = COLUMN_HAS_TEXT_CONTENT)
    @SerializedName(JSON_HAS_TEXT_CONTENT)
    private boolean hasTextContent;

    @DatabaseField(columnName = COLUMN_MAIN_CATEGORY_ID)
    @SerializedName(JSON_MAIN_CATEGORY_ID)
    private Integer mainCategoryId;

    @DatabaseField(columnName = COLUMN_IS_COLLECTION)
    @SerializedName(JSON_IS_COLLECTION)
    private boolean isCollection;


    @DatabaseField(columnName = COLUMN_PARENT_COLLECTION_BOOK_ID)
    @SerializedName(JSON_COLLECTION_ID)
    private Integer parentCollectionBookId;


    @DatabaseField(columnName = COLUMN_ORIGINAL_RELATED_BOOK_ID)
    @SerializedName(JSON_ORIGINAL_RELATED_BOOK_ID)
    private Integer originalRelatedBookId;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a long column, which is why getBook
     * parses both date columns with Long.parseLong.
     */
    @DatabaseField(columnName = COLUMN_UPDATED_DATE, dataType = DataType.DATE_LONG)
    @SerializedName(JSON_UPDATED_DATE)
    private Date updatedDate;


    @DatabaseField(columnName = COLUMN_CONTENT_UPDATED_DATE, dataType = DataType.DATE_LONG)
    @SerializedName(JSON_CONTENT_UPDATED_DATE)
    private Date contentUpdatedDate;


    @DatabaseField(columnName = COLUMN_IMG_URL)
    @SerializedName(JSON_IMG_FILE)
    private String imageUrl;


    @DatabaseField(columnName = COLUMN_PDF_URL)
    @SerializedName(JSON_PDF_FILE)
    private String pdfUrl;

    /**
     * These two flags have no JSON key annotation; in the shown code they are set through the
     * constructor, the setters, getBook and the Parcel.
     */
    @DatabaseField(columnName = Book.COLUMN_IS_DOWNLOADED)
    private boolean isTextDownloaded;

    @DatabaseField(columnName = COLUMN_IS_FAVORITE)
    private boolean isFavorite;

    /**
     * No-argument constructor through which ORMLite and Gson build instances before filling the
     * fields.
     */
    public Book() {
    }

    /**
     * Takes every field in declaration order; getBook passes its values by position, so reordering
     * parameters here would mismatch same-typed arguments such as the six booleans without a
     * compile error.
     */
    public Book(Integer id, String name, boolean isActive, String languageKey, String brief, boolean hasTextContent, Integer mainCategoryId, boolean isCollection, Integer parentCollectionBookId, Integer originalRelatedBookId, Date updatedDate, Date contentUpdatedDate, String imageUrl, String pdfUrl, boolean isDownloaded, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.isActive = isActive;
        this.languageKey = languageKey;
        this.brief = brief;
        this.hasTextContent = hasTextContent;
        this.mainCategoryId = mainCategoryId;
        this.isCollection = isCollection;
        this.parentCollectionBookId = parentCollectionBookId;
        this.originalRelatedBookId = originalRelatedBookId;
        this.updatedDate = updatedDate;
        this.contentUpdatedDate = contentUpdatedDate;
        this.imageUrl = imageUrl;
        this.pdfUrl = pdfUrl;
        this.isTextDownloaded = isDownloaded;
        this.isFavorite = isFavorite;
    }

    /**
     * Builds a Book from one row given as parallel arrays, where columns[i] names the column whose
     * text is values[i]. Each field is found by indexOf on its column name, so every COLUMN_
     * constant used here must appear in columns. The id, updated date and boolean values must also
     * be non-null, or parsing throws.
     */
    public static Book getBook(String[] columns, String[] values) {
        // An updated date of -1 means no date: "-1" gives null, while "5000" gives new Date(5000).
        long updatedDateLong = Long.parseLong(values[Arrays.asList(columns).indexOf(COLUMN_UPDATED_DATE)]);
        Date updatedDate = updatedDateLong == -1 ? null : new Date(updatedDateLong);

        // The content date starts at 0, so a null value skips parsing and then becomes new
        // Date(0); only an explicit "-1" yields null.
        long contentUpdatedDateLong = 0;
        if (values[Arrays.asList(columns).indexOf(COLUMN_CONTENT_UPDATED_DATE)] != null)
            contentUpdatedDateLong = Long.parseLong(values[Arrays.asList(columns).indexOf(COLUMN_CONTENT_UPDATED_DATE)]);

        // The three nullable ids default to 0 when their value is null, so a missing id reaches
        // the Book as 0, not as a null Integer.
        int mainCategoryId = 0;
        if (values[Arrays.asList(columns).indexOf(COLUMN_MAIN_CATEGORY_ID)] != null)
            mainCategoryId = Integer.parseInt(values[Arrays.asList(columns).indexOf(COLUMN_MAIN_CATEGORY_ID)]);

        int parentCollectionBookId = 0;
        if (values[Arrays.asList(columns).indexOf(COLUMN_PARENT_COLLECTION_BOOK_ID)] != null)
            parentCollectionBookId = Integer.parseInt(values[Arrays.asList(columns).indexOf(COLUMN_PARENT_COLLECTION_BOOK_ID)]);

        int originalRelatedBookId = 0;
        if (values[Arrays.asList(columns).indexOf(COLUMN_ORIGINAL_RELATED_BOOK_ID)] != null)
            originalRelatedBookId = Integer.parseInt(values[Arrays.asList(columns).indexOf(COLUMN_ORIGINAL_RELATED_BOOK_ID)]);

        Date contentUpdatedDate = contentUpdatedDateLong == -1 ? null : new Date(contentUpdatedDateLong);

        // Booleans are stored as text and are true only for "1", compared ignoring case; "0" or
        // any other text gives false. The int ids autobox into the Integer parameters.
        return new Book(Integer.parseInt(values[Arrays.asList(columns).indexOf(COLUMN_ID)])

                , values[Arrays.asList(columns).indexOf(COLUMN_NAME)]

                , values[Arrays.asList(columns).indexOf(COLUMN_IS_ACTIVE)].equalsIgnoreCase("1")

                , values[Arrays.asList(columns).indexOf(COLUMN_LANGUAGE_KEY)]

                , values[Arrays.asList(columns).indexOf(COLUMN_BRIEF)]

                , values[Arrays.asList(columns).indexOf(COLUMN_HAS_TEXT_CONTENT)].equalsIgnoreCase("1")

                , mainCategoryId

                , values[Arrays.asList(columns).indexOf(COLUMN_IS_COLLECTION)].equalsIgnoreCase("1")

                , parentCollectionBookId

                , originalRelatedBookId

                , updatedDate

                , contentUpdatedDate

                , values[Arrays.asList(columns).indexOf(COLUMN_IMG_URL)]

                , values[Arrays.asList(columns).indexOf(COLUMN_PDF_URL)]

                , values[Arrays.asList(columns).indexOf(COLUMN_IS_DOWNLOADED)].equalsIgnoreCase("1")

                , values[Arrays.asList(columns).indexOf(COLUMN_IS_FAVORITE)].equalsIgnoreCase("1")

        );


    }

    /**
     * Returns the shared DAO, creating it on the first call from the default DataBaseHelper. The
     * second null check inside the lock stops two threads that both passed the first check from
     * each creating one. An exception from the helper propagates and leaves sDao null, so the next
     * call tries again.
     */
    public static Dao<Book, Integer> getDao()
            throws Exception {
        if (sDao == null) {
            synchronized (Book.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Book.class);
                }
            }
        }
        return sDao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Book book = (Book) o;
        // Books are equal when their ids match, whatever the other fields hold; the receiver's id
        // must be non-null here.
        return id.equals(book.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it hashes only id, so a Book stays findable in hash sets
        // and maps only while its id does not change.
        return id.hashCode();
    }

    /**
     * Getters & Setters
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

    public Integer getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(Integer mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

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

    public boolean isTextDownloaded() {
        return isTextDownloaded;
    }

    public void setTextDownloaded(boolean textDownloaded) {
        isTextDownloaded = textDownloaded;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Parcelable requires; it delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with Book(Parcel): each write has a matching read at the
        // same position, so adding or moving a field means changing both. writeValue is used for
        // the Integer fields so that a null survives the round trip.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        // Each boolean goes as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(isActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.languageKey);
        dest.writeString(this.brief);
        dest.writeByte(hasTextContent ? (byte) 1 : (byte) 0);
        dest.writeValue(this.mainCategoryId);
        dest.writeByte(isCollection ? (byte) 1 : (byte) 0);
        dest.writeValue(this.parentCollectionBookId);
        dest.writeValue(this.originalRelatedBookId);
        // A null date is written as -1, which the reader turns back into null; a date of exactly
        // -1 ms would also come back as null.
        dest.writeLong(this.updatedDate != null ? this.updatedDate.getTime() : -1);
        dest.writeLong(this.contentUpdatedDate != null ? this.contentUpdatedDate.getTime() : -1);
        dest.writeString(this.imageUrl);
        dest.writeString(this.pdfUrl);
        dest.writeByte(isTextDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
    }

    protected Book(Parcel in) {
        // readValue restores the Integer, or null, written by writeValue; it needs a class loader
        // to rebuild the object, so Integer's is passed.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.isActive = in.readByte() != 0;
        this.languageKey = in.readString();
        this.brief = in.readString();
        this.hasTextContent = in.readByte() != 0;
        this.mainCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollection = in.readByte() != 0;
        this.parentCollectionBookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.originalRelatedBookId = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpUpdatedDate = in.readLong();
        this.updatedDate = tmpUpdatedDate == -1 ? null : new Date(tmpUpdatedDate);
        long tmpContentUpdatedDate = in.readLong();
        this.contentUpdatedDate = tmpContentUpdatedDate == -1 ? null : new Date(tmpContentUpdatedDate);
        this.imageUrl = in.readString();
        this.pdfUrl = in.readString();
        this.isTextDownloaded = in.readByte() != 0;
        this.isFavorite = in.readByte() != 0;
    }
}

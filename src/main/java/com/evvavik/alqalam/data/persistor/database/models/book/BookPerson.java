/*
 * ORMLite- and Gson-mapped link between a book and a person in a given role, which can also travel
 * in an Android Parcel. The database generates each row's id, and the three link columns together
 * form a unique combination, so the same book, person and role cannot be stored twice. getDao
 * lazily creates one DAO that every caller shares, and BookPersonQuery works through it.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

/**
 * JSON keys not listed in this class are skipped when Jackson reads it, rather than causing an
 * error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = BookPerson.TABLE_BOOK_PERSON)
public class BookPerson implements Parcelable {

    public static final String TAG = BookPerson.class.getSimpleName();
    public static final String TABLE_BOOK_PERSON = "BookPerson";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_PERSON_ID = "person_id";
    public static final String COLUMN_PERSON_RULE_ID = "person_rule_id";
    public static final String JSON_BOOK_ID = "bookId";
    public static final String JSON_PERSON_ID = "personId";
    /**
     * personRuleId is filled from the JSON key personType.
     */
    public static final String JSON_PERSON_RULE_ID = "personType";

    private static volatile Dao<BookPerson, Integer> sDao;

    /**
     * The database assigns id on create; BookPersonQuery copies a stored id onto an incoming
     * object so that an update targets the existing row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(uniqueCombo = true, columnName = COLUMN_BOOK_ID)
    @SerializedName(JSON_BOOK_ID)
    private Integer bookId;

    @DatabaseField(uniqueCombo = true, columnName = COLUMN_PERSON_ID)
    @SerializedName(JSON_PERSON_ID)
    private int personId;

    @DatabaseField(uniqueCombo = true, columnName = COLUMN_PERSON_RULE_ID)
    @SerializedName(JSON_PERSON_RULE_ID)
    private int personRuleId;

    public BookPerson() {

    }

    /**
     * Parameters come in the order book, role, person, which differs from the field order;
     * personId and personRuleId are both int, so swapped arguments compile without warning.
     */
    public BookPerson(Integer bookId, int personRuleId, int personId) {
        this.bookId = bookId;
        this.personRuleId = personRuleId;
        this.personId = personId;
    }

    /**
     * Same double-checked lazy setup as Book.getDao: the first call builds the DAO, later calls
     * return the shared one, and an exception leaves sDao null for a retry.
     */
    public static Dao<BookPerson, Integer> getDao()
            throws Exception {
        if (sDao == null) {
            synchronized (BookPerson.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(BookPerson.class);
                }
            }
        }
        return sDao;
    }

    /**
     * Getters & Setters
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getPersonRuleId() {
        return personRuleId;
    }

    public void setPersonRuleId(int personRuleId) {
        this.personRuleId = personRuleId;
    }

    /**
     * Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BookPerson> CREATOR = new Parcelable.Creator<BookPerson>() {
        public BookPerson createFromParcel(Parcel source) {
            return new BookPerson(source);
        }

        public BookPerson[] newArray(int size) {
            return new BookPerson[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is not parcelled, so an object read back has id 0 until it is set again; the reader
        // must consume the values in this same order.
        dest.writeValue(this.bookId);
        dest.writeInt(this.personId);
        dest.writeInt(this.personRuleId);
    }

    protected BookPerson(Parcel in) {
        this.bookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.personId = in.readInt();
        this.personRuleId = in.readInt();
    }
}

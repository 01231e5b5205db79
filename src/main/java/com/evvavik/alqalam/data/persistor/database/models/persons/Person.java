/*
 * Person row holding just an id and an image URL, which also serves as a Jackson-mapped JSON model
 * that ignores unknown keys and as an Android Parcelable. Its static helpers share one lazily
 * created DAO. They save rows by primary key with createOrUpdate, either singly or in one batch,
 * or fetch one row by id. Each helper logs and swallows exceptions.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Person.TABLE_PERSON)
public class Person implements Parcelable {
    public static final String TABLE_PERSON = "Person";
    private static final String TAG = Person.class.getName();

    public static final String JSON_ID = "personId";
    /**
     * The JSON key personId feeds the id column, which is the primary key supplied by the data
     * rather than generated locally.
     */
    @JsonProperty(JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    public static final String COLUMN_ID = "id";

    public static final String JSON_IMAGE_URL = "imgURL";
    @JsonProperty(JSON_IMAGE_URL)
    @DatabaseField(columnName = COLUMN_IMAGE_URL)
    private String imageURL;

    public static final String COLUMN_IMAGE_URL = "image_url";

    /**
     * Cached DAO shared by all static helpers, created on the first getDao call from
     * DataBaseHelper's default instance.
     */
    private static Dao<Person, Integer> sDao = null;

    /**
     * Holding the class lock makes the null check and assignment atomic, so concurrent first calls
     * create a single DAO.
     */
    public static Dao<Person, Integer> getDao() throws Exception {
        synchronized (Person.class) {
            if (null == sDao) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(Person.class);
            }
            return sDao;
        }
    }

    public Person() {
    }

    public Person(Integer id, String imageURL) {
        this.id = id;
        this.imageURL = imageURL;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because id may be null; fields must be written in the same order the
        // Parcel constructor reads them.
        dest.writeValue(this.id);
        dest.writeString(this.imageURL);
    }

    protected Person(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageURL = in.readString();
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    protected static void update(Person person) {
        try {
            getDao().createOrUpdate(person);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns false if any save throws; items after the failing one are not saved.
     */
    protected static boolean update(final List<Person> personList) {
        try {
            final Dao<Person, Integer> personDao = getDao();
            personDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Person person : personList) {
                        personDao.createOrUpdate(person);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Null when no row has this id or when the lookup fails.
     */
    protected static Person getPerson(int id) {
        try {
            return getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    protected static List<Person> getAllPersons(String selectedLanguage) {
        return null;
    }
}

/*
 * Per-language name and brief for a person, stored as a table row, parsed from JSON by Gson field
 * names and passable as a Parcelable. In practice a row is identified by the pair (person_id,
 * language_key), which is declared as a unique combo, while id is a locally generated key that the
 * batch update copies from the stored row. Two raw SQL queries join to BookPerson (and to Person
 * and Book) to find people in a given role, and both map rows back through
 * getPersonLanguage(String[], String[]). All static helpers share one cached DAO and turn
 * exceptions into a log line plus null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = PersonLanguage.TABLE_PERSON_LANGUAGE)
public class PersonLanguage implements Parcelable {
    public static final String TABLE_PERSON_LANGUAGE = "PersonLanguage";
    private static final String TAG = PersonLanguage.class.getName();

    /**
     * Generated locally by the database and absent from both JSON and the Parcel, so fresh or
     * unparceled objects carry 0 until update copies in a stored id.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;

    public static final String COLUMN_ID = "id";

    public static final String JSON_PERSON_ID = "personId";
    /**
     * Together with languageKey this forms the unique pair, so one person has at most one row per
     * language.
     */
    @SerializedName(JSON_PERSON_ID)
    @DatabaseField(columnName = COLUMN_PERSON_ID, uniqueCombo = true)
    private Integer personId;

    public static final String COLUMN_PERSON_ID = "person_id";

    public static final String JSON_NAME = "name";
    @SerializedName(JSON_NAME)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    public static final String COLUMN_NAME = "name";

    public static final String JSON_BRIEF = "brief";
    @SerializedName(JSON_BRIEF)
    @DatabaseField(columnName = COLUMN_BRIEF)
    private String brief;

    public static final String COLUMN_BRIEF = "brief";

    public static final String JSON_LANGUAGE_KEY = "lang";
    @SerializedName(JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY, uniqueCombo = true)
    private String languageKey;

    public static final String COLUMN_LANGUAGE_KEY = "language_key";

    /**
     * Lazily created DAO shared by all static helpers and guarded by the class lock in getDao.
     */
    private static Dao<PersonLanguage, Integer> sDao = null;

    public static Dao<PersonLanguage, Integer> getDao() throws Exception {
        synchronized (PersonLanguage.class) {
            if (null == sDao) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(PersonLanguage.class);
            }
            return sDao;
        }
    }

    public PersonLanguage() {
    }

    public PersonLanguage(Integer personId, String name, String brief, String languageKey) {
        this.personId = personId;
        this.name = name;
        this.brief = brief;
        this.languageKey = languageKey;
    }

    /**
     * Builds an object from a raw result row by finding each column's position by name, so the
     * SELECT may list columns in any order; e.g. with columns [person_id, name, language_key,
     * brief] the brief is read from index 3. person_id goes through Integer.parseInt and id stays
     * 0. A column missing from the row gives index -1 and an ArrayIndexOutOfBoundsException.
     */
    public static PersonLanguage getPersonLanguage(String[] columnNames, String[] resultColumns) {
        return new PersonLanguage(
                Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_PERSON_ID)]),
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_NAME)],
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_BRIEF)],
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_LANGUAGE_KEY)]);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is not written, and the fields must stay in the order the Parcel constructor reads
        // them.
        dest.writeValue(this.personId);
        dest.writeString(this.name);
        dest.writeString(this.brief);
        dest.writeString(this.languageKey);
    }

    protected PersonLanguage(Parcel in) {
        this.personId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.brief = in.readString();
        this.languageKey = in.readString();
    }

    public static final Parcelable.Creator<PersonLanguage> CREATOR = new Parcelable.Creator<PersonLanguage>() {
        public PersonLanguage createFromParcel(Parcel source) {
            return new PersonLanguage(source);
        }

        public PersonLanguage[] newArray(int size) {
            return new PersonLanguage[size];
        }
    };

    protected static void update(PersonLanguage personLanguage) {
        try {
            getDao().createOrUpdate(personLanguage);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Upserts by (personId, languageKey). If a stored row exists, its id is copied onto the
     * incoming object so update overwrites that row; otherwise createOrUpdate inserts it. Without
     * the id copy, a second row with the same pair would break the unique combo. A lookup error
     * also reads as not stored and leads to an insert. The first exception stops the batch and
     * returns false; a null personId is one cause, since it cannot unbox to the int parameter of
     * getPersonLanguage.
     */
    protected static boolean update(final List<PersonLanguage> personLanguageList) {
        try {
            final Dao<PersonLanguage, Integer> personLanguageDao = getDao();
            personLanguageDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (PersonLanguage personLanguage : personLanguageList) {
                        PersonLanguage stored = getPersonLanguage(personLanguage.getPersonId(), personLanguage.getLanguageKey());
                        if (null != stored) {
                            personLanguage.setId(stored.getId());
                            personLanguageDao.update(personLanguage);
                        } else {
                            personLanguageDao.createOrUpdate(personLanguage);
                        }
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
     * Returns the first row for this person and language, or null when none exists or the query
     * fails.
     */
    protected static PersonLanguage getPersonLanguage(int personId, String selectedLanguage) {
        try {
            QueryBuilder<PersonLanguage, Integer> qb = getDao().queryBuilder();
            Where<PersonLanguage, Integer> where = qb.where();
            where.eq(PersonLanguage.COLUMN_PERSON_ID, personId)
                    .and().eq(PersonLanguage.COLUMN_LANGUAGE_KEY, selectedLanguage);
            return qb.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Finds the person holding role wantedPersonRule on the given book, with their name in
     * selectedLanguage. The language is bound as a ? parameter, while the two ints are
     * concatenated into the SQL. Results are sorted by name and only the first is returned, so
     * with translators named B and A, A wins. An empty result makes get(0) throw, which is caught
     * and turned into null.
     */
    protected static PersonLanguage getPersonLanguageByBookId(int bookId, int wantedPersonRule, String selectedLanguage) {
        try {
            GenericRawResults<PersonLanguage> rawResults = getDao().queryRaw("SELECT " + "DISTINCT " +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_PERSON_ID + " ," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_NAME + "," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_LANGUAGE_KEY + "," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_BRIEF + " " +
                    "FROM " + PersonLanguage.TABLE_PERSON_LANGUAGE + " " +
                    "INNER JOIN BookPerson ON " +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_PERSON_ID + " = " +
                    "BookPerson.person_id " +
                    "WHERE " + PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_LANGUAGE_KEY + " = ?" +
                    " AND BookPerson.person_rule_id = " + wantedPersonRule +
                    " AND BookPerson.book_id = " + bookId +
                    " ORDER BY " + PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_NAME,
                    new RawRowMapper<PersonLanguage>() {
                        @Override
                        public PersonLanguage mapRow(String[] columnNames, String[] resultColumns) {
                            return PersonLanguage.getPersonLanguage(columnNames, resultColumns);
                        }
                    }, String.valueOf(selectedLanguage));
            return rawResults.getResults().get(0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Lists each person with role wantedPersonRule on at least one active book (is_active = 1)
     * whose language_key equals selectedLanguage, using their name in that same language. The same
     * value fills both ? placeholders, hence the argument passed twice. The join to Person drops
     * names whose person_id has no Person row. DISTINCT over the four selected columns collapses a
     * person linked to several books into one entry. Results are ordered by name, and null is
     * returned on error.
     */
    protected static List<PersonLanguage> getAllPersons(String selectedLanguage, int wantedPersonRule) {
        try {
            GenericRawResults<PersonLanguage> rawResults = getDao().queryRaw("SELECT DISTINCT " + PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_PERSON_ID + "," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_NAME + "," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_LANGUAGE_KEY + "," +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_BRIEF + " " +
                    "FROM " + PersonLanguage.TABLE_PERSON_LANGUAGE + " " +
                    "INNER JOIN " + Person.TABLE_PERSON + " ON " +
                    PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_PERSON_ID + " = " +
                    Person.TABLE_PERSON + "." + Person.COLUMN_ID + " " +
                    "INNER JOIN BookPerson ON " +
                    "BookPerson.person_id = " +
                    Person.TABLE_PERSON + "." + Person.COLUMN_ID + " " +
                    "INNER JOIN Book ON " +
                    "BookPerson.book_id = " +
                    "Book.id " +
                    "WHERE Book.language_key = ?" +
                    " AND " + PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_LANGUAGE_KEY + " = ?" +
                    " AND Book.is_active = 1 " +
                    " AND BookPerson.person_rule_id = " + wantedPersonRule +
                    " ORDER BY " + PersonLanguage.TABLE_PERSON_LANGUAGE + "." + PersonLanguage.COLUMN_NAME, new RawRowMapper<PersonLanguage>() {
                @Override
                public PersonLanguage mapRow(String[] columnNames, String[] resultColumns) {
                    return PersonLanguage.getPersonLanguage(columnNames, resultColumns);
                }
            }, String.valueOf(selectedLanguage), String.valueOf(selectedLanguage));
            return rawResults.getResults();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
}

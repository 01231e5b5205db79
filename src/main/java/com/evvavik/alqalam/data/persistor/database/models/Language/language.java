/*
 * Maps each row of the Language table and each Gson-parsed JSON object onto the same four fields,
 * and offers static helpers that read and write those rows. Every helper first obtains the shared
 * ORMLite DAO through getDao and then makes one ORMLite call. On any exception it logs the message
 * and returns a neutral result (nothing, false or null) instead of throwing. getLanguages also
 * reads a boolean resource to decide whether to limit the result to a fixed set of language keys.
 */
package com.evvavik.alqalam.data.persistor.database.models.Language;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.R;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = language.TABLE_NAME)
public class language {
    /**
     * JSON keys differ from the column names below, for example JSON "Name" versus column "name"
     * and "writingDirection" versus "writing_direction", so each field carries both annotations.
     */
    public static final String JSON_ID = "id";
    public static final String JSON_NAME = "Name";
    public static final String JSON_LANGUAGE_KEY = "key";
    public static final String JSON_LANGUAGE_WRITING_DIRECTION = "writingDirection";

    public static final String TABLE_NAME = "Language";

    private static final String LANGUAGE_ID = "id";
    private static final String LANGUAGE_NAME = "name";
    private static final String LANGUAGE_KEY = "key";
    private static final String LANGUAGE_WRITING_DIRECTION = "writing_direction";

    // Dao
    private static Dao<language, Integer> sDao;
    /**
     * Log tag holding the fully qualified class name.
     */
    private static final String TAG = language.class.getName();

    /**
     * id = true makes this an assigned primary key, not a generated one, so createOrUpdate finds
     * an existing row by the value supplied in the data.
     */
    @DatabaseField(columnName = LANGUAGE_ID, id = true)
    @SerializedName(JSON_ID)
    int languageId;

    @DatabaseField(columnName = LANGUAGE_NAME)
    @SerializedName(JSON_NAME)
    String languageName;

    @DatabaseField(columnName = LANGUAGE_KEY)
    @SerializedName(JSON_LANGUAGE_KEY)
    String languageKey;

    @DatabaseField(columnName = LANGUAGE_WRITING_DIRECTION)
    @SerializedName(JSON_LANGUAGE_WRITING_DIRECTION)
    String languageWriting_direction;

    /**
     * ORMLite needs a no-argument constructor to build instances from query results.
     */
    public language() {
    }

    public language(int id, String name, String key, String writingDirection) {
        this.languageId = id;
        this.languageName = name;
        this.languageKey = key;
        this.languageWriting_direction = writingDirection;
    }

    public String getLanguageWriting_direction() {
        return languageWriting_direction;
    }

    public void setLanguageWriting_direction(String languageWriting_direction) {
        this.languageWriting_direction = languageWriting_direction;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    /**
     * The context argument is not used; the DAO always comes from the default helper instance.
     * Synchronizing on the class makes the null check and the assignment one step, so concurrent
     * first callers share a single cached DAO.
     */
    private static Dao<language, Integer> getDao(Context context) throws Exception {
        synchronized (language.class) {
            if (sDao == null) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(language.class);
            }
            return sDao;
        }
    }

    /**
     * createOrUpdate inserts when no row has this id and updates it otherwise; a failure is only
     * logged, so the caller cannot tell it happened.
     */
    public static void update(Context context, language language) {
        try {
            getDao(context).createOrUpdate(language);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs every createOrUpdate inside callBatchTasks so ORMLite can apply them as one batch. It
     * returns true only when the whole batch finished without an exception. An empty list performs
     * no writes and still returns true.
     */
    public static boolean update(Context context, final List<language> languageList) {
        try {
            // Declared final so the anonymous Callable below can capture it.
            final Dao dao = getDao(context);
            dao.callBatchTasks(
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            for (language language : languageList) {
                                dao.createOrUpdate(language);
                            }

                            // callBatchTasks' result is ignored; success is reported by the return
                            // that follows the call.
                            return true;
                        }
                    });
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * ORMLite deletes by the object's id, so only languageId has to be set.
     */
    public static void delete(Context context, language language) {
        try {
            getDao(context).delete(language);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public static language getLanguage(Context context, int id) {
        try {
            return getDao(context).queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * The key column is not declared unique, so several rows may match; ordering by id ascending
     * makes queryForFirst return the lowest id, e.g. rows 7 and 3 with key "en" yield row 3.
     * Returns null when nothing matches.
     */
    public static language getLanguage(Context context, String key) {
        try {
            QueryBuilder<language, Integer> qb = getDao(context).queryBuilder();
            qb.where().eq(LANGUAGE_KEY, key);
            qb.orderBy(LANGUAGE_ID, true);
            return qb.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public static List<language> getLanguages(Context context) {
        String[] supportedLanguages = {
                "ur", //Urdu
                "ar", //Arabic
                "fa", //Persian
                "sq", //Albanian
                "en", //English
                "yo", //Yoruba
                "sw", // Swahili
                "ha", //Hausa
                "ml", //Malayalam
                "tg", //Tajik
                "tr", //Turkish
                "pa", //Punjabi
                "ru", //Russian
                "fr", //French
                "id", //Indonesian
                "az", //Azerbaijani
                "bn", //Bengali
                "th", //Thai
                "bs", // Bosnian
                "zh" //Chinese
        };
        try {
            QueryBuilder<language, Integer> qb = getDao(context).queryBuilder();
            // Restrict to the supported languages only when the cover shows the book language
            if (context.getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                // The cast to Object[] passes the array as the varargs list, so each key becomes a
                // separate IN value.
                qb.where().in(LANGUAGE_KEY, (Object[]) supportedLanguages);
            }
            // Results are ordered by id ascending whether or not they are filtered. An empty list
            // means no row matched, and null means the query failed.
            qb.orderBy(LANGUAGE_ID, true);
            return qb.query();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}

/*
 * Keeps one long value per key in a private shared-preferences file through a lazily created
 * singleton. Callers pass one of the key constants to persist, read with get and reset with clear.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("WeakerAccess")
public class ApiPreferences {
  public static final String CONTENT_LAST_UPDATED_DATE = "content_last_updated_date";
  public static final String NEWS_LAST_UPDATED_DATE = "news_last_updated_date";
  public static final String BOOK_LAST_UPDATED_DATE = "book_last_updated_date";
  public static final String CATEGORIES_LAST_UPDATED_DATE = "categories_last_updated_date";
  public static final String LANGUAGE_LAST_UPDATED_DATE = "language_last_updated_date";
  public static final String PERSON_LAST_UPDATED_DATE = "person_last_updated_date";
  public static final String COLLECTION_LAST_UPDATED_DATE="collection_last_updated_date";

  private SharedPreferences preferences;
  private static ApiPreferences instance;
  private static final String DATABASE_NAME = "api_last_updated_date";

  /**
   * Only the context of the first call opens the file; contexts passed later are ignored.
   */
  public static ApiPreferences getInstance(Context context) {
    if (instance == null) {
      instance = new ApiPreferences(context, DATABASE_NAME);
    }
    return instance;
  }

  private ApiPreferences(final Context context, final String databaseName) {
    preferences = context.getSharedPreferences(databaseName, Context.MODE_PRIVATE);
  }

  public void persist(String key, Long val) {
    // val is unboxed, so null throws NullPointerException; apply writes to disk in the background.
    preferences.edit().putLong(key, val).apply();
  }

  public Long get(String key) {
    // An absent key and a cleared key both read as -1.
    return preferences.getLong(key, -1);
  }

  public void clear(String key) {
    persist(key, Long.valueOf(-1));
  }
}

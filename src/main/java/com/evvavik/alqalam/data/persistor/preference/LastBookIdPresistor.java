/*
 * Keeps one integer book id per language key in the LastBookId preferences file. addLastBookID
 * reads the whole file into a map and sets one entry, and store clears the file before writing
 * every entry back.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookIdPresistor {
  public static final String LAST_BOOK_ID_DATABASE_NAME = "LastBookId";

  public static void clear(Context context) {
    context.getSharedPreferences(LAST_BOOK_ID_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  public static void store(Context context, Map<String, Integer> ids) {
    clear(context);
    SharedPreferences preferences = context.getSharedPreferences(LAST_BOOK_ID_DATABASE_NAME,
        Context.MODE_PRIVATE);
    for (Map.Entry<String, Integer> entry : ids.entrySet()) {
      // Each entry gets its own editor and apply; a null value throws NullPointerException on
      // unboxing.
      preferences.edit().putInt(entry.getKey(), entry.getValue()).apply();
    }
  }

  public static Map<String, Integer> getMap(Context context) {
    Map<String, Integer> idMap = new HashMap<>();
    SharedPreferences preferences = context.getSharedPreferences(LAST_BOOK_ID_DATABASE_NAME,
        Context.MODE_PRIVATE);
    Map<String, ?> storedIds = preferences.getAll();
    for (Map.Entry<String, ?> entry : storedIds.entrySet()) {
      // The cast assumes every stored value is an int, as store writes them.
      idMap.put(entry.getKey(), (Integer) entry.getValue());
    }
    return idMap;
  }

  public static Integer getLastBook(Context context, String languageKey) {
    // Reads the file twice; -1 stands for no id stored under this key.
    if (getMap(context).get(languageKey) != null) {
      return getMap(context).get(languageKey);
    } else {
      return -1;
    }
  }

  public static void addLastBookID(Context context, String languageKey, Integer id) {
    Map<String, Integer> idMap = getMap(context);
    idMap.put(languageKey, id);
    store(context, idMap);
  }

}

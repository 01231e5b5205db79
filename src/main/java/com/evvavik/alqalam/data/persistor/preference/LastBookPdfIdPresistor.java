/*
 * Keeps one integer PDF book id per language key in the LastBookIdPdf file, apart from the
 * LastBookId file. addLastPdfBookID loads every entry and replaces one, then store clears the file
 * and writes all entries again.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookPdfIdPresistor {
  public static final String LAST_BOOK_PDF_ID_DATABASE_NAME = "LastBookIdPdf";

  public static void clear(Context context) {
    context.getSharedPreferences(LAST_BOOK_PDF_ID_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  public static void store(Context context, Map<String, Integer> ids) {
    clear(context);
    SharedPreferences preferences = context.getSharedPreferences(LAST_BOOK_PDF_ID_DATABASE_NAME,
        Context.MODE_PRIVATE);
    for (Map.Entry<String, Integer> entry : ids.entrySet()) {
      // One editor and apply per entry; a null id throws NullPointerException when unboxed.
      preferences.edit().putInt(entry.getKey(), entry.getValue()).apply();
    }
  }

  public static Map<String, Integer> getMap(Context context) {
    Map<String, Integer> idMap = new HashMap<>();
    SharedPreferences preferences = context.getSharedPreferences(LAST_BOOK_PDF_ID_DATABASE_NAME,
        Context.MODE_PRIVATE);
    Map<String, ?> storedIds = preferences.getAll();
    for (Map.Entry<String, ?> entry : storedIds.entrySet()) {
      // Each value is cast to Integer, so the file must hold only ints.
      idMap.put(entry.getKey(), (Integer) entry.getValue());
    }
    return idMap;
  }

  public static Integer getLastPdfBook(Context context, String languageKey) {
    // Missing keys give -1; the map is read from the file twice.
    if (getMap(context).get(languageKey) != null) {
      return getMap(context).get(languageKey);
    } else {
      return -1;
    }
  }

  public static void addLastPdfBookID(Context context, String languageKey, Integer id) {
    Map<String, Integer> idMap = getMap(context);
    idMap.put(languageKey, id);
    store(context, idMap);
  }
}

package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookPdfIdPresistor {
  public static final String LastBookId_Pdf_DATABASE_NAME = "LastBookIdPdf";

  public static void clear(Context context) {
    context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  /**
   * The file is emptied first, so after the loop only the given keys remain. A null id fails when
   * it is unboxed.
   */
  public static void store(Context context, Map<String, Integer> notes) {
    clear(context);
    SharedPreferences preferences = context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME,
        Context.MODE_PRIVATE);
    for (Map.Entry<String, Integer> note : notes.entrySet()) {
      preferences.edit().putInt(note.getKey().toString(), note.getValue()).apply();
    }
  }

  /**
   * The cast assumes every value in this file is an int. Any other type throws ClassCastException.
   */
  public static Map<String, Integer> getMap(Context context) {
    Map<String, Integer> idMap = new HashMap<>();
    SharedPreferences preferences = context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME,
        Context.MODE_PRIVATE);
    Map<String, ?> currentNotes = preferences.getAll();
    for (Map.Entry<String, ?> note : currentNotes.entrySet()) {
      idMap.put(note.getKey().toString(), (Integer) note.getValue());
    }
    return idMap;
  }

  /**
   * Gives -1 when no PDF book id is stored for the key.
   */
  public static Integer getLastPdfBook(Context context, String LangaugeKey) {
    if (getMap(context).get(LangaugeKey) != null) {
      return getMap(context).get(LangaugeKey);
    } else {
      return -1;
    }
  }

  /**
   * To change one key, the whole map is read and every entry is written again.
   */
  public static void addLastPdfBookID(Context context, String LangaugeKey, Integer Id) {
    Map<String, Integer> IDMap = getMap(context);
    IDMap.put(LangaugeKey, Id);
    store(context, IDMap);
  }
}

package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookIdPresistor {
  public static final String LastBookId_DATABASE_NAME = "LastBookId";

  public static void clear(Context context) {
    context.getSharedPreferences(LastBookId_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  /**
   * The file is cleared first and each entry is then written with its own apply. Afterwards the
   * file holds exactly the map's keys. A null value fails when it is unboxed.
   */
  public static void store(Context context, Map<String, Integer> notes) {
    clear(context);
    SharedPreferences preferences = context.getSharedPreferences(LastBookId_DATABASE_NAME,
        Context.MODE_PRIVATE);
    for (Map.Entry<String, Integer> note : notes.entrySet()) {
      preferences.edit().putInt(note.getKey().toString(), note.getValue()).apply();
    }
  }

  /**
   * Every stored value is cast to Integer, so a value of another type in this file throws
   * ClassCastException.
   */
  public static Map<String, Integer> getMap(Context context) {
    Map<String, Integer> idMap = new HashMap<>();
    SharedPreferences preferences = context.getSharedPreferences(LastBookId_DATABASE_NAME,
        Context.MODE_PRIVATE);
    Map<String, ?> currentNotes = preferences.getAll();
    for (Map.Entry<String, ?> note : currentNotes.entrySet()) {
      idMap.put(note.getKey().toString(), (Integer) note.getValue());
    }
    return idMap;
  }

  /**
   * Gives -1 when the key has no id. When an id exists, the file is read twice.
   */
  public static Integer getLastBook(Context context, String LangaugeKey) {
    if (getMap(context).get(LangaugeKey) != null) {
      return getMap(context).get(LangaugeKey);
    } else {
      return -1;
    }
  }

  /**
   * Reads the whole map, changes one key and rewrites every entry.
   */
  public static void addLastBookID(Context context, String LangaugeKey, Integer Id) {
    Map<String, Integer> IDMap = getMap(context);
    IDMap.put(LangaugeKey, Id);
    store(context, IDMap);
  }

}

/*
 * Persists reading positions as Mark objects stored as JSON strings and maps a saved Mark to a
 * page of a ContentView. The last_pos file holds one last-position mark and, beside it, a last PDF
 * page per book id. The notesPrefs file holds one mark per book id and is updated by reading all
 * of it, changing one entry, clearing, and rewriting. JSON errors in either direction are logged
 * and rethrown as RuntimeException.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evvavik.alqalam.business.json.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import my.smart.reader.ContentView;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

public class MarkHandler {

  /**
   * Holds both the single last-position mark under KEY and the per-book PDF pages, keyed by the
   * decimal book id.
   */
  private static final String DATABASE_NAME = "last_pos";
  private static final String KEY = "last_pos_key";
  private static final String NOTES_DATABASE_NAME = "notesPrefs";
  private static final String TAG = "MarkHandler";

  public static void storeLastPositionOfBook(Context context, Mark mark) {
    SharedPreferences sharedPref = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
    // Overwrites the one entry under KEY, so only the latest saved position survives, whatever
    // book it belongs to.
    sharedPref.edit().putString(KEY, getMarkAsString(mark)).apply();
  }

  public static Mark getLastPositionOfBook(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
    // A missing entry gives null, which getMark passes back as a null Mark.
    return getMark(prefs.getString(KEY, null));
  }

  public static void saveLastBookPdfPage(Context context, int bookID, int bookPage) {
    SharedPreferences sharedPref = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
    sharedPref.edit().putInt(String.valueOf(bookID), bookPage).apply();
  }

  public static int getLastBookPdfPage(Context context, int bookID) {
    SharedPreferences prefs = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
    // -1 means no page was saved for this book id.
    return prefs.getInt(String.valueOf(bookID), -1);
  }

  private static String getMarkAsString(Mark mark) {
    try {
      return JsonParser.getInstance().writeJson(mark);
    } catch (JsonProcessingException e) {
      Log.e(TAG, "error at writing mark", e);
      // The RuntimeException carries only the message; the cause goes only to the log.
      throw new RuntimeException("error at writing mark");
    }
  }

  private static Mark getMark(String markAsString) {
    if (markAsString == null) {
      return null;
    }
    try {
      return JsonParser.getInstance().readJson(markAsString, Mark.class);
    } catch (IOException e) {
      Log.e(TAG, "error at reading mark", e);
      throw new RuntimeException("error at reading mark");
    }
  }

  /**
   * -1 for a null mark, distinct from the 0 getPageFromMark returns when nothing matches.
   */
  public static int getPage(ContentView contentView, Mark mark) {
    if (mark != null) {
      return getPageFromMark(contentView, mark);
    }
    return -1;
  }

  /**
   * Walks the pages in the map's order and returns the key of the first page with the mark's
   * content id and content type, case ignored, that the mark fits by the offset rules below.
   */
  private static int getPageFromMark(ContentView contentView, Mark mark) {
    for (Map.Entry<Integer, Page> entry : contentView.getPages().entrySet()) {
      Page page = entry.getValue();
      if (!page.getContentId().equals(mark.getContentId())) {
        continue;
      }
      if (!page.getContentType().equalsIgnoreCase(mark.getContentType())) {
        continue;
      }
      Log.d(TAG, "getPageFromMark: is page " + page.getPageNumber() + " marked?");
      if (mark.getStartOffset() >= page.getStartOffset()) {
        if (mark.getEndOffset() <= page.getEndOffset()) {
          Log.d(TAG, "getPageFromMark: page: " +
              "start " + page.getStartOffset() + ", " +
              "end " + page.getEndOffset() + ", " +
              "mark: " +
              "start " + mark.getStartOffset() + ", " +
              "end " + mark.getEndOffset() +
              "<- YES(1)");
          return entry.getKey();
        }
        // A mark running past the page end is still taken when the overrun is under half its
        // length, using integer division. For page 0-100, mark 80-110 overruns by 10, which is
        // under 15, so it is taken; mark 90-110 overruns by 10, which is not under 10, so it is
        // skipped.
        if ((mark.getEndOffset() - page.getEndOffset()) < (mark.getEndOffset() - mark.getStartOffset()) / 2) {
          Log.d(TAG, "getPageFromMark: page: " +
              "start " + page.getStartOffset() + ", " +
              "end " + page.getEndOffset() + ", " +
              "mark: " +
              "start " + mark.getStartOffset() + ", " +
              "end " + mark.getEndOffset() +
              "<- YES(2)");
          return entry.getKey();
        }
      } else {
        // A mark starting before this page is taken whatever its end, since both branches return.
        if (mark.getEndOffset() <= page.getEndOffset()) {
          Log.d(TAG, "getPageFromMark: page: " +
              "start " + page.getStartOffset() + ", " +
              "end " + page.getEndOffset() + ", " +
              "mark: " +
              "start " + mark.getStartOffset() + ", " +
              "end " + mark.getEndOffset() +
              "<- YES(3)");
          return entry.getKey();
        } else if (mark.getEndOffset() > page.getEndOffset()) {
          Log.d(TAG, "getPageFromMark: page: " +
              "start " + page.getStartOffset() + ", " +
              "end " + page.getEndOffset() + ", " +
              "mark: " +
              "start " + mark.getStartOffset() + ", " +
              "end " + mark.getEndOffset() +
              "<- YES(4)");
          return entry.getKey();
        }
      }
      Log.d(TAG, "getPageFromMark: page: " +
          "start " + page.getStartOffset() + ", " +
          "end " + page.getEndOffset() + ", " +
          "mark: " +
          "start " + mark.getStartOffset() + ", " +
          "end " + mark.getEndOffset() +
          "<- NO");
    }
    // 0 when no page of the mark's content passed the checks.
    return 0;
  }

  //below is for storing one mark per book id
  public static void clear(Context context) {
    // Empties the notes file, dropping the mark of every book.
    context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  public static void store(Context context, Map<String, Mark> notes) {
    clear(context);
    SharedPreferences preferences = context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE);
    for (Map.Entry<String, Mark> note : notes.entrySet()) {
      // Each mark is written as its own JSON string with a separate apply.
      preferences.edit().putString(note.getKey(), getMarkAsString(note.getValue())).apply();
    }
  }

  public static Map<String, Mark> getMap(Context context) {
    Map<String, Mark> notes = new HashMap<>();
    SharedPreferences preferences = context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE);
    Map<String, ?> currentNotes = preferences.getAll();
    for (Map.Entry<String, ?> note : currentNotes.entrySet()) {
      // Every stored value is parsed as Mark JSON, so one entry that fails to parse makes the
      // whole call throw.
      notes.put(note.getKey(), getMark(note.getValue().toString()));
    }
    return notes;
  }

  public static Mark getMarkfromMap(Context context, String bookId) {
    // Null when no mark is stored for bookId.
    return getMap(context).get(bookId);
  }

  public static void addMark(Context context, Mark mark, String bookId) {
    // Replaces any earlier mark for bookId, then rewrites the whole file.
    Map<String, Mark> noteMap = getMap(context);
    noteMap.put(bookId, mark);
    store(context, noteMap);
  }

}

/*
 * Persists a book's title list as JSON in the private "bookData" SharedPreferences under a key the
 * caller supplies. The last saved or loaded list is kept in a static field, which getBookTitles
 * returns.
 */
package my.smart.reader.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import my.smart.reader.Title;

public class ContentViewHelper {

    private static List<Title> bookTitles;

    public static void saveBookTitles(Context context,
                                      String bookKey, List<Title> titles) {
        SharedPreferences shp = context.getSharedPreferences("bookData", Context.MODE_PRIVATE);
        ObjectMapper mapper = new ObjectMapper();

        Log.d("TAG", "ContentViewHelper> writing " + titles.size() + " items");

        try {
            String json = mapper.writeValueAsString(titles);
            // apply writes asynchronously, and the static list is updated even when serialization
            // fails.
            shp.edit().putString(bookKey, json).apply();
            Log.d("TAG", "ContentViewHelper> json: " + json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        bookTitles = titles;
    }


    public static boolean loadBookTitles(Context context, String bookKey) {
        SharedPreferences shp = context.getSharedPreferences("bookData", Context.MODE_PRIVATE);
        String json = shp.getString(bookKey, "");
        Log.d("TAG", "ContentViewHelper>  " + bookKey + ":" + json);
        ObjectMapper mapper = new ObjectMapper();

        try {
            // On a parse failure the static list keeps its previous value, which may be null if
            // nothing was loaded yet.
            bookTitles = Arrays.asList(mapper.readValue(json, Title[].class));
            Log.d("TAG", "::-> ContentViewHelper> loaded: " + bookTitles.size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Checking json first short-circuits before the list is read, so a key with no saved data
        // returns false.
        return !TextUtils.isEmpty(json) && !bookTitles.isEmpty();
    }

    public static List<Title> getBookTitles() {
        return bookTitles;
    }
}

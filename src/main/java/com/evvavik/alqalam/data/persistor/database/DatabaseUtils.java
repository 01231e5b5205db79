package com.evvavik.alqalam.data.persistor.database;

import android.content.Context;

import com.evvavik.alqalam.R;

/**
 * Name and version of the app's main database. The file of that name in the assets is the bundled
 * database that is copied into the app's databases directory.
 */
public class DatabaseUtils {

    public static String getDatabaseName(Context context) {
        return context.getString(R.string.DATABASE_NAME);
    }

    public static int getDatabaseVersion(Context context) {
        return context.getResources().getInteger(R.integer.DATABASE_VERSION);
    }
}

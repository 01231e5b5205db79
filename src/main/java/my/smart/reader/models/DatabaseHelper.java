/*
 * Builds the SQLite schema for marks, highlights and pages through ORMLite, and gives each model
 * class its DAO. Callers run init once with a context before using any model's static helpers,
 * which read a DAO that init injects through setDao. Tables are created on first open. A raised
 * version drops and recreates every table, discarding the stored rows.
 */
package my.smart.reader.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "smartLibraryContents.sqlite";
    /**
     * Raising this number makes onUpgrade wipe and rebuild all three tables on the next open.
     */
    private static final int DATABASE_VERSION = 2;
    private static DatabaseHelper mDatabaseHelper;
    @SuppressWarnings("rawtypes")
    private Class[] mClasses = {Mark.class, Highlight.class, Page.class};

    /**
     * Pattern that Highlight and Mark use to turn creation dates into text.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String DATE_LOCALE = "us";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            createTables();
        } catch (Exception exception) {
            Log.e(TAG, "Can't create database", exception);
            // Rethrown so a failed schema build stops the open instead of leaving tables missing.
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "onUpgrade");
            dropTables();
            onCreate(database, connectionSource);
        } catch (Exception exception) {
            Log.e(TAG, "Can't drop databases", exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Until this runs, the DAOs are null and the models' static calls fail.
     */
    public static void init(Context app) {
        mDatabaseHelper = OpenHelperManager.getHelper(app, DatabaseHelper.class);

        try {

            Page.setDao(mDatabaseHelper.getDao(Page.class));
            Highlight.setDao(mDatabaseHelper.getDao(Highlight.class));
            Mark.setDao(mDatabaseHelper.getDao(Mark.class));

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }

    public static boolean isDataBaseCrated() {
        return mDatabaseHelper != null;
    }

    private void createTablesIfNotExists() throws Exception {
        for (Class aClass : mClasses) {
            TableUtils.createTableIfNotExists(connectionSource, aClass);
        }
    }

    private void createTables() throws Exception {
        for (Class aClass : mClasses) {
            TableUtils.createTable(connectionSource, aClass);
        }
    }

    private void dropTables() throws Exception {
        // Creating any missing tables first lets dropTable run without ignoring errors, since each
        // table then exists.
        createTablesIfNotExists();
        for (Class aClass : mClasses) {
            TableUtils.dropTable(connectionSource, aClass, false);
        }
    }


}

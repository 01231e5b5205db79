package com.newline.robo.robospice.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The app's OrmLite helper, one per process: the first getDefaultInstance(Application, ...) opens
 * it and getDefaultInstance() hands it out afterwards. The schema is not created here: it comes with
 * the database file that the app copies from its assets before opening the helper (the persister
 * factory creates its own cache table when told that tables are not created yet). Upgrades go to
 * the IOnUpdateCallBak given on opening.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    public interface IOnUpdateCallBak {
        void onUpgrade(DataBaseHelper dataBaseHelper, SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);
    }

    private static DataBaseHelper sDefaultInstance;

    private final IOnUpdateCallBak mOnUpdateCallBak;

    private DataBaseHelper(Application application, String databaseName, int databaseVersion, IOnUpdateCallBak onUpdateCallBak) {
        super(application, databaseName, null, databaseVersion);
        mOnUpdateCallBak = onUpdateCallBak;
    }

    /**
     * Opens the default helper on the first call; later calls return it and ignore their arguments.
     */
    public static synchronized DataBaseHelper getDefaultInstance(Application application, String databaseName, int databaseVersion, IOnUpdateCallBak onUpdateCallBak) {
        if (sDefaultInstance == null) {
            sDefaultInstance = new DataBaseHelper(application, databaseName, databaseVersion, onUpdateCallBak);
        }
        return sDefaultInstance;
    }

    public static synchronized DataBaseHelper getDefaultInstance() {
        if (sDefaultInstance == null) {
            throw new IllegalStateException("DataBaseHelper is not opened yet: call getDefaultInstance(Application, name, version, callback) first");
        }
        return sDefaultInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // the tables ship with the bundled database file
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (mOnUpdateCallBak != null) {
            mOnUpdateCallBak.onUpgrade(this, database, connectionSource, oldVersion, newVersion);
        }
    }
}

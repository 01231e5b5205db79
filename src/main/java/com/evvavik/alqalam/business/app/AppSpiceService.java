package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.specificAppSpiceService.SpecificAppSpiceService;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.DatabaseUtils;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;

import java.io.IOException;
import java.util.List;

/**
 * The app's SpiceService (started through SpiceManager(AppSpiceService.class)): the requests'
 * ResponseData results are cached in the app's database. It also owns the copy of the bundled
 * database from the assets.
 */
public class AppSpiceService extends SpecificAppSpiceService {

    private static final String TAG = AppSpiceService.class.getSimpleName();

    @Override
    public List<Class<?>> getClasses() {
        List<Class<?>> classes = super.getClasses();
        if (!classes.contains(ResponseData.class)) {
            classes.add(ResponseData.class);
        }
        return classes;
    }

    /**
     * Copies the bundled database from the assets over the app's database unless a copy already
     * succeeded. The copy holds the data as of R.string.book_last_update, so the sync times start
     * again from there: persons, categories, books and content from that date, languages,
     * collections and news from the start.
     */
    public static synchronized void checkCopyDataBase(Context context) {
        if (BaseApplication.sMyPrefs.isDbCopiedSuccessfully().get()) {
            return;
        }
        String databaseName = DatabaseUtils.getDatabaseName(context);
        try {
            Utils.copyDataBase(databaseName, context.getAssets().open(databaseName),
                    context.getDatabasePath(databaseName).getPath());
        } catch (IOException e) {
            Log.e(TAG, "copying the bundled database failed", e);
            return;
        }
        BaseApplication.sMyPrefs.isDbCopiedSuccessfully().put(true);

        Long bundledDate = Long.valueOf(context.getString(R.string.book_last_update));
        ApiPreferences preferences = ApiPreferences.getInstance(context);
        preferences.persist(ApiPreferences.PERSON_LAST_UPDATED_DATE, bundledDate);
        preferences.persist(ApiPreferences.CATEGORIES_LAST_UPDATED_DATE, bundledDate);
        preferences.persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, bundledDate);
        preferences.persist(ApiPreferences.CONTENT_LAST_UPDATED_DATE, bundledDate);
        preferences.clear(ApiPreferences.LANGUAGE_LAST_UPDATED_DATE);
        preferences.clear(ApiPreferences.COLLECTION_LAST_UPDATED_DATE);
        preferences.clear(ApiPreferences.NEWS_LAST_UPDATED_DATE);
    }
}

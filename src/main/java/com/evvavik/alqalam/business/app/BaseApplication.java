/*
 * Sets up process-wide state at launch and keeps it across configuration changes. It publishes the
 * application context, seeds sync dates on first install, applies the chosen locale, and resets
 * the font and database-copy flag after an app update. It then starts incremental fetches of
 * persons, categories and languages, each of which records the launch time on success, before
 * preparing book files, the PDF database and text tables. Static members hold the current
 * activity, cancellable download requests per book and analytics trackers for use elsewhere.
 */
package com.evvavik.alqalam.business.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.artifex.mupdfdemo.database.PdfDatabaseHelper;
import com.artifex.mupdfdemo.encoding.PersianCharactersTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.specificAppSpiceService.SpecificAppSpiceService;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesApi;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesCallback;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesApi;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesCallback;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsApi;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsCallback;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;
import com.newline.robo.robospice.NotAggCasheSpiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.smart.reader.ContentView;

public class BaseApplication extends Application {

    protected String google_analytic_tracker_id;
    /**
     * One tracker per name, created lazily by getTracker.
     */
    protected HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    protected enum TrackerName {
        APP_TRACKER
    }

    /**
     * Read early in onCreate and by Locale, so it must be assigned before onCreate runs; this
     * class never assigns it.
     */
    public static MyPrefs_ sMyPrefs;
    private static ActionBarActivity sCurrentActivity;

    /**
     * Set first in onCreate because Locale.isLTR and the API callbacks below read it.
     */
    public static Context context;

    /**
     * Download requests keyed by book id; a second addRequest for the same book replaces the entry
     * without cancelling the earlier request.
     */
    private static Map<Integer, NotAggCasheSpiceRequest> requestList =new HashMap<>();
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        // Update time of the bundled data, kept as a string resource; a non-numeric value throws
        // here.
        Long lastUpdate = Long.valueOf(getApplicationContext().getResources().getString(R.string.book_last_update));

        // On first install all four sync dates start at the bundled time, so the first fetches
        // pass that date instead of null and ask only for later changes. The language date is not
        // seeded.
        if (sMyPrefs.firstInstall().get()) {
            ApiPreferences.getInstance(getBaseContext()).persist(ApiPreferences.CATEGORIES_LAST_UPDATED_DATE, lastUpdate);
            ApiPreferences.getInstance(getBaseContext()).persist(ApiPreferences.PERSON_LAST_UPDATED_DATE, lastUpdate);
            ApiPreferences.getInstance(getBaseContext()).persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, lastUpdate);
            ApiPreferences.getInstance(getBaseContext()).persist(ApiPreferences.CONTENT_LAST_UPDATED_DATE, lastUpdate);
        }
        initGoogleAnalytic();



        ContentView.init(this);
        Stetho.Initializer initializer = Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build();
        Stetho.initialize(initializer);

        // Applied before the font default below, which depends on the selected language.
        Locale.checkLocale(this);


        final SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        int lastAppVersion = prefs.getInt("updateVersion", 0);
        // Example: stored 0 and resource 3 write 3, reset the font and clear the copied flag; the
        // next launch compares 3 with 3 and skips this. The flag is cleared before
        // checkCopyDataBase runs below.
        if (lastAppVersion < getResources().getInteger(R.integer.APP_UPDATE_VERSION)) {
            prefs.edit().putInt("updateVersion", getResources().getInteger(R.integer.APP_UPDATE_VERSION)).apply();
            sMyPrefs.fontName().put(FontHelper.getDefaultFont(Locale.getCurrentSelectedLanguage()).name());
            sMyPrefs.isDbCopiedSuccessfully().put(false);

        }
        AppSpiceService.checkCopyDataBase(this);
        SpecificAppSpiceService.getDbHelper(this, this);

        long personsLastUpdatedDate = ApiPreferences.getInstance(BaseApplication.context).get(ApiPreferences.PERSON_LAST_UPDATED_DATE);
        // Taken once, before the requests, so each successful sync records the launch time, not
        // the reply time. A failed sync leaves its date as it was, so the next launch asks from
        // the same point.
        final long now = new Date().getTime();
        // A stored -1 means no earlier sync and is sent as null.
        PersonsApi.getPersons(this, getString(R.string.PROJECT_KEY), (personsLastUpdatedDate == -1 ? null : personsLastUpdatedDate), null, new PersonsCallback() {
            @Override
            public void onSuccess(List<PersonResponse> personResponseList) {
                Log.i("PersonsApi", "onSuccess: size = " + personResponseList.size());
                ApiPreferences.getInstance(BaseApplication.context).persist(ApiPreferences.PERSON_LAST_UPDATED_DATE, now);
            }

            @Override
            public void onFailure() {
                Log.i("PersonsApi", "onFailure");
            }
        });

        long categoriesLastUpdatedDate = ApiPreferences.getInstance(BaseApplication.context).get(ApiPreferences.CATEGORIES_LAST_UPDATED_DATE);
        CategoriesApi.getCategories(this, getString(R.string.PROJECT_KEY), (categoriesLastUpdatedDate == -1 ? null : categoriesLastUpdatedDate), null, new CategoriesCallback() {
            @Override
            public void onSuccess(List<CategoryResponse> categoryResponseList) {
                Log.i("CategoriesApi", "onSuccess: size = " + categoryResponseList.size());
                ApiPreferences.getInstance(BaseApplication.context).persist(ApiPreferences.CATEGORIES_LAST_UPDATED_DATE,now);
            }

            @Override
            public void onFailure() {
                Log.i("CategoriesApi", "onFailure");
            }
        });

        long languagesLastUpdatedDate = ApiPreferences.getInstance(context).get(ApiPreferences.LANGUAGE_LAST_UPDATED_DATE);
        Log.i("LangaugesApi", "update Called: date = " + languagesLastUpdatedDate);
        // Same scheme as above, with the -1 test written the other way round.
        LangaugesApi.getLangauges(this, getString(R.string.PROJECT_KEY), (languagesLastUpdatedDate != -1 ? languagesLastUpdatedDate : null), new LangaugesCallback() {
            @Override
            public void onSuccess(List<LangaugesResponse> langaugesResponses) {
                Log.i("LangaugesApi", "onSuccess: size = " + langaugesResponses.size());
                ApiPreferences.getInstance(context).persist(ApiPreferences.LANGUAGE_LAST_UPDATED_DATE, now);
            }

            @Override
            public void onFailure() {
                Log.i("LangaugesApi", "onFailure");
            }
        });


        UpdateBooksHelper.checkUpdate(this);

        // copy the pdf files from the assets
        PdfFile.copyAssets(this);

        initDatabase();

        // initialize the ligature pattern tables
        DFALigatureTable.init(getApplicationContext());

        // initialize the Persian character pattern tables
        PersianCharactersTable.init(getApplicationContext());
    }

    public static void addRequest(int bookId, NotAggCasheSpiceRequest request) {
        requestList.put(bookId,request);
    }
    /**
     * Cancels and forgets the request for the book; an unknown id does nothing.
     */
    public static void stopRequest(int bookId) {
        Log.i("requestStory", "stopRequest");
        NotAggCasheSpiceRequest request = requestList.get(bookId);
        if (request != null) {
            request.cancel();
            requestList.remove(bookId);
            Log.i("requestStory", "canceld and removedstatus:" + request.isCancelled());
        }
    }

    /**
     * Creating the tracker at launch makes a tracker id of "empty" fail here rather than at the
     * first tracking call.
     */
    protected void initGoogleAnalytic() {
        getTracker(TrackerName.APP_TRACKER);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
    }

    /**
     * Synchronized so two callers cannot both create a tracker for the same name. The id check
     * ignores case, so "EMPTY" also throws.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.app_tracker);

            if (!"empty".equalsIgnoreCase(google_analytic_tracker_id)) {
                t.set("ga_trackingId", google_analytic_tracker_id);
            } else {
                throw new RuntimeException("you must add google analytic application id");
            }

            mTrackers.put(trackerId, t);
            List<String> my_apps = new ArrayList<>();
            my_apps.add("com.hayat.circular");

        }
        return mTrackers.get(trackerId);
    }

    public static ActionBarActivity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static void setCurrentActivity(ActionBarActivity activity) {
        sCurrentActivity = activity;
    }

    /**
     * A system configuration change can bring back the device locale in resources, so the chosen
     * one is applied again; this also drops any non-persisted language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale.checkLocale(this);
    }

    /**
     * Initializes the PDF database at most once per process.
     */
    private void initDatabase() {
        if (!PdfDatabaseHelper.isDatabaseInitialized())
            PdfDatabaseHelper.init(getApplicationContext());
    }

    /**
     * Applies the brightness to the window and stores it; a null window changes and stores
     * nothing.
     */
    public static void setBrightness(Window window, float screenBrightness ) {
        if(window !=null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = screenBrightness;
            window.setAttributes(params);
            sMyPrefs.screenBrith().put(screenBrightness);
        }
    }

}

/*
 * Keeps the app's display language in step with the user's choice. The choice comes from a
 * temporary in-memory value or else the stored preference, and it is mapped to a Java language
 * code. It is pushed into the resources' configuration and the JVM default locale only when the
 * resources' current language differs. The other helpers read the build's supported-language flags
 * and the language records.
 */
package com.evvavik.alqalam.business;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

public class Locale {
    private static final String TAG = "LocaleHelper";
    /**
     * Unpersisted override set by setNonPersistedLocale and read first by
     * getCurrentSelectedLanguage. checkLocale clears it, so any later checkLocale call, including
     * the one BaseApplication makes on configuration changes, falls back to the stored choice.
     */
    private static String mTempAppLang;

    public static final String englishLocale = "en";
    public static final String arabicLocale = "ar";
    public static final String persianLocale = "fa";
    public static final String frenchLocale = "fr";
    public static final String benkalyLocale = "bn";
    public static final String turkeyLocale = "tr";
    public static final String indonisiLocale = "Id";
    public static final String russiLocale = "русский";
    private static String russiLocale2 = "ru";

    public static void checkLocale(Context context) {
        // Cleared first so getCurrentSelectedLanguage below reads the stored preference; that
        // value must be non-null, as equals is called on it at once.
        mTempAppLang = null;
        android.content.res.Configuration config;
        java.util.Locale currentLocale;
        java.util.Locale curSelectedLocale;

        currentLocale = context.getResources().getConfiguration().locale;

        String localeStr = getCurrentSelectedLanguage();
        // Stored keys that differ from Java codes are mapped before a Locale is built: "Id"
        // becomes "in" and "русский" becomes "ru", while "tr" maps to itself.
        if (localeStr.equals(turkeyLocale)){
            localeStr = "tr";
        }else if(localeStr.equals(russiLocale)){
            localeStr = russiLocale2;
        }else if(localeStr.equals(indonisiLocale)){
            localeStr = "in";
        }
        curSelectedLocale = new java.util.Locale(localeStr);

        // Only the language part is compared, so a stored "ar" against resources in ar-EG leaves
        // the configuration untouched; otherwise a fresh Configuration holding only this locale is
        // applied.
        if (!currentLocale.getLanguage().equals(curSelectedLocale.getLanguage())) {
            java.util.Locale.setDefault(curSelectedLocale);
            config = new android.content.res.Configuration();
            config.locale = curSelectedLocale;

            Log.d(TAG, "checkLocale: current = " + currentLocale.getDisplayLanguage() + ", curSelected = " + localeStr + ", final = " + curSelectedLocale.getDisplayLanguage());

            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static void setNonPersistedLocale(Context context, String lang) {
        Log.d(TAG, "setNonPersistedLocale: " + lang);
        android.content.res.Configuration config;
        java.util.Locale currentLocale;
        java.util.Locale curSelectedLocale;

        currentLocale = context.getResources().getConfiguration().locale;
        if (lang.equals(turkeyLocale)){
            lang = "tr";
        }else if(lang.equals(russiLocale)){
            lang = russiLocale2;
        }else if(lang.equals(indonisiLocale)){
            lang = "in";
        }
        curSelectedLocale = new java.util.Locale(lang);
        //------- save instance variable
        mTempAppLang = lang;
        // mTempAppLang was set just above even when the language already matches, so
        // getCurrentSelectedLanguage reports it until the next checkLocale; nothing is written to
        // preferences.
        if (!currentLocale.getLanguage().equals(curSelectedLocale.getLanguage())) {
            java.util.Locale.setDefault(curSelectedLocale);
            config = new android.content.res.Configuration();
            config.locale = curSelectedLocale;

            Log.d(TAG, "setNonPersistedLocale: current = " + currentLocale.getDisplayLanguage() + ", curSelected = " + lang + ", final = " + config.locale.getDisplayLanguage());
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
    /**
     * Counts the four support flags: exactly one gives true, two or more give false, and none
     * throws, since a count that is neither 1 nor above 1 can only be 0.
     */
    public static boolean supportOnlyOneLanguage(Context context){
        int count=0;
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ARABIC)){
            count++;
        }
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ENGLISH)){
            count++;
        }
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_FRENCH)){
            count++;
        }
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_PERSIAN)){
            count++;
        }
        if (count==1){
            return true;
        }else if(count<=1){
            throw new RuntimeException("Count =" +String.valueOf(count)+"Can't Find Supported Language");
        }else {
            return false;
        }
    }
    /**
     * Returns the first supported language in the fixed order Arabic, English, French, Persian, so
     * with several flags set the earlier one wins; with none set it throws.
     */
    public static String getSupportedLanguage(Context context) {
        Log.d(TAG, "getSupportedLanguage: ");
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ARABIC)){
            return arabicLocale;
        }else if(context.getResources().getBoolean(R.bool.IS_SUPPORT_ENGLISH)) {
            return englishLocale;
        }else if(context.getResources().getBoolean(R.bool.IS_SUPPORT_FRENCH)) {
            return frenchLocale;
        }else if(context.getResources().getBoolean(R.bool.IS_SUPPORT_PERSIAN)) {
            return persianLocale;
        }else {
            throw new RuntimeException("Can't Find Supported Language");
        }
    }

    /**
     * True when a language record exists for the key; the build's support flags are not consulted.
     */
    public static boolean isSupported(Context context,String currentLanguage) {
        Log.d(TAG, "isSupported: ");
        language selectedLanguage = language.getLanguage(context, currentLanguage);

        if (selectedLanguage != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the application context and the current selection; a missing record or any direction
     * other than exactly "ltr" gives false.
     */
    public static boolean isLTR() {
        language selectedLanguage = language.getLanguage(BaseApplication.context, Locale.getCurrentSelectedLanguage());

        if (selectedLanguage != null) {

            if (selectedLanguage.getLanguageWriting_direction().equals("ltr")) {
                return true;
            }
        }
        return false;
    }


    public static String getCurrentSelectedLanguage() {
        String localeStr = mTempAppLang;
        if (localeStr == null) {
            localeStr = BaseApplication.sMyPrefs.getSelectedLanguage().get();
        }
        Log.d(TAG, "getCurrentSelectedLanguage: " + localeStr);
        return localeStr;
    }

    /**
     * Writes only the preference: an outstanding mTempAppLang still wins in
     * getCurrentSelectedLanguage, and the configuration changes only when checkLocale next runs.
     */
    public static void setCurrentSelectedLanguage(String value) {
        Log.d(TAG, "setCurrentSelectedLanguage: " + value);
        BaseApplication.sMyPrefs.getSelectedLanguage().put(value);
    }

    /**
     * Reads the system resources, so it reports the device language even after this class changed
     * the app's configuration.
     */
    public static String getDeviceDefaultLanguage() {
        Log.d(TAG, "getDeviceDefaultLanguage: ");
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns the name stored in the language record.
     */
    public static String getLanguageName(language language) {
        java.util.Locale current = new java.util.Locale(language.getLanguageKey());
        current.getDisplayLanguage(current);
        return language.getLanguageName();
    }

    /**
     * From API 24 the configuration holds a locale list whose first entry is the primary one;
     * earlier releases expose a single locale.
     */
    public static java.util.Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }
}

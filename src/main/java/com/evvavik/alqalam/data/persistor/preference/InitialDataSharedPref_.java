/*
 * Gives typed access to the isInitialDataRetrieved flag in a private preferences file named after
 * the context's class. Reads go through isInitialDataRetrieved, whose field falls back to false,
 * and writes go through the editor from edit.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class InitialDataSharedPref_ extends SharedPreferencesHelper {

  public InitialDataSharedPref_(final Context context_) {
    // The file name comes from the context's class, so two different context classes open two
    // separate files.
    super(context_.getSharedPreferences(getLocalClassName(context_) + "_InitialDataSharedPref", Context.MODE_PRIVATE));
  }

  public InitialDataSharedPrefEditor_ edit() {
    return new InitialDataSharedPrefEditor_(getSharedPreferences());
  }

  /**
   * Drops the package prefix and its dot from the context's class name. With package com.a, class
   * com.a.ui.Main gives ui.Main, while com.ab.Main or a name equal to the package comes back
   * whole.
   */
  private static String getLocalClassName(Context context) {
    String pkg = context.getPackageName();
    String cls = context.getClass().getName();
    int packageLen = pkg.length();
    if (!cls.startsWith(pkg) || cls.length() <= packageLen
        || cls.charAt(packageLen) != '.') {
      return cls;
    }
    return cls.substring(packageLen + 1);
  }

  public BooleanPrefField isInitialDataRetrieved() {
    // Same key string as the editor field, so writes made through edit are what this reads.
    return booleanField("isInitialDataRetrieved", false);
  }

  public static final class InitialDataSharedPrefEditor_ extends
      EditorHelper<InitialDataSharedPrefEditor_> {
    InitialDataSharedPrefEditor_(final SharedPreferences sharedPreferences_) {
      super(sharedPreferences_);
    }

    public BooleanPrefEditorField<InitialDataSharedPrefEditor_> isInitialDataRetrieved() {
      return booleanField("isInitialDataRetrieved");
    }
  }
}

/*
 * Hands out one InitialDataSharedPref_ kept in a public static field, built from the context of
 * the first call.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;

public class InitialDataPersistor {

  public static InitialDataSharedPref_ sharedPref;

  public static InitialDataSharedPref_ getInstance(Context context) {
    if (sharedPref == null) {
      sharedPref = new InitialDataSharedPref_(context);
    }
    return sharedPref;
  }
}

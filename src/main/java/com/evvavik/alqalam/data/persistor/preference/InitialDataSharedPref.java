/*
 * Declares the isInitialDataRetrieved boolean preference, false until written, for
 * AndroidAnnotations shared-preference support.
 */
package com.evvavik.alqalam.data.persistor.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface InitialDataSharedPref {
  @DefaultBoolean(false)
  boolean isInitialDataRetrieved();
}

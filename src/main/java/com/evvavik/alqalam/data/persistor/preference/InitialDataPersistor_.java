/*
 * Each instance rebuilds the inherited static sharedPref from its own context, so creating one or
 * calling rebind changes what InitialDataPersistor.getInstance returns.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;

public final class InitialDataPersistor_ extends InitialDataPersistor {
  private Context context_;

  private InitialDataPersistor_(Context context) {
    context_ = context;
    init_();
  }

  public static InitialDataPersistor_ getInstance_(Context context) {
    return new InitialDataPersistor_(context);
  }

  private void init_() {
    this.sharedPref = new InitialDataSharedPref_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}

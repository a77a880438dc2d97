package com.valvinor.chudlibs;

import android.content.Context;

/** Small string values kept across runs, in the app's shared preferences. */
public class DataStorage {
  private static final String PREFS = "DataStorage";

  public static void setData(Context context, String key, String value) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  public static String getData(Context context, String key, String defaultValue) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
  }
}

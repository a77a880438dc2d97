package com.valvinor.chudlibs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;

/** The device's account, the app's version, and the one dialog shown over an activity. */
public class Information {
  private static Dialog dialog;

  public static void logDEBUG(String message) {
    Log.d("chudlibs", message);
  }

  /** Shows the layout in a dialog without a title over the activity. */
  public static void showActivityDialog_notitle(Activity activity, int layout) {
    close_dialog();
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(layout);
    dialog.show();
  }

  public static Dialog getInstanceDialog(Activity activity) {
    return dialog;
  }

  public static void close_dialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public static String getAppVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      return "";
    }
  }

  /** The last device account whose name is an e-mail address. */
  public static String getEmail(Context context) {
    String email = "";
    for (Account account : AccountManager.get(context).getAccounts()) {
      if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
        email = account.name;
      }
    }
    return email;
  }

  public static String getUA() {
    return Build.MODEL;
  }
}

/*
 * Builds the activity's progress dialogs by id and passes every activity result on to the
 * SplashBanner singleton. The download dialog is kept in a field so that download code can move
 * its progress bar.
 */
package com.valvinor.datahandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.torsavia.splashbanner3.SplashBanner;

/** An activity with the banner's dialogs: 0 loading, 1 download progress; hands results to the banner. */
public class BaseActivity extends Activity {
  private ProgressDialog mDownloadDialog;

  @Override
  protected Dialog onCreateDialog(int id) {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setCancelable(false);
    if (id == 1) {
      dialog.setMessage("Downloading...");
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      // Only id 1 is stored, so downloadDialog() returns null until showDialog(1) has created that
      // dialog once.
      mDownloadDialog = dialog;
    } else {
      dialog.setMessage("Loading...");
    }
    return dialog;
  }

  public ProgressDialog downloadDialog() {
    return mDownloadDialog;
  }

  public void showAlertBox(String title, String message) {
    new AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The framework's handling runs first, and the banner gets only the request code, not
    // resultCode or data.
    SplashBanner.getInstance().onActivityResult(this, requestCode);
  }
}

/*
 * Fetches a banner description as JSON from a per-app, per-position api url and shows it in a
 * dialog with an image and optional call, download, info and close buttons. Callers set the urls
 * through getInstance(app_id, position_id, isClose) or setData, then call start, which fills
 * default button data and runs ProgressTask; its result reaches setSplashBannerData on the UI
 * thread, which attaches click listeners and lets setDialogScreen pick the visible buttons. The
 * urls, app id, close flag and have_* flags are static and shared by every caller of the
 * singleton. Clicks post stats and launch dial or view intents, while onDownloadDidFinish and
 * onActivityResult handle installing a downloaded package.
 */
package com.torsavia.splashbanner3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvinor.chudlibs.ButtonData;
import com.valvinor.chudlibs.DataStorage;
import com.valvinor.chudlibs.Information;
import com.valvinor.datahandler.BaseActivity;
import com.valvinor.datahandler.DrawableManager;
import com.valvinor.datahandler.HttpConnection;
import com.torsavia.splashbanner2s.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashBanner {
  /**
   * Request code passed to startActivityForResult in onDownloadDidFinish and matched again in
   * onActivityResult.
   */
  private static final int AFTER_INSTALL_PACKAGE = 0;

  public static final String KEY_URL_DOWNLOAD = "KEY_URL_DOWNLOAD";
  public static final String KEY_PACKAGE = "KEY_PACKAGE";
  public static final String KEY_PATH = "KEY_PATH";
  private static String url_api = "https://www.bannerhost.example/banners/api_getbanner2/";
  /**
   * Empty until setData runs; start hands this value to ProgressTask, so setData (or the
   * three-argument getInstance) has to come before start.
   */
  private static String url = "";
  /**
   * Base for the call and info stat urls; setData appends the app id and "/CALL" or "/INFO".
   */
  private static String url_call_info_api = "http://www.bannerhost.example/click_stats/api_stat/";
  private static String url_call = "";
  private static String url_info = "";
  private static String mApp_id = "";
  /**
   * When true, the close button and checkCloseDialog finish the hosting activity as well as
   * closing the dialog.
   */
  private static Boolean mIsClose = false;
  public static SplashBanner Instance = null;

  /**
   * Set by setSplashBannerData from the fetched data and read by setDialogScreen to decide button
   * visibility; being static, each new banner overwrites them.
   */
  public static boolean have_call = false;
  public static boolean have_info = false;
  public static boolean have_download = false;
  /**
   * Package name read from the last archive given to onDownloadDidFinish, compared in
   * onActivityResult together with the value stored under KEY_PACKAGE.
   */
  private static String mPackageInstalledName = null;

  /**
   * Read by dpToPixels, by the listeners built in setSplashBannerData and by checkCloseDialog; set
   * by start through setActivity.
   */
  private BaseActivity mActivity;

  //----------------------------------------
  // SPOT: Set Product Click Button
  //----------------------------------------
  // Create button call, download, info, close
  private ButtonData mButtonCall;
  /**
   * Supplied by setButton(ButtonData, ButtonData, ButtonData) or given default drawables by
   * setButton(); listeners are attached later in setSplashBannerData.
   */
  private ButtonData mButtonDownload;
  private ButtonData mButtonInfo;
  private ButtonData mButtonClose;

  /**
   * Lazily creates the shared instance without touching the urls, so setData must still be called
   * before start.
   */
  public static SplashBanner getInstance() {
    if (Instance == null) {
      Instance = new SplashBanner();
    }

    return Instance;
  }

  /**
   * Returns the shared instance and sets the banner urls and the close behaviour.
   * @param app_id
   * @param position_id
   * @param isClose
   * @return
   */
  public static SplashBanner getInstance(String app_id, String position_id, Boolean isClose) {
    // Every call resets the urls and the close flag on the shared instance, even when it already
    // exists.
    if (Instance == null) {
      Instance = new SplashBanner();
    }

    Log.d("banner", "app_id:" + app_id + "|position_id:" + position_id +
        "|isClose:" + isClose);

    setData(app_id, position_id);
    mIsClose = isClose;

    return Instance;
  }

  /**
   * Loads the banner data from the api url and shows the banner dialog
   * @param activity
   */
  public void start(BaseActivity activity) {
    // The activity is stored first because dpToPixels and the listeners read mActivity, and
    // setButton runs before the task because setSplashBannerData assigns listeners to the button
    // fields, which would otherwise still be null.
    setActivity(activity);
    this.setButton();
    Information.logDEBUG("url: " + url);

    // doInBackground runs off the UI thread; onPostExecute runs back on it and builds the dialog.
    new ProgressTask(activity).execute(url);
  }

  /**
   * Layout params for the banner image (240x320 dp).
   * @return
   */
  private LinearLayout.LayoutParams getLP() {
    // Example: at density 2.0 the image is 480 by 640 pixels, with 1-pixel margins on every side.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPixels(240), dpToPixels(320));
    lp.setMargins(1, 1, 1, 1); // left, top, right, bottom
    return lp;
  }

  /**
   * Converts a dp value to pixels.
   * @param dpValue
   * @return
   */
  private int dpToPixels(int dpValue) {
    final float d = mActivity.getResources().getDisplayMetrics().density;
    // The cast truncates, so 240 dp at density 1.33 gives 319 pixels rather than 319.2.
    return (int) (dpValue * d);
  }

  /**
   * Shows the banner dialog with the given buttons.
   * @param activity
   * @param data
   * @param banner_listener
   * @param btn_info
   * @param btn_call
   * @param btn_download
   * @param btn_close
   */
  public void setDialogScreen(BaseActivity activity, SplashBannerData data, View.OnClickListener banner_listener, ButtonData btn_info, ButtonData btn_call, ButtonData btn_download, ButtonData btn_close ) {
    try {
      // The dialog is created by Information and fetched back with getInstanceDialog so its views
      // from the banner layout can be looked up.
      Information.showActivityDialog_notitle(activity, R.layout.banner);

      Dialog dialog = Information.getInstanceDialog(activity);
      ImageView dlIV = dialog.findViewById(R.id.imageBanner);
      dlIV.setTag(data.image_path);
      LinearLayout.LayoutParams lp = getLP();
      dlIV.setLayoutParams(lp);
      ImageView dlBTN_Info = dialog.findViewById(R.id.imageInfo);
      ImageView dlBTN_Download = dialog.findViewById(R.id.imageDownload);
      ImageView dlBTN_Call = dialog.findViewById(R.id.imageCall);
      ImageView dlBTN_Close = dialog.findViewById(R.id.imageClose);

      // The image and the close button are made visible whether or not btn_close is given.
      dlIV.setVisibility(View.VISIBLE);
      dlBTN_Close.setVisibility(View.VISIBLE);

      if (btn_close != null) {
        setImageView(dlBTN_Close, btn_close);
      }

      if (btn_info != null) {
        setImageView(dlBTN_Info, btn_info);
      }

      // A non-empty path is fetched on another thread with default_banner as fallback and
      // banner_listener passed along; otherwise the default image is set directly.
      if (data.image_path != null && !data.image_path.equals("")) {
        DrawableManager.getInstance().fetchDrawableOnThread(banner_listener, data.image_path, dlIV, R.drawable.default_banner);
      } else {
        dlIV.setImageResource(R.drawable.default_banner);
      }

      if (btn_call != null) {
        setImageView(dlBTN_Call, btn_call);
      }

      if (btn_download != null) {
        setImageView(dlBTN_Download, btn_download);
      }

      // These visibility calls come after setImageView, so the have_* flags override the
      // ButtonData visibility for these three buttons; INVISIBLE keeps their space in the layout.
      if(have_call) {
        dlBTN_Call.setVisibility(View.VISIBLE);
      } else {
        dlBTN_Call.setVisibility(View.INVISIBLE);
      }

      if(have_download) {
        dlBTN_Download.setVisibility(View.VISIBLE);
      } else {
        dlBTN_Download.setVisibility(View.INVISIBLE);
      }

      if(have_info) {
        dlBTN_Info.setVisibility(View.VISIBLE);
      } else {
        dlBTN_Info.setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
      Log.d("banner", "error setDialogScreen:" + e);
    }
  }

  /**
   * Applies background, listener and visibility of the button data.
   * @param button
   * @param data
   */
  @SuppressLint("NewApi")
  public void setImageView(ImageView button, ButtonData data) {
    // A background Drawable takes precedence over backgroundResource; setBackground needs API 16,
    // hence the lint suppression.
    if (data.background != null) {
      button.setBackground(data.background);
    } else {
      button.setBackgroundResource(data.backgroundResource);
    }

    // A null listener leaves whatever listener the view already had.
    if (data.listener != null) {
      button.setOnClickListener(data.listener);
    }

    // The ButtonData visibility is applied last, after background and listener.
    button.setVisibility(data.visibility);
  }

  /**
   * Setting value for url
   * @param app_id
   * @param position_id
   */
  public static void setData(String app_id, String position_id) {
    mApp_id = app_id;

    // Example: app_id "A1" and position_id "7" give url_api followed by "A1/7", and stat urls
    // ending in "A1/CALL" and "A1/INFO".
    url = url_api + app_id + "/" + position_id;
    url_call = url_call_info_api + app_id + "/CALL";
    url_info = url_call_info_api + app_id + "/INFO";

    Log.d("banner", "url:" + url + "|url_call:" + url_call + "|url_info:" + url_info);
  }

  /**
   * Set the activity that shows the banner
   * @param activity
   */
  public void setActivity(BaseActivity activity) {
    this.mActivity = activity;
  }

  /**
   * Any argument left null gets a default drawable in setButton(), which start calls, so custom
   * buttons must be set before start.
   */
  public void setButton(ButtonData btnDownload, ButtonData btnCall, ButtonData btnInfo) {
    mButtonDownload = btnDownload;
    mButtonCall = btnCall;
    mButtonInfo = btnInfo;
  }

  /**
   * mButtonClose is replaced on every call, while the other three keep data already set and get a
   * default only when null; the download default uses the btn_email drawable.
   */
  public void setButton() {
    //----------------------------------------
    // SPOT: Close button
    //----------------------------------------
    mButtonClose = new ButtonData();
    mButtonClose.backgroundResource = R.drawable.btn_close;

    //----------------------------------------
    // SPOT: Infomation button
    //----------------------------------------
    if (mButtonInfo == null) {
      mButtonInfo = new ButtonData();
      mButtonInfo.backgroundResource = R.drawable.btn_info;
    }

    //----------------------------------------
    // SPOT: Call button
    //----------------------------------------
    if (mButtonCall == null) {
      mButtonCall = new ButtonData();
      mButtonCall.backgroundResource = R.drawable.btn_call;
    }

    //----------------------------------------
    // SPOT: Download button
    //----------------------------------------
    if (mButtonDownload == null) {
      mButtonDownload = new ButtonData();
      mButtonDownload.backgroundResource = R.drawable.btn_email;
    }
    Log.d("banner", "setbutton info.bg_res:" + mButtonInfo.backgroundResource);
  }

  /**
   * Called from ProgressTask.onPostExecute; each listener captures the activity and this banner's
   * data.
   */
  public void setSplashBannerData(SplashBannerData data) {
    //----------------------------------------
    // SPOT: create click button event
    //----------------------------------------
    mButtonClose.listener = new btnClose(mActivity);
    mButtonDownload.listener = new btnDL(mActivity, data);
    mButtonCall.listener = new btnCall(mActivity, data);
    mButtonInfo.listener = new btnInfo(mActivity, data);

    Log.d("banner", "data.download_url:" + data.download_url + " |data info:" + data.info +
    " |call:" + data.call + " |download_stat:" + data.download_stat);

    //----------------------------------------
    // SPOT: Conditional
    // 1. if have choose button will pop up it else not show (*Hide*)
    //----------------------------------------
    have_call = have_info = have_download = false;
    if(data.call != null && !data.call.equals("")) {
      have_call = true;
    }

    if(data.info != null && !data.info.equals("")) {
      have_info = true;
    }

    if(data.download_url != null && !data.download_url.equals("")) {
      have_download = true;
    }

    // case: have_call, have_download, have_info
    if(have_call && have_download && have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          mButtonInfo, mButtonCall, mButtonDownload, mButtonClose);

    // case: have_info, have_download
    } else if(!have_call && have_download && have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          mButtonInfo, null, mButtonDownload, mButtonClose);

    // case: have_info, have_call
    } else if(have_call && !have_download && have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          mButtonInfo, mButtonCall, null, mButtonClose);

    // case: have_call,  have_download
    } else if(have_call && have_download && !have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          null, mButtonCall, mButtonDownload, mButtonClose);

    // case: have_info
    } else if(!have_call && !have_download && have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          mButtonInfo, null, null, mButtonClose);

    // case: have_call
    } else if(have_call && !have_download && !have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          null, mButtonCall, null, mButtonClose);

    // case: have_download
    } else if(!have_call && have_download && !have_info) {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          null, null, mButtonDownload, mButtonClose);

    // case: None button
    } else {
      setDialogScreen(mActivity, data, new btnIV(mActivity, data),
          null, null, null, mButtonClose);
    }
  }

  /**
   * Check isClose then finish activity.
   */
  public void checkCloseDialog() {
    // Reached when the fetch produced no JSON, so no dialog is shown.
    if (mIsClose) {
      mActivity.finish();
    }
  }

  /**
   * HttpConnection post data
   * @param url
   * @param data
   * @param method
   */
  public void startConnection(String url, String data, int method){
    Log.d("banner", "url: " + url);
    Log.d("banner", "data: " + data);
    // method is passed through unchanged; btnIV uses 1.
    HttpConnection connection = new HttpConnection();
    connection.create(method, url, data);
  }

  private class ProgressTask extends AsyncTask<String, Void, Boolean> {

    private BaseActivity activity;
    private SplashBannerData data;

    public ProgressTask(BaseActivity activity) {
      this.activity = activity;
      data = new SplashBannerData();
    }

    @Override
    protected void onPreExecute() {
      // Dialog id 0 is dismissed again in onPostExecute and in onDownloadDidFinish.
      activity.showDialog(0);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      activity.dismissDialog(0);

      // onPostExecute decides by the data field, not by the Boolean result; data is null when no
      // JSON was returned.
      if (data != null) {
        setSplashBannerData(data);
      } else {
        checkCloseDialog();
      }
    }

    @Override
    protected Boolean doInBackground(String... args) {
      JSONParser jParser = new JSONParser();
      // args[0] is the url passed by start.
      JSONObject json = jParser.getJSONOBJFromUrl(args[0]);

      // getString throws JSONException for a missing key; the catch leaves earlier fields set and
      // later ones null, data stays non-null, the dialog still appears and null fields simply hide
      // their buttons.
      try {

        if (json != null) {
          data.id = json.getString(SplashBannerData.TAG_ID).trim();
          data.image_path = json.getString(SplashBannerData.TAG_IMAGE_PATH).trim();
          data.url = json.getString(SplashBannerData.TAG_URL).trim();
          data.stat = json.getString(SplashBannerData.TAG_STAT).trim();
          data.download_url = json.getString(SplashBannerData.TAG_DOWNLOAD_URL).trim();
          data.download_stat = json.getString(SplashBannerData.TAG_DOWNLOAD_STAT).trim();
          data.call = json.getString(SplashBannerData.TAG_CALL).trim();
          data.info = json.getString(SplashBannerData.TAG_INFO_URL).trim();
        } else {
          data = null;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;
    }
  }

  public final class btnCall implements View.OnClickListener {

    private SplashBannerData data;
    private BaseActivity activity;

    public btnCall(BaseActivity activity, SplashBannerData data) {

      this.data = data;
      this.activity = activity;

      Log.d("banner", "btnCall setOnClick    data:" + this.data + " |activity:" + this.activity);
    }

    @Override
    public void onClick(View v) {
      Log.d("banner", "------btnCall OnClick-------");
      Information.close_dialog();

      // Starts OpenBannerTask with the call stat url, app id, app version and account email before
      // opening the dialer.
      new OpenBannerTask().execute(url_call, mApp_id,
          Information.getAppVersion(mActivity), Information.getEmail(mActivity));

      phoneCall(data.call);
    }

    private void phoneCall(final String phone_no) {
      try {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call, so no
        // call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone_no));
        activity.startActivity(callIntent);
      } catch (ActivityNotFoundException ex) {
        Log.e("banner", "Call failed:" + ex);
      }
    }
  }

  public final class btnClose implements View.OnClickListener {
    private BaseActivity activity;
    public btnClose (BaseActivity activity) {
      this.activity = activity;
    }
    @Override
    public void onClick(View v) {
      // Closes the dialog, and finishes the activity too when isClose was set.
      Information.close_dialog();

      if (mIsClose) {
        activity.finish();
      }
    }
  }

  public final class btnDL implements View.OnClickListener {
    private SplashBannerData data;
    private BaseActivity activity;

    public btnDL (BaseActivity activity, SplashBannerData data) {

      this.data = data;
      this.activity = activity;

      Log.d("banner", "btnDL setOnClick    data:" + this.data + " |activity:" + this.activity);
    }

    @Override
    public void onClick(View v) {
      Log.d("banner", "------btnDL OnClick-------");
      Information.close_dialog();

      try {
        // The download stat url comes from the banner JSON, unlike call and info, which use the
        // urls built by setData; any exception, such as no app for the url, is caught.
        new OpenBannerTask().execute(data.download_stat, mApp_id,
            Information.getAppVersion(mActivity), Information.getEmail(mActivity));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.download_url));
        activity.startActivity(i);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Banner image click: posts the stat and opens the banner url when one is set.
   */
  public final class btnIV implements View.OnClickListener {
    private SplashBannerData splashBannerData;
    private BaseActivity activity;

    public btnIV (BaseActivity activity, SplashBannerData splashBannerData) {
      this.splashBannerData = splashBannerData;
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      Information.close_dialog();

      // Body sent to the banner's stat url: app_id, app_version, account and ua joined as
      // key=value pairs with "&".
      String data = "app_id=" + mApp_id;
      data += "&app_version=" + Information.getAppVersion(mActivity);
      data += "&account=" + Information.getEmail(mActivity);
      data += "&ua=" + Information.getUA();

      // With an empty url the click only closes the dialog: nothing is posted and no page opens.
      if(splashBannerData.url != null && !splashBannerData.url.equals("")) {

        startConnection(splashBannerData.stat, data, 1);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(splashBannerData.url));
        activity.startActivity(i);
      }
    }
  }

  public final class btnInfo implements View.OnClickListener {

    private SplashBannerData data;
    private BaseActivity activity;

    public btnInfo(BaseActivity activity, SplashBannerData data) {

      this.data = data;
      this.activity = activity;

      Log.d("banner", "btnInfo setOnClick    data:" + this.data + " |activity:" + this.activity);
    }

    @Override
    public void onClick(View v) {

      Log.d("banner", "------btnInfo OnClick-------");
      Information.close_dialog();

      try {
        // Posts the info stat before opening data.info, which was read from the info_url key.
        new OpenBannerTask().execute(url_info, mApp_id,
            Information.getAppVersion(mActivity), Information.getEmail(mActivity));
        Log.d("banner", "email:" + Information.getEmail(mActivity)  + "||url_info:" + url_info + "||mApp_id:" +
        mApp_id + "||app_version:" + Information.getAppVersion(mActivity));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.info));
        activity.startActivity(i);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Starts the installation of the downloaded package.
   * @param activity
   * @param filepath
   */
  public static void onDownloadDidFinish(BaseActivity activity, String filepath){
    // filepath is resolved inside the app's private files directory via getFileStreamPath.
    Uri filename;

    activity.dismissDialog(0);

    PackageInfo info;
    try {
        filename = Uri.fromFile(activity.getFileStreamPath(filepath));

        // An unreadable archive makes getPackageArchiveInfo return null, which lands in the catch
        // and shows the alert.
        info= activity.getPackageManager().getPackageArchiveInfo(activity.getFileStreamPath(filepath).toString(), 0);
        mPackageInstalledName = info.packageName;
        // Stored under KEY_PACKAGE so onActivityResult can read it back from DataStorage.
        DataStorage.setData(activity, KEY_PACKAGE, info.packageName);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(filename, "application/vnd.android.package-archive");
        // The result comes back under AFTER_INSTALL_PACKAGE, which onActivityResult checks.
        activity.startActivityForResult(intent, AFTER_INSTALL_PACKAGE);

    } catch (Exception e) {
      activity.showAlertBox("Attention", "There is no network connection right now. Please try again later.");
      return;
    }

  }

  public void onActivityResult(BaseActivity activity, int requestCode) {
    if (requestCode == AFTER_INSTALL_PACKAGE) {
      // Delete the downloaded installation file
      String path = DataStorage.getData(activity, KEY_PATH, null);
      if(path != null){
        activity.getFileStreamPath(path).delete();
      }

      String package_install = DataStorage.getData(activity, KEY_PACKAGE, null);
      List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
      for(int i = 0; i < packs.size(); i++){
        PackageInfo p = packs.get(i);
        if(p.packageName.equals(mPackageInstalledName) || p.packageName.equals(package_install))
          return;
      }

      return;
    }
  }
}

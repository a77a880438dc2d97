/*
 * Holds one banner's fields as filled by SplashBanner.ProgressTask, together with the JSON keys
 * used to read them; info is read from key info_url.
 */
package com.torsavia.splashbanner3;

public class SplashBannerData {

  public static final String TAG_ID = "id";
  public static final String TAG_IMAGE_PATH = "image_path";
  public static final String TAG_URL = "url";
  public static final String TAG_STAT = "stat";
  public static final String TAG_DOWNLOAD_URL = "download_url";
  public static final String TAG_DOWNLOAD_STAT = "download_stat";
  public static final String TAG_CALL = "call";
  public static final String TAG_INFO_URL = "info_url";

  /**
   * Package-private fields, empty strings or null when absent.
   */
  String id;
  String image_path;
  String url;
  String stat;
  String download_url;
  String download_stat;
  String call;
  String info;
}

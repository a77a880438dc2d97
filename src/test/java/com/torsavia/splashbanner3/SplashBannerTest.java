/*
 * Robolectric tests of the banner that the menu screen shows. Each test launches the app on a
 * Device with its HTTP server and waits past the splash until the menu's banner dialog shows the
 * fetched image. It then drives the banner by tapping its views and changing what the server
 * answers. Banners are told apart by the colour of the image's top-left pixel, and button actions
 * by the stat requests and started intents they leave behind.
 */
package com.torsavia.splashbanner3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.valvinor.chudlibs.ButtonData;
import com.valvinor.chudlibs.DataStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import th.nw.songguess.R;
import th.nw.songguess.StartGameActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashBannerTest {
  private static final String APP_ID = "YOUR_SPLASHBANNER_APP_ID";
  /**
   * The server looks up answers by request path alone, so answer(API, ...) replaces the banner
   * JSON for this app id.
   */
  private static final String API = "/banners/api_getbanner2/" + APP_ID + "/1";
  private static final String IMAGES = "http://www.bannerhost.example/images/";
  /**
   * These colours are compared with the pixel that bannerColour reads, which tells the fetched
   * image from the default one.
   */
  private static final int FETCHED = 0xffef6c00; // stubs/data/banner.png
  private static final int DEFAULT = 0xff9e9e9e; // res/drawable/default_banner.png
  private Device device;
  private StartGameActivity menu;

  /** The colour of the banner image the dialog shows; 0 while there is no banner dialog. */
  public static int bannerColour(Device device) {
    // A ProgressDialog is the loading or download dialog, not a banner, so it counts as no banner.
    Dialog dialog = device.dialog();
    if (dialog == null || dialog instanceof ProgressDialog) return 0;
    Drawable image = ((ImageView) dialog.findViewById(R.id.imageBanner)).getDrawable();
    // Reading the top-left pixel needs real decoded pixels, which the class's NATIVE graphics mode
    // gives.
    return ((BitmapDrawable) image).getBitmap().getPixel(0, 0);
  }

  /** Launches the app and lets the splash pass: the menu, once its banner shows the fetched image. */
  public static StartGameActivity openMenu(Device device) throws Exception {
    device.launch();
    // Two seconds of device time let the splash hand over to the menu.
    device.pass(Duration.ofSeconds(2));
    StartGameActivity menu = (StartGameActivity) device.front();
    // The banner is fetched off the main thread, so the test polls until the dialog shows the
    // fetched colour rather than asserting at once.
    assertTrue(device.waitFor(() -> bannerColour(device) == FETCHED));
    return menu;
  }

  @Before
  public void setUp() throws Exception {
    device = new Device();
    menu = openMenu(device);
  }

  @After
  public void tearDown() {
    device.close();
  }

  private Dialog showBanner(String... fields) throws Exception {
    // Starts from the stock banner JSON and overwrites the fields given as name/value pairs, so
    // fields must come in pairs; showBanner("call", ""), for example, blanks the call number.
    JSONObject banner = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/banner.json"))));
    for (int i = 0; i < fields.length; i += 2) banner.put(fields[i], fields[i + 1]);
    device.server.answer(API, banner.toString());
    // Kept so that the wait below needs a new dialog, not the one already on screen.
    Dialog old = device.dialog();
    // Makes the menu fetch the banner again; the noBannerAnswer test counts this as a second
    // request to API.
    menu.setSplashBanner(false);
    // Only a path ending in /banner.png is served as an image, so any other path must leave the
    // default; IMAGES + "none.png" gets a 404 and shows DEFAULT.
    int colour = banner.getString("image_path").endsWith("/banner.png") ? FETCHED : DEFAULT;
    assertTrue(device.waitFor(() -> device.dialog() != old && bannerColour(device) == colour));
    return device.dialog();
  }

  private static int visibility(Dialog dialog, int id) {
    return dialog.findViewById(id).getVisibility();
  }

  /**
   * First launch: the loading dialog was shown first and is closed, the banner was requested once,
   * and with the stock data all four buttons are visible.
   */
  @Test
  public void bannerShowsFetchedImageAndItsButtons() {
    Dialog loading = ShadowDialog.getShownDialogs().get(0);
    assertTrue(loading instanceof ProgressDialog);
    assertFalse(loading.isShowing());
    // The recorded URL starts with https, because requests through the tunnel carry no absolute
    // URI and the server rebuilds the URL from the Host header.
    assertEquals(1, device.server.requestsTo("https://www.bannerhost.example" + API).size());
    Dialog banner = device.dialog();
    for (int id : new int[] {R.id.imageClose, R.id.imageInfo, R.id.imageCall, R.id.imageDownload}) {
      assertEquals(View.VISIBLE, visibility(banner, id));
    }
  }

  @Test
  public void buttonsFollowEachBannerData() throws Exception {
    // Blank call and download numbers hide those two buttons while info stays visible, and the
    // missing image is requested once with the default drawn.
    Dialog banner = showBanner("call", "", "download_url", "", "image_path", IMAGES + "none.png");
    assertTrue(device.waitFor(() -> device.server.requestsTo(IMAGES + "none.png").size() == 1));
    // The 200 ms after the image request gives the failed load time to finish, so the default
    // colour is checked after any late image would have arrived.
    device.settle(200);
    assertEquals(DEFAULT, bannerColour(device));
    assertEquals(View.VISIBLE, visibility(banner, R.id.imageInfo));
    assertEquals(View.INVISIBLE, visibility(banner, R.id.imageCall));
    assertEquals(View.INVISIBLE, visibility(banner, R.id.imageDownload));

    // A body that is not an image: the banner still shows, and the url must be fetched only once,
    // not retried.
    device.server.answer("/images/text.png", "not an image");
    showBanner("image_path", IMAGES + "text.png");
    assertTrue(device.waitFor(() -> !device.server.requestsTo(IMAGES + "text.png").isEmpty()));
    device.settle(200);
    assertEquals(1, device.server.requestsTo(IMAGES + "text.png").size());

    // With every link blank and an empty image path, only the close button stays visible, and the
    // empty path gives DEFAULT by the colour rule in showBanner.
    banner = showBanner("call", "", "download_url", "", "info_url", "", "image_path", "");
    assertEquals(View.VISIBLE, visibility(banner, R.id.imageClose));
    assertEquals(View.INVISIBLE, visibility(banner, R.id.imageInfo));
    assertEquals(View.INVISIBLE, visibility(banner, R.id.imageCall));
    assertEquals(View.INVISIBLE, visibility(banner, R.id.imageDownload));
  }

  @Test
  public void buttonsSetByTheCallerAreShown() throws Exception {
    ButtonData info = new ButtonData();
    info.background = new ColorDrawable(Color.YELLOW);
    // The third ButtonData goes to the info view, and assertSame shows that this exact drawable
    // becomes its background instead of the banner's own.
    SplashBanner.getInstance().setButton(new ButtonData(), new ButtonData(), info);
    try {
      assertSame(info.background, showBanner().findViewById(R.id.imageInfo).getBackground());
    } finally {
      // Cleared in finally so the caller's buttons do not carry into later tests.
      SplashBanner.Instance = null;
    }
  }

  @Test
  public void noBannerAnswerShowsNothing() throws Exception {
    // A null answer makes the server reply 404, so the banner fetch fails.
    device.server.answer(API, null);
    Dialog closed = device.dialog();
    // The shown banner is closed first, so any dialog that appears later must be a new one.
    device.tap("imageClose");
    menu.setSplashBanner(false);
    // Two requests, the one from openMenu and the refetch, and no dialog took the closed banner's
    // place.
    assertTrue(device.waitFor(() -> device.server.requestsTo(API).size() == 2 && device.dialog() == null));
    device.settle(200);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      assertTrue(dialog == closed || dialog instanceof ProgressDialog);
    }
    assertFalse(menu.isFinishing());

    // With the third argument true and no banner to show, start finishes the menu, where the
    // default instance left it open.
    SplashBanner.getInstance(APP_ID, "1", true).start(menu);
    assertTrue(device.waitFor(() -> menu.isFinishing()));
  }

  @Test
  public void closeDismissesAndFinishesWithIsClose() throws Exception {
    device.tap("imageClose");
    assertEquals(null, device.dialog());
    assertFalse(menu.isFinishing());

    SplashBanner.getInstance(APP_ID, "1", true).start(menu);
    assertTrue(device.waitFor(() -> bannerColour(device) == FETCHED));
    device.tap("imageClose");
    assertTrue(menu.isFinishing());
  }

  @Test
  public void buttonsPostStatsAndOpenTargets() throws Exception {
    String stats = "http://www.bannerhost.example/click_stats/api_stat/";
    // Each row gives the view to tap, the stat URL it must post to, and the intent action and data
    // it must start; call and info stats carry APP_ID, while download and banner-click stats carry
    // 7.
    String[][] buttons = {
        {"imageCall", stats + APP_ID + "/CALL", Intent.ACTION_DIAL, "tel:021234567"},
        {"imageInfo", stats + APP_ID + "/INFO", Intent.ACTION_VIEW, "http://www.bannerhost.example/info"},
        {"imageDownload", stats + "7/DOWNLOAD", Intent.ACTION_VIEW, "http://www.bannerhost.example/apps/bannerapp.apk"},
        {"imageBanner", stats + "7/CLICK", Intent.ACTION_VIEW, "http://www.bannerhost.example/app"}};
    for (String[] button : buttons) {
      showBanner();
      device.tap(button[0]);
      // Each tap dismisses the banner.
      assertEquals(null, device.dialog());
      assertTrue(button[0], device.waitFor(() -> device.server.requestsTo(button[1]).size() == 1));
      // Each stat is a form POST of app id, app version and the device account's e-mail, the
      // fields OpenBannerTask sends.
      Map<String, String> form = device.server.requestsTo(button[1]).get(0).form;
      assertEquals(APP_ID, form.get("app_id"));
      assertEquals("1.0", form.get("app_version"));
      assertEquals(Device.EMAIL, form.get("account"));
      Intent started = shadowOf(menu).getNextStartedActivity();
      assertEquals(button[2], started.getAction());
      assertEquals(button[3], started.getDataString());
    }
    // The banner-click stat also carries a ua field holding the device model, which
    // OpenBannerTask's three-field form does not include.
    assertEquals(android.os.Build.MODEL, device.server.requestsTo(stats + "7/CLICK").get(0).form.get("ua"));
  }

  @Test
  public void downloadSavesPackageAndInstallsIt() throws Exception {
    // The download saves the package in the app's files and then starts the installer; the test
    // waits for that intent.
    new AppDownloadAsync(menu).execute("http://www.bannerhost.example/apps/bannerapp.apk");
    ShadowActivity shadow = shadowOf(menu);
    assertTrue(device.waitFor(() -> shadow.peekNextStartedActivity() != null));
    Intent install = shadow.getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", install.getType());
    File file = menu.getFileStreamPath("bannerapp.apk");
    // When the download ends, the progress bar stands at the file's byte length and the dialog is
    // closed.
    assertEquals(file.length(), menu.downloadDialog().getProgress());
    assertFalse(menu.downloadDialog().isShowing());
    // The saved file name and the package name, here "example.bannerapp", are stored under
    // SplashBanner's keys.
    assertEquals("bannerapp.apk", DataStorage.getData(menu, SplashBanner.KEY_PATH, null));
    assertEquals("example.bannerapp", DataStorage.getData(menu, SplashBanner.KEY_PACKAGE, null));

    // Passing the installer's result back through BaseActivity.onActivityResult makes the banner
    // delete the downloaded file.
    shadow.receiveResult(install, Activity.RESULT_OK, null);
    assertFalse(file.exists());
  }

  @Test
  public void downloadOfNonPackageShowsAttention() throws Exception {
    new AppDownloadAsync(menu).execute("http://www.bannerhost.example/images/banner.png");
    // Waits until the latest alert is no longer the progress dialog, meaning the download has
    // ended in an alert.
    assertTrue(device.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
    assertEquals("Attention", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    assertEquals(null, shadowOf(menu).getNextStartedActivity());

    Dialog attention = ShadowAlertDialog.getLatestAlertDialog();
    // Pointing the http proxy at port 1 makes the connection fail, so a failed download must also
    // end in Attention with no activity started.
    System.setProperty("http.proxyPort", "1");
    new AppDownloadAsync(menu).execute("http://www.bannerhost.example/apps/bannerapp.apk");
    assertTrue(device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != attention
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
    assertEquals("Attention", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    assertEquals(null, shadowOf(menu).getNextStartedActivity());
  }
}

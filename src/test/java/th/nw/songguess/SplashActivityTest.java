/*
 * Tests the splash screen. On launch with a network it writes the play and help files, posts login
 * and payment forms carrying the account e-mail, device model, version and app name, and after two
 * seconds opens the menu. Other tests call check_login and check_payment directly with changed
 * server answers to see which replies count.
 */
package th.nw.songguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import th.nw.libarm.FileIO.FileActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private static final String LOGIN = "/emoji/backend/accounts/login.xml";
  private static final String PAYMENT = "/emoji/backend/accounts/check_payment.xml";
  private Device device;
  private final FileActivity file = new FileActivity(SplashActivity.path);

  @Before
  public void setUp() throws Exception {
    device = new Device();
  }

  @After
  public void tearDown() {
    device.close();
  }

  private SplashActivity launchAndReport() throws Exception {
    SplashActivity splash = (SplashActivity) device.launch();
    // Waits for the payment request before returning, so the tests read files and requests after
    // the splash has sent it.
    assertTrue(device.waitFor(() -> device.server.requestsTo(PAYMENT).size() == 1));
    return splash;
  }

  @Test
  public void splashWritesFilesReportsAndOpensMenu() throws Exception {
    SplashActivity splash = launchAndReport();
    // A first run starts at level 0 with 400 coins and a help flag of "0".
    assertEquals("0:400", file.openToflie(SplashActivity.FILE_NAME_PLAY));
    assertEquals("0", file.openToflie(SplashActivity.FILE_NAME_HELP));
    for (String path : new String[] {LOGIN, PAYMENT}) {
      Map<String, String> form = device.server.requestsTo(path).get(0).form;
      assertEquals(Device.EMAIL, form.get("email"));
      assertEquals(Build.MODEL, form.get("ua"));
      assertEquals("1.0", form.get("app_version"));
      assertEquals("zeanoke", form.get("app"));
      assertEquals(Build.MODEL, device.server.requestsTo(path).get(0).userAgent);
    }
    // Still 400 after both reports, so neither answer changed the coins while nothing was paid.
    assertEquals("0:400", file.openToflie(SplashActivity.FILE_NAME_PLAY));

    device.pass(Duration.ofSeconds(2));
    assertTrue(device.front() instanceof StartGameActivity);
    assertTrue(splash.isDestroyed());
  }

  @Test
  public void existingPlayFileIsKept() throws Exception {
    // An existing play file is kept and no help file is written, so the first-run files appear
    // only when the play file is missing.
    file.saveTofile(SplashActivity.FILE_NAME_PLAY, "3:900");
    launchAndReport();
    assertEquals("3:900", file.openToflie(SplashActivity.FILE_NAME_PLAY));
    assertFalse(file.Checkfile(SplashActivity.FILE_NAME_HELP));
  }

  @Test
  public void noNetworkSendsNothing() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network nothing is sent, but the play file still gets its default.
    shadowOf(cm).setActiveNetworkInfo(null);
    device.launch();
    device.settle(500);
    assertTrue(device.server.requests.isEmpty());
    assertEquals("0:400", file.openToflie(SplashActivity.FILE_NAME_PLAY));
  }

  @Test
  public void loginNeedsXmlWithCoin() throws Exception {
    SplashActivity splash = launchAndReport();
    // Login succeeds on the server's XML with a coin element, and fails on text that is not XML or
    // on XML that has no coin.
    assertTrue(splash.check_login());
    device.server.answer(LOGIN, "not xml");
    assertFalse(splash.check_login());
    device.server.answer(LOGIN, "<response><status>1</status></response>");
    assertFalse(splash.check_login());
  }

  @Test
  public void paymentCreditsPaidCountOnly() throws Exception {
    SplashActivity splash = launchAndReport();
    assertEquals("0:400", file.openToflie(SplashActivity.FILE_NAME_PLAY));

    // Two paid items raise the coins from 400 to 1400, which is 500 each; a status-1 reply without
    // a count fails and leaves the coins unchanged.
    device.server.setPaidCount(2);
    assertTrue(splash.check_payment());
    assertEquals("0:1400", file.openToflie(SplashActivity.FILE_NAME_PLAY));

    device.server.answer(PAYMENT, "<response><status>1</status></response>");
    assertFalse(splash.check_payment());
    assertEquals("0:1400", file.openToflie(SplashActivity.FILE_NAME_PLAY));
  }
}

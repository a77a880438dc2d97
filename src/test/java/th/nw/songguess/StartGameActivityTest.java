/*
 * Tests the menu after openMenu has shown its banner. Start opens the game with the play file's
 * values. Back with a network shows the ad finish screen instead of closing, while back without a
 * network closes the menu. An exception thrown by the banner singleton while the menu is built
 * must stay in the cause chain.
 */
package th.nw.songguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torsavia.splashbanner3.SplashBanner;
import com.torsavia.splashbanner3.SplashBannerTest;
import com.valvinor.datahandler.BaseActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGameActivityTest {
  private Device device;
  private StartGameActivity menu;

  @Before
  public void setUp() throws Exception {
    device = new Device();
    menu = SplashBannerTest.openMenu(device);
  }

  @After
  public void tearDown() {
    device.close();
  }

  @Test
  public void startOpensGameScreenWithPlayFile() throws Exception {
    // The banner dialog covers the menu, so it is closed before start is tapped.
    device.tap("imageClose");
    device.tap("btn_start");
    MainActivity game = (MainActivity) device.front();
    // The menu finishes on start, so leaving the game does not return to it.
    assertTrue(menu.isDestroyed());
    assertEquals("Level 0", ((TextView) game.findViewById(R.id.text_level)).getText().toString());
    assertEquals("Coin 400", ((TextView) game.findViewById(R.id.text_coin)).getText().toString());
  }

  @Test
  public void backWithNetworkShowsFinishScreen() {
    int shown = ShadowDialog.getShownDialogs().size();
    // Back returns false with a network: one progress dialog was shown while the finish screen
    // waited, and it is already dismissed once the screen reports it cannot show.
    assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    assertEquals(shown + 1, dialogs.size());
    ProgressDialog waiting = (ProgressDialog) dialogs.get(shown);
    assertFalse(waiting.isShowing());
    assertFalse(menu.isFinishing());
  }

  @Test
  public void backWithoutNetworkFinishes() {
    ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    // Without a network, back is handled by finishing the menu.
    assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertTrue(menu.isFinishing());
  }

  @Test
  public void bannerFailureKeepsItsCause() {
    IllegalStateException cause = new IllegalStateException("no banner");
    // This subclass replaces the singleton so that start throws during the menu's setup.
    SplashBanner.Instance = new SplashBanner() {
      @Override
      public void start(BaseActivity activity) {
        throw cause;
      }
    };
    Throwable thrown = null;
    try {
      Robolectric.buildActivity(StartGameActivity.class).setup();
    } catch (RuntimeException e) {
      thrown = e;
    } finally {
      SplashBanner.Instance = null;
    }
    while (thrown != null && thrown != cause) thrown = thrown.getCause();
    assertSame(cause, thrown);
  }
}

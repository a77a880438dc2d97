/*
 * Stand-in for the device (not a device's code): does in Robolectric what a phone does for the
 * app. It prepares the phone's paths as a fresh phone has them, gives it an account with an
 * e-mail, starts the stand-in servers, launches the manifest's launcher activity, starts the
 * app's own activities that the app asks for, moves the clock on, taps views and presses Back.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class Device {
  public static final String EMAIL = "player@example.com";
  public static final File SDCARD = new File("/sdcard");

  public final BackendServer server;
  public final Application app = RuntimeEnvironment.getApplication();
  /** The intents the app started that are not its own activities (a browser, the dialer, the installer). */
  public final List<Intent> outsideIntents = new ArrayList<Intent>();
  private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
  private final boolean madeSdcard;

  public Device() throws IOException {
    madeSdcard = SDCARD.mkdirs();
    delete(new File(SDCARD, "ExampleStudio"));
    shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
    server = new BackendServer();
  }

  /** Stops the servers and clears what the run left on the phone's paths. */
  public void close() {
    server.stop();
    delete(new File(SDCARD, "ExampleStudio"));
    if (madeSdcard) SDCARD.delete();
  }

  /** Starts the manifest's launcher activity, as the phone's launcher does. */
  public Activity launch() throws ClassNotFoundException {
    return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  public Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    stack.add(Robolectric.buildActivity(type, intent).setup());
    return front();
  }

  /** The activity in front; follows what the app started and drops what it finished. */
  public Activity front() throws ClassNotFoundException {
    for (int i = stack.size() - 1; i >= 0; i--) {
      Activity activity = stack.get(i).get();
      for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
        if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
          start(next);
        } else {
          outsideIntents.add(next);
        }
      }
    }
    for (int i = stack.size() - 1; i >= 0; i--) {
      if (stack.get(i).get().isFinishing()) stack.remove(i).pause().stop().destroy();
    }
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** The dialog showing on top, or null. */
  public Dialog dialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing()) return shown.get(i);
    }
    return null;
  }

  /** Runs the main thread until done holds, letting background work go on; false after 10 s. */
  public boolean waitFor(BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return true;
    }
    return false;
  }

  /** Lets the main thread and background work run for a while of wall time. */
  public void settle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    waitFor(() -> System.currentTimeMillis() >= end);
  }

  /** Moves the phone's clock on. */
  public void pass(Duration time) {
    shadowOf(Looper.getMainLooper()).idleFor(time);
  }

  /** Taps the view with that id name: in the dialog on top, else in the activity in front. */
  public void tap(String idName) throws ClassNotFoundException {
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    Dialog dialog = dialog();
    View view = dialog == null ? null : dialog.findViewById(id);
    if (view == null) view = front().findViewById(id);
    if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
    view.performClick();
  }

  public void back() throws ClassNotFoundException {
    Dialog dialog = dialog();
    if (dialog != null) {
      dialog.onBackPressed();
      return;
    }
    Activity activity = front();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  public static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    file.delete();
  }
}

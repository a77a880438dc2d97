/*
 * The start: runs the app in Robolectric, the device stand-in here, from the manifest's launcher
 * activity. After each step it prints the activity in front and the texts it shows, and writes a
 * PNG of it, and of a dialog on top, into target/.
 *   mvn test -Dtest=Start -Dtaps="imageClose btn_start"
 * taps: id names of views to tap, and "back" for the Back key, in turn.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import th.nw.libarm.FileIO.FileActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  private Device device;
  private int step = 0;

  @Test
  public void run() throws Exception {
    device = new Device();
    try {
      device.launch();
      show("launch");
      device.pass(Duration.ofSeconds(2));
      show("2 s later");
      for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
        if (tap.isEmpty()) continue;
        if (tap.equals("back")) {
          device.back();
        } else {
          device.tap(tap);
        }
        show("tap " + tap);
      }
    } finally {
      device.close();
    }
  }

  private void show(String what) throws Exception {
    device.front(); // starts what the app asked for, so that its work runs while the step settles
    device.settle(1500);
    Activity front = device.front();
    step++;
    System.out.println("== " + step + ". " + what + ": "
        + (front == null ? "the app has closed" : front.getClass().getSimpleName()));
    for (Intent intent : device.outsideIntents) {
      System.out.println("   started outside the app: " + intent.getAction() + " " + intent.getData());
    }
    device.outsideIntents.clear();
    if (front == null) return;
    System.out.println("   texts: " + texts(front.getWindow().getDecorView(), new StringBuilder()));
    png(front.getWindow().getDecorView(), "start-" + step + "-" + front.getClass().getSimpleName() + ".png");
    Dialog dialog = device.dialog();
    if (dialog != null) {
      System.out.println("   dialog on top, texts: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
      png(dialog.getWindow().getDecorView(), "start-" + step + "-dialog.png");
    }
  }

  private static StringBuilder texts(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) return out;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append('"').append(((TextView) view).getText()).append("\" ");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
    return out;
  }

  /** Draws the view into target/name, through the app's own file store. */
  private static void png(View view, String name) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    if (!new FileActivity("target").saveImageTofile(name, bitmap)) throw new IOException("can't write target/" + name);
    System.out.println("   picture: target/" + name);
  }
}

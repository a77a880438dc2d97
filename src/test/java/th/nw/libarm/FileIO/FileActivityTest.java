/*
 * Tests FileActivity's file store, rooted at a folder inside a temporary directory. Text saved
 * under a name reads back unchanged, and a name never saved reads as "" with Checkfile false.
 * saveImageTofile writes a bitmap that decodes as PNG at its original size.
 */
package th.nw.libarm.FileIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileActivityTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void savedTextComesBackAndAbsentFileIsEmpty() {
    // The root folder "Zeanoke" does not exist yet, so saving has to create it.
    FileActivity store = new FileActivity(new File(folder.getRoot(), "Zeanoke").getPath());
    assertFalse(store.Checkfile("zeanoke"));
    assertEquals("", store.openToflie("zeanoke"));

    store.saveTofile("zeanoke", "2:1150");
    assertTrue(store.Checkfile("zeanoke"));
    assertEquals("2:1150", store.openToflie("zeanoke"));
  }

  @Test
  public void savedImageIsPng() throws Exception {
    FileActivity store = new FileActivity(folder.getRoot().getPath());
    Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
    assertTrue(store.saveImageTofile("shot.png", bitmap));
    byte[] png = Files.readAllBytes(new File(folder.getRoot(), "shot.png").toPath());
    // Decoding the written bytes proves a real image; the unequal 30 by 20 size would catch a
    // swapped width and height.
    Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
    assertEquals(30, saved.getWidth());
    assertEquals(20, saved.getHeight());
  }
}

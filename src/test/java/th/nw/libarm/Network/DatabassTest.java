/*
 * Tests Databass against the app's databases folder, which is created before each test and removed
 * after it. CheckDataBase leaves a non-empty songs.db there that QueryDatabase reads by id. An
 * update made through a second instance is seen by the first, and DeleteOldVersion still leaves a
 * non-empty file.
 */
package th.nw.libarm.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DatabassTest {
  /** The device's databases path, as a fresh device has it once the app opens a database. */
  private static final File DATA = new File("/data");
  private static final File DATABASES = new File("/data/data/th.nw.songguess/databases");
  private boolean madeData;
  private final Databass databass = new Databass(RuntimeEnvironment.getApplication());

  @Before
  public void setUp() {
    // Notes whether /data existed before, so tearDown removes all of /data only when this test
    // made it, and otherwise only the app's data folder.
    madeData = !DATA.exists();
    // mkdirs returns false when the folder already exists, so a leftover folder from an earlier
    // run fails setup.
    assertTrue(DATABASES.mkdirs());
  }

  @After
  public void tearDown() {
    Device.delete(madeData ? DATA : DATABASES.getParentFile());
  }

  private String title(String id) {
    try (Cursor cursor = databass.QueryDatabase("songs", id)) {
      return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("title")) : null;
    }
  }

  @Test
  public void assetDatabaseIsCopiedQueriedAndUpdated() throws Exception {
    assertTrue(databass.CheckDataBase("songs.db"));
    assertTrue(new File(DATABASES, "songs.db").length() > 0);
    assertEquals("Second song", title("2"));
    assertEquals(null, title("9"));

    Databass next = new Databass(RuntimeEnvironment.getApplication());
    assertTrue(next.CheckDataBase("songs.db"));
    // Id 9 found no row before; after this update through the other instance, the first instance's
    // query for 9 returns 3 rows.
    next.UpdateDatabase("songs", "9");
    assertTrue(databass.CheckDataBase("songs.db"));
    try (Cursor cursor = databass.QueryDatabase("songs", "9")) {
      assertEquals(3, cursor.getCount());
    }

    databass.DeleteOldVersion("songs.db");
    assertTrue(new File(DATABASES, "songs.db").length() > 0);
  }
}

/*
 * Builds a version 1 bit_tt database by hand with one row, then opens it through SQLHelperClass
 * and expects the helper's upgrade to keep that row and add error_count and share_app, both read
 * back as the text "0".
 */
package wellanex.github.io.bittactoe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SQLHelperClassTest {

    @Test
    public void upgradeFromVersionOneAddsErrorCountAndShareApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must match the one the helper opens, or the helper would create a fresh
        // database and the upgrade would never run on this row.
        File path = context.getDatabasePath("bit_tt.db");
        // openOrCreateDatabase with a File does not create missing folders, and the databases
        // folder may not exist yet in the test sandbox.
        path.getParentFile().mkdirs();
        SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(path, null);
        first.execSQL("CREATE TABLE bit_tt (_id INTEGER PRIMARY KEY AUTOINCREMENT, test_item, user_id, user_created, "
                + "user_name, last_ad_watched, uaid, game_session)");
        first.execSQL("INSERT INTO bit_tt (user_id, user_name) VALUES ('one', 'ann@example.com')");
        // Setting version 1 makes SQLiteOpenHelper see an older schema and call its upgrade path
        // instead of onCreate, which would rebuild the table without this row.
        first.setVersion(1);
        first.close();

        Cursor cursor = new SQLHelperClass(context).getReadableDatabase()
                .query("bit_tt", new String[]{"user_name", "error_count", "share_app"}, null, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("ann@example.com", cursor.getString(0));
        assertEquals("0", cursor.getString(1));
        assertEquals("0", cursor.getString(2));
        cursor.close();
    }
}

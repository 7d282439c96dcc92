package wellanex.github.io.bittactoe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;

import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;

/**
 * Base of the app's screens. It reads the single bit_tt row whose user_id is "one".
 */
public class BaseActivityClass extends AppCompatActivity {

    /**
     * Returns the column's value in the user's row, or the text "null" when the row is missing.
     */
    protected String readUserData(String column) {
        SQLiteDatabase dbRead = new SQLHelperClass(this).getReadableDatabase();
        Cursor cursor = dbRead.query("bit_tt", new String[]{column}, "user_id = ?", new String[]{"one"},
                null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : "null";
        cursor.close();
        dbRead.close();
        return value;
    }
}

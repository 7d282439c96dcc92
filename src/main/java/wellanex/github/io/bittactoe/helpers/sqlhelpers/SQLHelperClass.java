/*
 * Opens the app's local SQLite database through SQLiteOpenHelper, which calls onCreate for a new
 * file and onUpgrade when DB_VERSION is higher than the stored version. onCreate builds one table
 * of untyped columns, seeds it with row 1, then replays the upgrade steps so a fresh install ends
 * with the same columns as an upgraded one. Table and column names are public static strings for
 * building queries elsewhere.
 */
package wellanex.github.io.bittactoe.helpers.sqlhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLHelperClass extends SQLiteOpenHelper {
    public static final int FIRST_DB_VERSION = 1;
    /**
     * Passed to the superclass as the schema version, and also the upper bound of the replay loop
     * in onCreate.
     */
    public static int DB_VERSION = 2;

    public static String DATABASE_NAME = "bit_tt.db";
    public static String TABLE_NAME = "bit_tt";
    public static String TABLE_ID = "_id";
    public static String TABLE_TEST_VALUE = "test_item";
    public static String USER_ID = "user_id";
    public static String USER_CREATED = "user_created";
    public static String USER_NAME = "user_name";
    public static String LAST_AD_WATCHED = "last_ad_watched";
    public static String USER_ACCESS_ID = "uaid";
    public static String GAME_SESSION = "game_session";
    public static String ERROR_COUNT = "error_count";
    public static String SHARE_APP = "share_app";


    public SQLHelperClass(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Each statement adds one integer column defaulting to 0; both belong to version 2.
     */
    private static final String[] DATABASE_ALTER_VERSION = {
            "ALTER TABLE "+ TABLE_NAME +" ADD COLUMN "+ ERROR_COUNT +" INTEGER DEFAULT 0;",
            "ALTER TABLE "+ TABLE_NAME +" ADD COLUMN "+ SHARE_APP +" INTEGER DEFAULT 0;",
    };

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 1 gets both columns; one already at version 2 or later is
        // left unchanged.
        if (oldVersion < 2) {
            db.execSQL(DATABASE_ALTER_VERSION[0]);
            db.execSQL(DATABASE_ALTER_VERSION[1]);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String TABLE_CREATION_CODE =
                    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + TABLE_TEST_VALUE + ", " + USER_ID + ", " + USER_CREATED + ", " +
                            USER_NAME + ", " + LAST_AD_WATCHED + ", " + USER_ACCESS_ID + ", " + GAME_SESSION + ");";

            db.execSQL(TABLE_CREATION_CODE);

            String TABLE_INITIAL_ENTRY =
                    "INSERT INTO " + TABLE_NAME + " (" + TABLE_ID + ", " + TABLE_TEST_VALUE + ", " + USER_ID + ", " +
                            USER_CREATED + ", " + USER_NAME + ", " + LAST_AD_WATCHED + ", " + USER_ACCESS_ID + ", " +
                            GAME_SESSION +
                            ") VALUES (" + 1 + ", \"test_value\", \"one\", \"NO\", " +
                            "\"null\", \"null\", \"null\", \"null\");";

            // Seeds the single row with id 1; the placeholders are the text "null", not SQL NULL.
            db.execSQL(TABLE_INITIAL_ENTRY);
            //Apply the upgrade steps; the counter advances by two per pass
            for (int i = FIRST_DB_VERSION; i <= DB_VERSION; i++) {
                // With DB_VERSION 2 the body runs once, as onUpgrade(db, 1, 1), which passes the
                // oldVersion < 2 check and adds both columns.
                onUpgrade(db, i, i++);
            }
        } catch (SQLiteConstraintException e) {
            // A constraint failure is only logged and not rethrown; if it comes from the insert,
            // the upgrade loop after it is skipped.
            Log.d("Database error : ", e.toString());
        }
    }
}

/*
 * Sets up the Robolectric tests. Before each test it starts a GameWebService on a free port,
 * points the app at it through the webservice.root property, runs AsyncTask work on the calling
 * thread, and resets the MobileAds reward amount and load error. After each test it stops the
 * service and any reply server. Helpers post forms to the service, join the user, edit and read
 * the local bit_tt row, advance the main looper, and find and press the latest dialog.
 */
package wellanex.github.io.bittactoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import webservice.GameWebService;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the web-service stand-in on loopback, with AsyncTasks run in line.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "ann@example.com";
    protected static final String WALLET = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
    protected static final String GENERAL_ERROR = "We are facing some issue. Please try again.";
    protected GameWebService service = new GameWebService();
    protected String root;
    private HttpServer replies;
    /**
     * volatile because the reply server's own thread reads it, while the test thread may change it
     * between requests.
     */
    private volatile String reply;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port. The returned root is the base URL for post and
        // for the app's requests.
        root = service.start(0);
        System.setProperty("webservice.root", root);
        // Each task's background work now runs inside execute, so tests only need to idle the main
        // looper to get the posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These fields are static and some tests change them, so each test starts again from 250
        // and -1.
        MobileAds.rewardAmount = 250;
        MobileAds.fullScreenLoadError = -1;
    }

    @After
    public void stopService() {
        service.stop();
        if (replies != null) {
            replies.stop(0);
        }
    }

    /** Points the tasks made from now on at a loopback server that answers every request with body. */
    protected void reply(String body) throws Exception {
        reply = body;
        // The server is built on the first call and reused, so a later call only swaps the body.
        // Every request, whatever its path, gets status 200 with that body.
        if (replies == null) {
            replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            replies.createContext("/", exchange -> {
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            replies.start();
        }
        System.setProperty("webservice.root", "http://127.0.0.1:" + replies.getAddress().getPort());
    }

    /** Posts a form to the stand-in and returns its reply. */
    protected String post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Builds key=value pairs joined by "&", URL-encoding only the values. For example,
            // ("email", "a b") gives email=a+b. An odd count of arguments throws
            // ArrayIndexOutOfBoundsException on the last key.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(root + "/webapi/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body as one token; an empty body throws
        // NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    protected int balance() throws Exception {
        return new JSONObject(post("UserSatoshiFetch", "email", EMAIL)).getInt("satoshi");
    }

    /** Joins EMAIL at the stand-in and stores the user as the start screen does. */
    protected String join() throws Exception {
        // Logs in by email to get the uid. The uid is stored as uaid next to user_name, since the
        // game screen reads uaid and the account screen reads user_name.
        String uaid = new JSONObject(post("UserAuth/Login", "email", EMAIL, "medium", "email")).getString("uid");
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_name", EMAIL);
        contentValues.put("uaid", uaid);
        write(contentValues);
        return uaid;
    }

    protected void write(ContentValues contentValues) {
        SQLiteDatabase db = new SQLHelperClass(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.update("bit_tt", contentValues, "user_id = ?", new String[]{"one"});
        db.close();
    }

    protected String read(String column) {
        SQLiteDatabase db = new SQLHelperClass(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // No where clause: this takes the first row of bit_tt, whatever its user_id.
        Cursor cursor = db.query("bit_tt", new String[]{column}, null, null, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    protected static void idle() {
        // Runs everything already posted to the paused main looper without moving its clock.
        // idleFor also advances the clock, so delayed posts such as the game's one-second ticks
        // and snackbar timeouts run.
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches the view tree depth-first for the first EditText, such as the input inside a
        // dialog's decor view. Returns null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types text into the latest dialog and presses its button. */
    protected static void answer(String text, int button) {
        editText(dialog().getWindow().getDecorView()).setText(text);
        press(button);
    }

    /** Presses a button of the latest dialog. */
    protected static void press(int button) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        // A click can post follow-up work, such as a task result or the next dialog; idling runs
        // that work before the caller inspects it.
        idle();
    }

    protected static String snackbarText(Activity activity) {
        // Looks the snackbar text up among the activity's views. When no snackbar is attached, the
        // lookup returns null and the cast chain throws NullPointerException.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}

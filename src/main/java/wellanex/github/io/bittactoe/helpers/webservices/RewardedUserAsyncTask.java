/*
 * Reports a rewarded ad view to the web service and then acts on the reply. The constructor builds
 * the endpoint from WebServicesChecker's access point and captures the Activity's content view.
 * onPreExecute makes the dialog builder, doInBackground posts a form with email, game, extra and
 * won, and onPostExecute parses the JSON reply. A failed request or an error reply shows a
 * blocking dialog whose button finishes the Activity. A success shows a Snackbar; when it is
 * dismissed, addLastAdTime writes the ad time to the local database, scheduling a broadcast alarm
 * when extra is false, and then the Activity is finished.
 */
package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import wellanex.github.io.bittactoe.helpers.alarm.AlarmReceiver;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;

public class RewardedUserAsyncTask extends AsyncTask<String, String, String> {
    private AlarmManager manager;
    private PendingIntent pendingIntent;

    private Context context; //context application caller
    String email;
    private AlertDialog.Builder dialog; //to show custom alert dialog
    private AlertDialog alertDialog; //to show custom alert dialog

    private View activityView; //to get activity view
    private SQLHelperClass sqlHelper; //to access the app DB
    private SQLiteDatabase dbWrite; //to open and write into the app DB

    /**
     * Sent to the server as "extra". It also decides in addLastAdTime whether the stored time is
     * now (true) or five minutes ahead with an alarm (false).
     */
    private boolean extra;

    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    /**
     * Initialized after webServicesChecker because field initializers run in declaration order;
     * the checker is used here only to read the access point and is not executed.
     */
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink; //to get whole link

    String result = "null"; //store result value from readstream if data sent
    /**
     * onPostExecute tests this before parsing, because after a failure result still holds its
     * initial "null".
     */
    String error = "null"; //set if the request to the server failed
    private ReadStream reader = new ReadStream();

    /**
     * Not changed in this class, so the form always sends won=true.
     */
    private boolean won = true;

    /**
     * Leaves context, email and URL unset, so only the three-argument constructor prepares the
     * task for execute.
     */
    public RewardedUserAsyncTask() {}

    public RewardedUserAsyncTask(final Context context, final String email, boolean extra) {
        this.context = context;
        this.email = email;
        this.urlLink = this.WEBSITE_NAME + "/UserMakeSatoshi";
        // The cast requires context to be an Activity, or it throws ClassCastException; the
        // content view is the anchor for the success Snackbar.
        activityView = ((Activity) this.context).getWindow().getDecorView().findViewById(android.R.id.content);
        this.extra = extra;

        this.sqlHelper = new SQLHelperClass(context);
    }

    @Override
    protected void onPreExecute() { //prepare the dialog builder before doInBackground runs
        super.onPreExecute();
        this.dialog = new AlertDialog.Builder(this.context);
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL(this.urlLink);

            // Builds an application/x-www-form-urlencoded body, e.g.
            // email=a%40b.c&game=btt&extra=false&won=true when extra is false.
            String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(this.email, "UTF-8") + "&"
                    + URLEncoder.encode("game", "UTF-8") + "=" + URLEncoder.encode("btt", "UTF-8") + "&"
                    + URLEncoder.encode("extra", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.extra), "UTF-8") + "&"
                    + URLEncoder.encode("won", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.won), "UTF-8");

            // Content-Length must be the byte count of the UTF-8 encoding rather than the
            // character count, so the bytes are computed first.
            byte[] postData       = data.getBytes("UTF-8");
            int    postDataLength = postData.length;

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("User-Agent", "android-client");
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            urlConnection.setUseCaches(false);
            // 15000 ms bounds only the connect phase; no read timeout is set.
            urlConnection.setConnectTimeout(15000);

            // The body must be written and closed before getInputStream, which sends the request
            // and reads the response.
            DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream());
            wr.write(postData);
            wr.close();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            try {
                this.result = this.reader.readStream(in); //to get json string from stream object
            } finally {
                in.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.error = "true";
        } catch (IOException e) {
            e.printStackTrace();
            this.error = "true";
        }
        // An empty body becomes "null", which the JSON parser in onPostExecute rejects, so it ends
        // in the general error dialog.
        return String.valueOf(this.result).length() > 0 ? this.result : "null";
    }


    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (!this.error.equals("null")) {
            showGeneralError();
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                // A reply without an "error" key makes getString throw, and the Throwable catch
                // turns that into the general error dialog.
                if (obj.getString("error").equals("true")) {
                    this.dialog.setCancelable(false);
                    this.dialog.setTitle("Error!");
                    this.dialog.setMessage("We are facing issue while saving your account details. Please try again.");
                    this.dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                    this.alertDialog = this.dialog.create();
                    if (!this.alertDialog.isShowing()) this.alertDialog.show();
                } else {
                    Snackbar snackbar = Snackbar.make(this.activityView, "Congratulations! You have received 250 satoshi.", Snackbar.LENGTH_LONG);
                    // finish runs only after the Snackbar leaves the screen (timeout, swipe or
                    // replacement). addLastAdTime runs first so the time is stored before the
                    // Activity closes.
                    snackbar.setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            addLastAdTime();
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                            super.onShown(snackbar);
                        }
                    });
                    snackbar.show();
                }
            } catch (Throwable t) {
                showGeneralError();
            }
        }
    }

    /**
     * Shared by failed requests and unparsable replies. The dialog cannot be cancelled, so Exit!,
     * which finishes the Activity, is the only way out.
     */
    private void showGeneralError() {
        this.dialog.setCancelable(false);
        this.dialog.setTitle("Error!");
        this.dialog.setMessage("We are facing some issue. Please try again.");
        this.dialog.setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        this.alertDialog = this.dialog.create();
        if (!this.alertDialog.isShowing()) this.alertDialog.show();
    }

    /**
     * Called after a successful reward. With extra, the current time is stored; otherwise now plus
     * 300000 ms (5 minutes) is stored and an alarm is set for that moment. Example: at 1000000 ms
     * it stores "1300000" and schedules the alarm at 1300000.
     */
    public void addLastAdTime() {
        this.dbWrite = this.sqlHelper.getWritableDatabase();
        try { //store the time of the last watched ad
            String time;
            // Request code 0 with an equal Intent yields the same PendingIntent on each call, so a
            // new alarm replaces an earlier one set with it.
            this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.context, AlarmReceiver.class), 0);
            if (this.extra) time = String.valueOf(System.currentTimeMillis());
            else {
                time = String.valueOf(System.currentTimeMillis() + 300000);
                startAlarm(Long.valueOf(time));
            }
            ContentValues values = new ContentValues();
            values.put("last_ad_watched", time);
            // Updates only the existing row whose user_id is "one"; if no such row exists, nothing
            // is written and no error is raised.
            this.dbWrite.update("bit_tt", values, "user_id = ?", new String[] {"one"}); //update existing one into DB
        } catch (Exception e) {
            // Failures are only printed; the caller still finishes the Activity afterwards.
            System.out.println("DB update error : " + e.toString());
        } finally {
            this.dbWrite.close();
        }
    }

    /** startAlarm method schedules a one-time alarm at the given time **/
    public void startAlarm(long time) {
        // Uses the pendingIntent field, so addLastAdTime must have created it first. RTC_WAKEUP
        // takes wall-clock milliseconds and wakes the device.
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, this.pendingIntent);
    }
}

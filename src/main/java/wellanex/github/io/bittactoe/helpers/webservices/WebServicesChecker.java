/*
 * Holds the web service root and API access point and, when executed, tests whether the service
 * answers. The root comes from the system property webservice.root, with a built-in default, and
 * the access point appends /webapi; the other tasks create an instance only to read it through the
 * getters. Executing needs the Context constructor: onPreExecute builds the dialog builder,
 * doInBackground requests /TestConnection and records the kind of failure, and onPostExecute shows
 * a dialog for a failure or for an error reply with a non-zero status, staying silent otherwise.
 */
package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

public class WebServicesChecker extends AsyncTask<String, String, String> {
    /**
     * Read once per instance, so a property set later affects only instances created afterwards.
     */
    private final String WEBSITE_NAME = System.getProperty("webservice.root", "https://webservice.example");
    private final String WEBSITE_NAME_ACCESS_POINT = WEBSITE_NAME + "/webapi";
    private Context context; //context application caller
    private AlertDialog.Builder dialog; //to show custom alert dialog
    private AlertDialog d; //to show custom alert dialog
    private ReadStream reader; // to use readstream to read website response
    String result = "null"; //store result value from readstream if data sent
    String error = "null"; //if any error while checking server connected or not

    /**
     * Used by the other tasks only to read the URLs; executing the task needs a context for the
     * dialogs.
     */
    public WebServicesChecker() {
        reader = new ReadStream();
    }

    public WebServicesChecker(Context context) {
        reader = new ReadStream();
        this.context = context;
    }

    @Override
    protected void onPreExecute() { //prepare the dialog builder before doInBackground runs
        super.onPreExecute();
        dialog = new AlertDialog.Builder(this.context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A plain request with no body; only the connect phase has the 15000 ms limit.
            URL url = new URL(this.WEBSITE_NAME_ACCESS_POINT + "/TestConnection");
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(15000);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            try {
                this.result = this.reader.readStream(in); //to get json string from stream object
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            this.error = "one"; //1 for general error
        } catch (ConnectException e) {
            // ConnectException is a subclass of IOException, so it must be caught before it. This
            // is what separates an unreachable server from other I/O failures.
            e.printStackTrace();
            this.error = "two"; //2 for server connection error
        } catch (IOException e) {
            this.error = "three"; //3 for other I/O errors
        }
        // An empty body or a literal "null" returns "null"; after a failure, result keeps its
        // initial "null".
        return (this.result.length() > 0 && !this.result.equals("null") ? this.result : "null");
    }


    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (!this.error.equals("null")) {
            // Only a connection failure gets its own message; "one" and "three" both show the
            // general error.
            if (this.error.equals("two")) showWebsiteConnectionFail();
            else showGeneralError();
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                // A dialog appears only when error is "true" and status is not "0". Status is read
                // only when error is "true", and a missing key throws into the general error. Any
                // other reply, including error "false", shows nothing.
                if (obj.getString("error").equals("true") && !obj.getString("status").equals("0")) {
                    this.dialog.setCancelable(false);
                    this.dialog.setTitle("Error!");
                    this.dialog.setMessage(obj.getString("msg"));
                    // Okay! only closes the dialog, so the Activity keeps running, unlike the
                    // failure dialogs.
                    this.dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    this.d = this.dialog.create();
                    if (!this.d.isShowing()) this.d.show();
                }
            } catch (Throwable t) {
                showGeneralError();
            }
        }
    }

    /**
     * Read by the other tasks to build endpoints, e.g. access point + "/UserSatoshiFetch".
     */
    public String getWEBSITE_NAME_ACCESS_POINT() { return this.WEBSITE_NAME_ACCESS_POINT; }
    public String getWEBSITE_NAME() { return this.WEBSITE_NAME; }

    /** If server is not available, then it will show this message and will finish the activity **/
    private void showWebsiteConnectionFail() {
        this.dialog.setCancelable(false);
        this.dialog.setTitle("Error!");
        this.dialog.setMessage("We are facing some issue to connect with our service. Please try again.");
        this.dialog.setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        this.d = this.dialog.create();
        if (!this.d.isShowing()) this.d.show();
    }

    /**
     * Used for malformed URL, non-connection I/O failures and unparsable replies; Exit! finishes
     * the Activity.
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
        this.d = this.dialog.create();
        if (!this.d.isShowing()) this.d.show();
    }
}

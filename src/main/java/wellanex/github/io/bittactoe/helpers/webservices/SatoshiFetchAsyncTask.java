/*
 * Fetches the user's satoshi balance from the web service and shows it in the calling screen. The
 * constructor stores the email and the view to update, and builds the endpoint from
 * WebServicesChecker's access point. doInBackground posts the email as a form, and onPostExecute
 * parses the JSON reply. A failed request, unparsable reply or error reply shows a non-cancellable
 * dialog whose button finishes the Activity. A success passes the JSON to displayContent, which
 * reveals the info layout and fills in the balance.
 */
package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

public class SatoshiFetchAsyncTask extends AsyncTask<String, String, String> {
    private Context context; //context application caller
    String email;
    private AlertDialog.Builder dialog; //to show custom alert dialog
    private AlertDialog alertDialog; //to show custom alert dialog
    private View activityView; //to get activity view

    private boolean update = false;

    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    /**
     * Initialized after webServicesChecker because field initializers run in declaration order;
     * the checker only supplies the access point.
     */
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink; //to get whole link

    String result = "null"; //store result value from readstream if data sent
    String error = "null"; //set if the request to the server failed
    private ReadStream reader = new ReadStream();

    public SatoshiFetchAsyncTask() {}

    /**
     * activity must contain ac_info_rl and ac_mysatoshi_val, since displayContent looks them up in
     * it. context must be an Activity for the dialog buttons to finish it.
     */
    public SatoshiFetchAsyncTask(final Context context, final String email, View activity) {
        this.context = context;
        this.email = email;
        this.activityView = activity;
        this.urlLink = this.WEBSITE_NAME + "/UserSatoshiFetch";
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

            // The only form field is the URL-encoded email, e.g. email=a%40b.c.
            String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(this.email, "UTF-8");

            byte[] postData       = data.getBytes("UTF-8");
            int    postDataLength = postData.length;

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("User-Agent", "android-client");
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            // Byte length of the UTF-8 body, matching exactly what is written below.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            urlConnection.setUseCaches(false);
            // Bounds only the connect phase; no read timeout is set.
            urlConnection.setConnectTimeout(15000);

            // The body is written and closed before getInputStream sends the request.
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
        // An empty body becomes "null", which fails JSON parsing and leads to the general error
        // dialog.
        return String.valueOf(this.result).length() > 0 ? this.result : "null";
    }


    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // Checked first because after a failure result still holds its initial "null".
        if (!this.error.equals("null")) {
            showGeneralError();
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getString("error").equals("true")) {
                    // A missing "msg" key throws here and ends in the general error dialog.
                    String errMsg = obj.getString("msg");
                    this.dialog.setCancelable(false);
                    this.dialog.setTitle("Error!");
                    try {
                        // msg is read as a number: 1 means no account, 2 or 3 a fetch error. Any
                        // other number leaves the message unset, and a non-numeric msg falls to
                        // the catch below with the account-creation message.
                        int errCode = Integer.valueOf(errMsg);
                        if (errCode == 1) {this.dialog.setMessage("We were unable to find your account details. Please make some satoshi to play BitTacToe.");}
                        if (errCode == 2 || errCode == 3) {this.dialog.setMessage("There was an error while fetching data.");}
                    } catch (Exception e) {
                        this.dialog.setMessage("We are facing issue while creating your account with our service. Please try again.");
                    }
                    this.dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                    this.alertDialog = this.dialog.create();
                    if (!this.alertDialog.isShowing()) this.alertDialog.show();
                } else {
                    // Only a reply whose "error" is not "true" reaches the balance display.
                    this.displayContent(obj);
                }
            } catch (Throwable t) {
                showGeneralError();
            }
        }
    }

    /**
     * The info layout is made visible first, so it shows even if reading "satoshi" fails below.
     */
    private void displayContent(JSONObject data) {
        LinearLayout infoRL = ((LinearLayout) activityView.findViewById(R.id.ac_info_rl));
        infoRL.setVisibility(View.VISIBLE);

        TextView mySatoshi = (TextView) activityView.findViewById(R.id.ac_mysatoshi_val);
        try {
            // An empty, "0" or any-case "null" balance counts as none. E.g. "0" shows 0 plus a
            // prompt in red, while "250" shows as is in dark grey.
            if (!data.getString("satoshi").equals("") && !data.getString("satoshi").equals("0") && !data.getString("satoshi").toLowerCase().equals("null")) {
                mySatoshi.setText(data.getString("satoshi"));
                mySatoshi.setTextColor(Color.parseColor("#212121"));
            } else {
                mySatoshi.setText("0\n\nMake some satoshi to play BitTacToe");
                mySatoshi.setTextColor(Color.parseColor("#c62828"));
            }
        } catch (JSONException e) {
            // A missing "satoshi" key leaves the text view as it was.
            e.printStackTrace();
        }
    }

    /**
     * Shared by failed requests and unparsable replies; Exit! is the only way out and finishes the
     * Activity.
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
}

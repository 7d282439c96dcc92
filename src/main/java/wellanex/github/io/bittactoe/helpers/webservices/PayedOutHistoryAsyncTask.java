package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.adapters.PayedOutHistoryAdapter;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

/**
 * Fetches the payout history for an email with game fixed to "btt". It fills the RecyclerView
 * inside rootView and shows a progress dialog while the request runs.
 */
public class PayedOutHistoryAsyncTask extends AsyncTask<String, String, String> {
    private AlertDialog.Builder dialog;
    private AlertDialog d;
    private Context context;
    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink;
    String result = "null";
    String error = "null";
    String email;
    private ReadStream reader;
    private View rootView;
    private PayedOutHistoryAdapter payedOutHistoryAdapter;
    private ProgressDialog pDialog;

    public PayedOutHistoryAsyncTask(){
        this.reader = new ReadStream();
    }

    /**
     * Only the reader is set by the no-argument constructor. This one supplies the context, email,
     * rootView and progress dialog that the task uses.
     */
    public PayedOutHistoryAsyncTask(Context context,String email, View rootView) {
        this.reader = new ReadStream();
        this.context = context;
        this.email = email;
        this.rootView = rootView;
        this.urlLink = WEBSITE_NAME + "/UserPayedOutSatoshiHistory";
        // context is cast to Activity at construction, so a non-Activity context fails here rather
        // than later.
        this.pDialog = new ProgressDialog((Activity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new AlertDialog.Builder(this.context);
        // The progress dialog opens before the background work starts. onPostExecute closes it
        // first on every path.
        this.pDialog.setMessage("Fetching data...");
        this.pDialog.show();
    }

    @Override
    protected String doInBackground(String... args) {
        // Making HTTP request
        try {
            // function execution on background thread

            // defining the url link of the web service
            URL url = new URL(urlLink);

            // building the POST parameters.
            String postParameters = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
            postParameters += "&" + URLEncoder.encode("game", "UTF-8") + "=" + URLEncoder.encode("btt", "UTF-8");

            // converting the post parameters to byte array
            byte[] postData = postParameters.getBytes("UTF-8");
            int postDataLength = postData.length;

            // starting the HTTP Connection
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            // setting basic properties
            httpURLConnection.setRequestProperty("User-Agent", "android-client");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            httpURLConnection.setUseCaches(false);
            // 15 seconds to connect; reading the reply is not limited by this value.
            httpURLConnection.setConnectTimeout(15000);

            // initiating stream for sending data to the web service
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(postData);
            wr.close();

            // reading the response value from the web service
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            try {
                result = reader.readStream(in);
            } finally {
                in.close();
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = "true";
        } catch (IOException e) {
            e.printStackTrace();
            // Any network failure leads to the Exit dialog after the progress dialog is closed.
            error = "true";
        }

        // return the result if result has some value
        return String.valueOf(result).length() > 0 ? result : "null";
    }

    @Override
    protected void onPostExecute(String s) {
        // The progress dialog is closed before anything else, so it never stays over the error
        // dialog or the list.
        super.onPostExecute(s);

        // dismissing the progress dialog.
        if ( this.pDialog.isShowing() )
            this.pDialog.dismiss();

        // function execution on UI thread after clearing the background thread.

        // if the user has any error related to network, then it will go to the if part.
        if (!error.equals("null")) {
            showGeneralError();
        } else {
            // converting the response value to Json object
            try {
                JSONObject reader = new JSONObject(s);
                // A missing "error" key throws, and the outer catch shows the general error.
                if (reader.getString("error").equals("true")) {
                    // has some issue on server side, need to handle.
                    reader.getString("msg");

                    dialog.setCancelable(false);
                    dialog.setTitle("Error!");
                    // One fixed message is shown for any server error code. A missing msg key
                    // throws above and gets the general error instead.
                    dialog.setMessage("We are facing some issues. Please try again.");

                    dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // when the user click the return button.

                            // finish the current activity and go back.
                            ((Activity) context).finish();
                        }
                    });
                    // showing the alert to user.
                    // creating the dialog from the builder
                    d = dialog.create();

                    // d is new, so show() always runs.
                    if (!d.isShowing())
                        d.show();
                } else {
                    // Failures inside this block are only logged, so a malformed data array leaves
                    // the list empty.
                    try {
                        // fetching the data from the response
                        if (!reader.getString("data").equals("null")) {
                            // Any data value other than the text "null" must parse as a JSON
                            // array.
                            JSONArray payedOutHistoryArray = new JSONArray(reader.getString("data"));

                            // will process here
                            displayDataView(payedOutHistoryArray);
                        }
                        else{
                            // When there is no history, the notice view in rootView is filled and
                            // made visible instead of the list.
                            TextView tv = (TextView) rootView.findViewById(R.id.history_notice);
                            tv.setText("Your account has no history of payout. It will be updated automatically.\n\nPlease come back later.");
                            tv.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // internal code
                        // something went wrong
                        e.printStackTrace();
                    }

                }
            } catch (Throwable t) {
                // responses that can not be parsed get the general error
                showGeneralError();
            }
        }
    }

    /**
     * Builds three parallel arrays indexed by entry position and hands them to the adapter, which
     * must accept them all the same length.
     */
    private void displayDataView(JSONArray payedOutHistoryArray) {
        String[] btnTitle = new String[payedOutHistoryArray.length()];
        String[] time = new String[payedOutHistoryArray.length()];
        Boolean[] btnIsActive = new Boolean[payedOutHistoryArray.length()];

        // An entry that throws is skipped after logging, leaving nulls at its index. If entry 2
        // lacks "time", btnTitle[2] is set but time[2] and btnIsActive[2] stay null.
        // Boolean.valueOf gives true only for "true" in any case, so "1" gives false.
        for ( int i = 0; i<payedOutHistoryArray.length(); i++ ) {
            try {
                //Storing data in the arrays
                btnTitle[i] = payedOutHistoryArray.getJSONObject(i).getString("satoshi");
                time[i] = payedOutHistoryArray.getJSONObject(i).getString("time");

                // button state taken from the payout status
                btnIsActive[i] = Boolean.valueOf(payedOutHistoryArray.getJSONObject(i).getString("status"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // rootView must contain a RecyclerView with this id, or the calls below fail.
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.fragment_history_sv);

        // The adapter gets the same three arrays built above, one entry per payout.
        payedOutHistoryAdapter = new PayedOutHistoryAdapter(this.context, btnTitle, time, btnIsActive);

        // adding layout to the recycler view
        rv.setLayoutManager(new LinearLayoutManager( this.context ));

        // adding animation
        rv.setItemAnimator(new DefaultItemAnimator());

        // final step is adding adapter class to the recycler view.
        rv.setAdapter(payedOutHistoryAdapter);
    }

    /**
     * Shown when the request failed. The dialog is not cancelable, so Exit, which finishes the
     * activity, is the only way out.
     */
    private void showGeneralError() {
        dialog.setCancelable(false);
        dialog.setTitle("Error!");
        dialog.setMessage("We are facing some issue. Please try again.");
        dialog.setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // when the user click the return button.

                // finish the current activity and go back.
                ((Activity) context).finish();
            }
        });

        // showing the alert to user.
        // creating the dialog from the builder
        d = dialog.create();

        // d was just created, so it is always shown here.
        if (!d.isShowing())
            d.show();
    }
}

package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

/**
 * Sends the user account id and the win flag to the GameWinner service. There is no callback, and
 * only failures produce any UI.
 */
public class GameWinnerAsyncTask extends AsyncTask<String, String, String> {
    private AlertDialog.Builder dialog;
    private AlertDialog d;
    private Context context;
    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink;
    String result = "null";
    String error = "null";
    String uaid;
    boolean won;
    private ReadStream reader;

    public GameWinnerAsyncTask(){
        this.reader = new ReadStream();
    }

    public GameWinnerAsyncTask(Context context, String userAccountId, boolean won) {
        this.reader = new ReadStream();
        this.context = context;
        this.uaid = userAccountId;
        this.won = won;
        // WEBSITE_NAME is already set here because field initialisers run before the constructor
        // body.
        this.urlLink = WEBSITE_NAME+"/game/BTT/GameWinner";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new AlertDialog.Builder(this.context);
    }

    @Override
    protected String doInBackground(String... args) {
        // Making HTTP request
        try {
            // function execution on background thread

            // defining the url link of the web service
            URL url = new URL(urlLink);

            // building the POST parameters.
            String postParameters = URLEncoder.encode("uaid","UTF-8")+"="+URLEncoder.encode(uaid,"UTF-8");
            // won is sent as the text "true" or "false", giving a body such as "uaid=42&won=true".
            postParameters += "&" + URLEncoder.encode("won","UTF-8")+"="+URLEncoder.encode( String.valueOf(won), "UTF-8");

            // converting the post parameters to byte array
            byte[] postData = postParameters.getBytes("UTF-8");
            // For "uaid=42&won=true" this is 16 bytes.
            int postDataLength = postData.length;

            // starting the HTTP Connection
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream can send the POST body.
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
            }
            finally {
                in.close();
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Any failure here sends onPostExecute to the general error dialog.
            error = "true";
        } catch (IOException e) {
            e.printStackTrace();
            error = "true";
        }

        // return the result if result has some value
        return String.valueOf(result).length() > 0 ? result : "null";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // function execution on UI thread after clearing the background thread.

        // if the user has any error related to network, then it will go to the if part.
        if (!error.equals("null")) {
            showGeneralError();
        }
        else {
            // converting the response value to Json object
            try {
                JSONObject reader = new JSONObject(s);
                // A reply without error "true" ends the task with no dialog and no callback.
                if (reader.getString("error").equals("true")) {
                    // has some issue on server side, need to handle.
                    reader.getString("msg");

                    // The msg read above throws when the key is absent, so such a reply gets the
                    // general error instead.
                    dialog.setCancelable(false);
                    dialog.setTitle("Error!");
                    // The same message is shown whatever error code the server sends.
                    dialog.setMessage("We are facing issue while saving your account details. Please try again.");

                    dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // when the user click the return button.

                            // finish the current activity and go back.
                            ((Activity) context).finish();
                        }
                    });
                    // showing the alert to user.
                    dialog.show();
                }
            }
            catch (Throwable t ) {
                // responses that can not be parsed get the general error
                showGeneralError();
            }
        }
    }

    /**
     * Builds an AlertDialog so it can be shown only while the activity is not finishing.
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
        // creating the dialog from the builder
        d = dialog.create();

        // show the dialog only while the activity is not finishing
        if (!((Activity) this.context).isFinishing()) {
            // d was created just above, so isShowing() is false here and show() is the branch
            // taken.
            if (d.isShowing())
                d.dismiss();
            else
                d.show();
        }
        else {
            // Dismissing a dialog that was never shown leaves nothing on screen for a finishing
            // activity.
            d.dismiss();
        }
    }
}

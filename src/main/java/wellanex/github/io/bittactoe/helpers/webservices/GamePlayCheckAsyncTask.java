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

import org.json.JSONArray;
import org.json.JSONObject;

import wellanex.github.io.bittactoe.helpers.interfaces.GamePlayCheckResponse;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

/**
 * Sends the user account id to the GamePlayCheck service and passes the game id it returns to the
 * delegate. result and error hold the text "null" until something overwrites them.
 */
public class GamePlayCheckAsyncTask extends AsyncTask<String, String, String> {
    private AlertDialog.Builder dialog;
    private Context context;
    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    /**
     * This depends on webServicesChecker being declared above it, because field initialisers run
     * top to bottom before any constructor body.
     */
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink;
    String result = "null";
    String error = "null";
    String uaid;
    public GamePlayCheckResponse delegate = null;
    private ReadStream reader;

    /**
     * Only the reader is set here. onPreExecute, doInBackground and onPostExecute need the
     * context, uaid, urlLink and delegate that the other constructor fills in.
     */
    public GamePlayCheckAsyncTask(){
        this.reader = new ReadStream();
    }

    public GamePlayCheckAsyncTask(Context context, String userAccountId, GamePlayCheckResponse gameListener) {
        this.reader = new ReadStream();
        this.context = context;
        this.delegate = gameListener;
        this.uaid = userAccountId;
        this.urlLink = WEBSITE_NAME+"/game/BTT/GamePlayCheck";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The builder is made on the UI thread before the request starts, and onPostExecute reuses
        // it for every dialog.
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

            // converting the post parameters to byte array
            byte[] postData = postParameters.getBytes("UTF-8");
            // Content-Length must be the byte count of the encoded body. For example, uaid 42
            // gives "uaid=42", which is 7 bytes, so the header is "7".
            int postDataLength = postData.length;

            // starting the HTTP Connection
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) is needed before getOutputStream can be used to send the POST
            // body.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            // setting basic properties
            httpURLConnection.setRequestProperty("User-Agent", "android-client");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            httpURLConnection.setUseCaches(false);
            // 15000 ms is 15 seconds, and it bounds only establishing the connection, not reading
            // the response.
            httpURLConnection.setConnectTimeout(15000);

            // initiating stream for sending data to the web service
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(postData);
            // Closing the writer finishes the request body before getInputStream reads the reply.
            wr.close();

            // reading the response value from the web service
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            // The finally block closes the stream and disconnects even when readStream throws.
            // That IOException still reaches the outer catch.
            try {
                result = reader.readStream(in);
            }
            finally {
                in.close();
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Any URL or network failure sets error to "true". onPostExecute then shows the
            // general error instead of parsing result.
            error = "true";
        } catch (IOException e) {
            e.printStackTrace();
            error = "true";
        }

        // return the result if result has some value
        return String.valueOf(result).length() > 0 ? result : "null";
    }

    /**
     * An empty body reaches this method as "null", which is not a JSON object. The parse fails and
     * the catch below shows the general error.
     */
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
                // The reply must be a JSON object with an "error" key. If the key is missing,
                // getString throws and the outer catch shows the general error.
                JSONObject reader = new JSONObject(s);
                if (reader.getString("error").equals("true")) {
                    // has some issue on server side, need to handle.
                    String errorCode = reader.getString("msg");

                    dialog.setCancelable(false);
                    dialog.setTitle("Error!");

                    // got the error
                    // handle errors here
                    try {
                        // trying for common error codes between 1 & 3
                        int error = Integer.valueOf(errorCode);

                        // there was some issue while saving user information on server.
                        if ( error == 1 ) {
                            // Only codes 1, 2 and 3 set a message. A number such as "7" leaves the
                            // dialog with just the title, while non-numeric text like "x" falls to
                            // the catch and gets the generic message.
                            dialog.setMessage("We are facing issue while saving your account details. Please try again.");
                        }

                        // user email addres is not valid.
                        if ( error == 2 ) {
                            dialog.setMessage("Your email is not valid format. Please try again!");
                        }

                        // didn't receive user email
                        if ( error == 3 ) {
                            dialog.setMessage("We did not receive your email. Please try again!");
                        }
                    }
                    catch (Exception e) {
                        // has different error code
                        // show message for unidentified error
                        dialog.setMessage("We are facing issue while creating your account with our service. Please try again.");
                    }
                    // The dialog is not cancelable, so Okay is the only way out. context must be
                    // an Activity or the cast fails when the button is clicked.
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
                else {
                    // the server answered without error, read the game data

                    try {
                        // fetching the data from the response
                        JSONArray playGround = new JSONArray(reader.getString("data"));

                        // will process here
                        processGame(playGround);
                    }
                    catch (Exception e) {
                        // internal code
                        // something went wrong
                        e.printStackTrace();
                        showGeneralError();
                    }

                }
            }
            catch (Throwable t ) {
                // responses that can not be parsed get the general error
                showGeneralError();
            }
        }
    }

    /**
     * Reads game_id from the first array element only. For [{"game_id":"17"}] this calls
     * processFinish(true, "17"): play is allowed. For [] or a missing key, game_id stays "" and the
     * call is processFinish(false, "").
     */
    private void processGame(JSONArray data) {
        String game_id =  "";
        try {
            game_id = data.getJSONObject(0).getString("game_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // delegate is set only by the three-argument constructor and must not be null here.
        delegate.processFinish(!game_id.equals(""), game_id);
    }

    /**
     * Shown when the request itself failed or its reply can't be used. Exit finishes the activity.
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
        dialog.show();
    }
}

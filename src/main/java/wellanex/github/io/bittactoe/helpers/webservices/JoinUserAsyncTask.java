package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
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

import wellanex.github.io.bittactoe.helpers.interfaces.JoinUserResponse;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;

/**
 * Posts email and medium to UserAuth/Login. On success it stores the returned uid locally, then
 * reports through delegate.processFinish(true).
 */
public class JoinUserAsyncTask extends AsyncTask<String, String, String> {
    private SQLHelperClass sqlHelper;
    private SQLiteDatabase dbWrite;
    private AlertDialog.Builder dialog;
    private AlertDialog d;
    private Context context;
    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();
    String urlLink;
    String result = "null";
    String error = "null";
    String email, medium;
    public JoinUserResponse delegate = null;
    private ReadStream reader;


    /**
     * Only the reader is set here. Executing needs the context, email, medium, delegate and SQL
     * helper from the other constructor.
     */
    public JoinUserAsyncTask(){
        this.reader = new ReadStream();
    }

    public JoinUserAsyncTask(Context context, String email, String medium, JoinUserResponse listener ) {
        this.reader = new ReadStream();
        this.context = context;
        this.delegate = listener;
        this.email = email;
        this.medium = medium;
        this.urlLink = WEBSITE_NAME+"/UserAuth/Login";
        // The helper is built from the same context, so the database is tied to the calling
        // activity's context.
        this.sqlHelper = new SQLHelperClass(this.context);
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
            String postParameters = URLEncoder.encode("email","UTF-8")+"="+URLEncoder.encode(email,"UTF-8");
            postParameters += "&" + URLEncoder.encode("medium","UTF-8")+"="+URLEncoder.encode(medium, "UTF-8");

            // converting the post parameters to byte array
            byte[] postData = postParameters.getBytes("UTF-8");
            // The Content-Length header must match the body's byte count exactly.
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
            // 15 seconds bounds only connecting, not reading the reply.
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
            // Network or URL failures set error, and onPostExecute shows the Exit dialog instead
            // of parsing.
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
                // A missing "error" key throws here, and the outer catch shows the general error
                // without a callback.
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
                            // Codes 1 to 3 map to these messages. Another number leaves only the
                            // title, and non-numeric text falls to the generic message in the
                            // catch.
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
                    // Okay finishes the activity, and context must be an Activity for the cast to
                    // succeed.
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

                    // d is new, so isShowing() is false and show() always runs.
                    if (!d.isShowing())
                        d.show();
                }
                else {
                    // user has successfully registered with the server

                    // save user account id to the local database for furter use by the user
                    if ( !reader.getString("uid").equals("") ) {
                        // Reached only when uid is present and not empty. A reply without a uid
                        // key throws in the check above, and processFinish below is never called.
                        // A uid that could not be stored gets the general error instead.
                        if ( insertDataInDBError( reader.getString("uid") ) ) {
                            showGeneralError();
                            return;
                        }
                    }

                    // sending the result back to the caller
                    delegate.processFinish(true);
                }
            }
            catch (Throwable t ) {
                // responses that can not be parsed get the general error
                showGeneralError();
            }
        }
    }

    // this method updates user account id in the local data base of the application
    private boolean insertDataInDBError(String uid ){
        // Returns true when the update threw and false otherwise. Updating zero rows is not
        // treated as an error.
        boolean error;
        try {
            error = false;

            // The handle is kept in a field so the finally block can close it on both paths.
            dbWrite = sqlHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("uaid", uid);

            // Writes uaid into the bit_tt row whose user_id is "one". If no such row exists,
            // nothing changes and no exception occurs.
            dbWrite.update("bit_tt", contentValues, "user_id = ?", new String[]{"one"});

        }
        catch (Exception sqlException) {
            // Throwable.toString() always includes the class name, so its length is above 0 and
            // this sets error to true for any exception.
            error = sqlException.toString().length() > 0;
            System.out.println("DB update error : " + sqlException.toString());
        }
        finally {
            // Closes the handle after both success and failure, if it was opened.
            if (dbWrite != null) dbWrite.close();
        }

        // returning the result of the method
        // returning true : if there is error in inserting the data in the table.
        // returning false : if inserting data is success.
        return error;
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

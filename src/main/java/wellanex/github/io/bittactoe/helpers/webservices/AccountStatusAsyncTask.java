/*
 * Talks to the UserAccountStatus endpoint in one of two modes chosen by the constructor: fetching
 * the account for an email, or posting a new bitcoin wallet address for it. onPreExecute creates
 * the shared dialog builder and a blocking progress dialog, doInBackground posts the form and
 * stores the reply or flags an error, and onPostExecute turns the JSON reply into dialogs or a
 * delegate callback on the UI thread. When a fetched account has no wallet, showBitWalDialog asks
 * for one and starts a new task in update mode. The context is cast to Activity throughout, so it
 * must be one.
 */
package wellanex.github.io.bittactoe.helpers.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import wellanex.github.io.bittactoe.AccountActivity;
import wellanex.github.io.bittactoe.helpers.interfaces.SatoshiFetchResponse;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

public class AccountStatusAsyncTask extends AsyncTask<String, String, String> {
    //Constructor variables
    public SatoshiFetchResponse delegate = null;
    /**
     * Cast to Activity for dialogs, finishing the screen and starting AccountActivity, so it must
     * be an Activity.
     */
    private Context context;
    String email;
    String wallet;

    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    /**
     * Base address read from WebServicesChecker when the task is built; both modes append
     * /UserAccountStatus to it.
     */
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();

    private View activityView;

    //Local class variables
    String urlLink;
    private ProgressDialog pDialog;
    /**
     * result and error use the text "null" as their unset marker; doInBackground sets error to
     * "true" on a network failure, and onPostExecute checks it before parsing result.
     */
    String result = "null";
    String error = "null";
    private ReadStream reader = new ReadStream();

    /**
     * One builder, created in onPreExecute, serves every dialog this task shows, so each show path
     * sets title, message, cancelability and buttons before building.
     */
    private AlertDialog.Builder dialog;
    private AlertDialog alertDialog;

    /**
     * True only for a task made by the wallet-update constructor; it picks the request body in
     * doInBackground and the reply handling in onPostExecute.
     */
    private boolean update = false;

    public AccountStatusAsyncTask() {}

    //Constructor for updating bitcoin wallet address
    public AccountStatusAsyncTask(Context context, String email, String wallet) {
        // Leaves delegate null, so this mode never reports through SatoshiFetchResponse.
        this.context = context;
        this.email = email;
        this.wallet = wallet;
        update = true;
        urlLink = WEBSITE_NAME + "/UserAccountStatus";
        activityView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    //Constructor for fetching bitcoin wallet address
    public AccountStatusAsyncTask(Context context, String email, SatoshiFetchResponse delegate) {
        this.context = context;
        this.email = email;
        // Only this constructor sets the delegate, which onPostExecute calls once the account
        // holds a wallet address.
        this.delegate = delegate;
        urlLink = WEBSITE_NAME + "/UserAccountStatus";
        activityView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built here on the UI thread rather than in the constructors; every dialog in
        // onPostExecute and the helper methods uses it.
        dialog = new AlertDialog.Builder(context);

        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading your account...");
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
            // Update mode posts email, wallet and game=btt; the else branch posts only the email.
            if(update) {
                try {
                    URL url = new URL(urlLink);
                    String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8") + "&"
                            + URLEncoder.encode("wallet", "UTF-8") + "=" + URLEncoder.encode(wallet, "UTF-8") + "&"
                            + URLEncoder.encode("game", "UTF-8") + "=" + URLEncoder.encode("btt", "UTF-8");

                    byte[] postData = data.getBytes("UTF-8");
                    // Length is taken from the encoded bytes, not the characters, so the
                    // Content-Length header matches what is written.
                    int postDataLength = postData.length;

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("User-Agent", "android-client");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    urlConnection.setUseCaches(false);
                    // Connecting is limited to 15000 ms; a timeout throws an IOException that sets
                    // error.
                    urlConnection.setConnectTimeout(15000);
                    //Send data over
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(postData);
                    wr.close();
                    //Read the result from the server
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        result = reader.readStream(in);
                    } finally {
                        in.close();
                        urlConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    error = "true";
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "true";
                }
            }else{
                try {
                    URL url = new URL(urlLink);
                    String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");

                    byte[] postData = data.getBytes("UTF-8");
                    int postDataLength = postData.length;

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("User-Agent", "android-client");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    urlConnection.setUseCaches(false);
                    //Send data over
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(postData);
                    wr.close();
                    //Read the result from the server
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        result = reader.readStream(in);
                    } finally {
                        in.close();
                        urlConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    error = "true";
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "true";
                }
            }
        // An empty reply becomes the text "null", which JSONObject cannot parse as an object, so
        // onPostExecute shows the general error.
        return String.valueOf(result).length() > 0 ? result : "null";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //Cancel the progress dialog
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A network failure flagged in doInBackground skips parsing and shows the exit-only error
        // dialog.
        if (!error.equals("null")) {
            showGeneralError();
        } else {
            if(update){
                try {
                    // The reply must be an object whose error field reads "true" on failure, with
                    // msg carrying the error code.
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("error").equals("true")) {
                        String errMsg = obj.getString("msg");
                        dialog.setCancelable(false);
                        dialog.setTitle("Error!");
                        try {
                            // A non-numeric msg throws NumberFormatException here and falls into
                            // the catch below with its generic message.
                            int errCode = Integer.valueOf(errMsg);
                            // Code 3 is the only update error that allows a retry: its button
                            // reopens the wallet prompt instead of finishing the activity.
                            if (errCode == 3) {
                                dialog.setMessage("Please enter valid bitcoin wallet address.");
                                dialog.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        showBitWalDialog();
                                    }
                                });
                            } else {
                                dialog.setMessage("There was some error.");
                                dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((Activity) context).finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            //Server message is not a numeric error code
                            dialog.setMessage("We are facing issue while updating your account with our service. Please try again.");
                            dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) context).finish();
                                }
                            });
                        }
                        // Builder.show creates and shows a new dialog without storing it in
                        // alertDialog.
                        dialog.show();
                    } else {
                        showSuccessMessage();
                    }
                }catch (Throwable t){
                    // Any parse failure or missing key, such as error or msg, ends in the general
                    // error dialog.
                    showGeneralError();
                }
                update = false;
            }else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("error").equals("true")) {
                        String errMsg = obj.getString("msg");
                        dialog.setCancelable(false);
                        dialog.setTitle("Error!");
                        try {
                            int errCode = Integer.valueOf(errMsg);
                            // Only codes 1 and 2 set a message; any other numeric code leaves it
                            // unset, so the dialog shows just the title and the button.
                            if (errCode == 1)
                                dialog.setMessage("Please enter your bitcoin wallet address. It cannot be empty.");
                            if (errCode == 2)
                                dialog.setMessage("There was an error adding your bitcoin wallet address. Please try again.");
                        } catch (Exception e) {
                            //Server message is not a numeric error code
                            dialog.setMessage("We are facing issue while updating your account with our service. Please try again.");
                        }
                        dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }
                        });

                        //Display the error dialog
                        alertDialog = dialog.create();
                        // The dialog was created on the line above and is not yet showing, so this
                        // shows it.
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    } else {
                        try {
                            // data may be a nested object or a JSON string; getString turns either
                            // into text, which is parsed again here.
                            String account_data = obj.getString("data");
                            JSONObject account = new JSONObject(account_data);
                            // An empty bit value means no wallet is stored, so the user is asked
                            // for one; any other value reports success to the delegate.
                            if (account.getString("bit").equals("")) {
                                showBitWalDialog();
                            } else {
                                delegate.processFinish(true);
                            }
                        } catch (Exception e) {
                            // A missing data or bit field, or account text that does not parse,
                            // gives the general error.
                            e.printStackTrace();
                            showGeneralError();
                        }
                    }
                }catch (Throwable t){
                    showGeneralError();
                }
            }
        }
    }

    //Exception dialog
    private void showGeneralError() {
        // Not cancelable, and its only button finishes the activity, so the user cannot stay on
        // the screen.
        dialog.setCancelable(false);
        dialog.setTitle("Error!");
        dialog.setMessage("We are facing some issue. Please try again.");
        dialog.setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        alertDialog = dialog.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    //Notice user for successfully adding bitcoin address
    private void showSuccessMessage() {
        // Cancelable, unlike the error dialogs; dismissing it without the button leaves the
        // current activity open.
        dialog.setCancelable(true);
        dialog.setTitle("Congratulations!");
        dialog.setMessage("We have added your bitcoin wallet address in our system. Now you can enjoy our service.");
        dialog.setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens AccountActivity and finishes the current one, so it leaves the back stack.
                Intent intent = new Intent();
                intent.setClass(context, AccountActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

        //Display the success dialog
        alertDialog = dialog.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    //Ask the user for a bitcoin wallet address
    private void showBitWalDialog(){
        // A new EditText is made on each call and set as the builder's view.
        final EditText bitAddr = new EditText(context);
        bitAddr.setHint("Myw31rdL00k1n961tc01nAdDR3ss");
        bitAddr.setTextSize(16);
        bitAddr.setSingleLine(true);
        dialog.setCancelable(false);
        dialog.setTitle("Attention!");
        dialog.setMessage("Your bitcoin wallet address is not updated. Please provide your wallet address to receive payout.\n");
        dialog.setView(bitAddr);
        dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String bitAddrByUser = bitAddr.getText().toString();
                // An empty entry reopens the same prompt instead of sending a request;
                // whitespace-only text does not count as empty.
                if(bitAddrByUser.equals("")){
                    showBitWalDialog();
                }else{
                    // Runs a separate update-mode task, which shows its own progress and result
                    // dialogs.
                    AccountStatusAsyncTask accountStatusAsyncTask = new AccountStatusAsyncTask(context, email, bitAddrByUser);
                    accountStatusAsyncTask.execute();
                }
            }
        });
        dialog.setNegativeButton("Exit Game", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((Activity)context).finish();
            }
        });
        alertDialog = dialog.create();
        // Buttons can be looked up only once the dialog is shown, so the red colour (#f44336) for
        // Exit Game is applied in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button n = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                n.setTextColor(Color.parseColor("#f44336"));
            }
        });
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }else
            alertDialog.cancel();
    }
}

/*
 * Fetches the earning history for an email from the UserEarnedSatoshiHistory endpoint and shows it
 * in a RecyclerView. The constructor builds the progress dialog, onPreExecute creates the dialog
 * builder and shows progress, doInBackground posts the form and stores the reply, and
 * onPostExecute shows an error dialog, a no-history notice, or an EarnedHistoryAdapter fed with
 * parallel arrays built from the JSON. The context must be an Activity, and rootView must contain
 * the history_notice text view and the fragment_history_sv list.
 */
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
import wellanex.github.io.bittactoe.helpers.adapters.EarnedHistoryAdapter;
import wellanex.github.io.bittactoe.helpers.readstream.ReadStream;

public class EarnedHistoryAsyncTask  extends AsyncTask <String ,String,String> {

    //Constructor variables
    private Context context;
    /**
     * Created in the constructor, unlike the dialog builder, so the context must already be an
     * Activity when the task is built.
     */
    private ProgressDialog pDialog;
    String email;
    /**
     * Searched for both the notice text view and the list, so it must contain both ids.
     */
    private View rootView;

    private WebServicesChecker webServicesChecker = new WebServicesChecker();
    private final String WEBSITE_NAME = webServicesChecker.getWEBSITE_NAME_ACCESS_POINT();

    //Local class variables
    String urlLink;
    String result = "null";
    /**
     * Stays "null" unless a network exception sets it to "true".
     */
    String error = "null";
    private ReadStream reader = new ReadStream();

    private AlertDialog.Builder dialog;

    private EarnedHistoryAdapter earnedHistoryAdapter;

    public EarnedHistoryAsyncTask() {}

    //Constructor for fetching the earning history
    public EarnedHistoryAsyncTask(Context context, String email, View rootView) {
        this.context = context;
        this.email = email;
        this.rootView = rootView;
        // Posts to the earned-history path of the shared base address.
        urlLink = WEBSITE_NAME + "/UserEarnedSatoshiHistory";
        //Initialize the progress dialog
        pDialog = new ProgressDialog((Activity)context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new AlertDialog.Builder(context);
        //Then show the progress dialog
        pDialog.setMessage("Fetching data...");
        // Unlike the account task, this progress dialog is not made non-cancelable.
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL(urlLink);
            // The body is email=<encoded>&game=btt, with both parts URL-encoded as UTF-8.
            String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8") + "&"
                    + URLEncoder.encode("game", "UTF-8") + "=" + URLEncoder.encode("btt", "UTF-8");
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
            // Connecting is limited to 15000 ms; a timeout throws an IOException that sets error.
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
        // An empty reply becomes the text "null", which fails JSON object parsing and reaches
        // showGeneralError.
        return String.valueOf(result).length() > 0 ? result : "null";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //Cancel the progress dialog
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A flagged network failure skips parsing and shows the exit-only error dialog.
        if (!error.equals("null")) {
            showGeneralError();
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getString("error").equals("true")) {
                    String errMsg = obj.getString("msg");
                    dialog.setCancelable(false);
                    dialog.setTitle("Error!");
                    try {
                        // A non-numeric msg throws here and gets the catch-all message; a numeric
                        // code outside 1 to 3 sets no message.
                        int errCode = Integer.valueOf(errMsg);
                        if (errCode == 1)
                            dialog.setMessage("We are facing some issues. Please try again.");
                        if (errCode == 2)
                            dialog.setMessage("Unfortunately we cannot find your information. Please logout and try again!");
                        if (errCode == 3)
                            dialog.setMessage("There was some error while fetching your data. Please try again!");
                    } catch (Exception e) {
                        //Server message is not a numeric error code
                        dialog.setMessage("We are facing issue while creating your account with our service. Please try again.");
                    }
                    dialog.setNegativeButton("Okay!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                    // Shown through the builder without keeping a reference; Okay! finishes the
                    // activity.
                    dialog.show();
                } else {
                    try {
                        // When there is no history, data reads as the text "null"; otherwise it
                        // must parse as a JSON array.
                        if(!obj.getString("data").equals("null")){
                            JSONArray data = new JSONArray(obj.getString("data"));
                            displayDataView(data);
                        }else{
                            TextView tv = (TextView)rootView.findViewById(R.id.history_notice);
                            tv.setText("Your account has no history of earning. Make some satoshi and come back to check history.");
                            tv.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Array parsing or layout errors are only logged; the list and notice stay
                        // as they were and no dialog appears.
                        e.printStackTrace();
                    }
                }
            }catch (Throwable t){
                showGeneralError();
            }
        }
    }

    private void displayDataView(JSONArray data){
        // Four parallel arrays share one index per entry; for example, two entries give length-2
        // arrays in which title[1], time[1], btn[1] and won[1] describe the second.
        String []title = new String[data.length()];
        String []time = new String[data.length()];
        Boolean []btn = new Boolean[data.length()];
        Boolean []won = new Boolean[data.length()];
        for(int i=0; i<data.length(); i++) {
            // Fields are read in the order satoshi, time, active, won; if one fails, the later
            // slots for that entry stay null and the loop moves on.
            try {
                title[i] = data.getJSONObject(i).getString("satoshi");
                time[i] = data.getJSONObject(i).getString("time");
                // Boolean.valueOf gives true only for the text "true" in any letter case, so a
                // value such as "1" becomes false.
                btn[i] = Boolean.valueOf(data.getJSONObject(i).getString("active"));
                won[i] = Boolean.valueOf(data.getJSONObject(i).getString("won"));
            }catch(Exception e){e.printStackTrace();}
        }
        RecyclerView v = (RecyclerView)rootView.findViewById(R.id.fragment_history_sv);
        // The adapter receives the arrays as built, including any null slots.
        earnedHistoryAdapter = new EarnedHistoryAdapter(context, title, time, btn, won);
        // Each call sets a new layout manager, animator and adapter, replacing any earlier ones.
        v.setLayoutManager(new LinearLayoutManager(context));
        v.setItemAnimator(new DefaultItemAnimator());
        v.setAdapter(earnedHistoryAdapter);
    }

    //Exception dialog
    private void showGeneralError() {
        // Not cancelable, and Exit! finishes the activity.
        dialog.setCancelable(false);
        dialog.setTitle("Error!");
        dialog.setMessage("We are facing some issue. Please try again.");
        dialog.setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        dialog.show();
    }
}

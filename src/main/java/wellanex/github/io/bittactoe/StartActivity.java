/*
 * Runs the launcher screen: it starts the web service check, then reads the local user row. While
 * user_name still holds the text "null", it shows a non-cancelable email dialog, and the dialog's
 * Join button starts the join task. On success, processFinish stores the email and a created flag
 * in the row and reveals the menu. The menu buttons open the game, account and about screens, and
 * open the reward video screen only once the stored wait has passed.
 */
package wellanex.github.io.bittactoe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import wellanex.github.io.bittactoe.helpers.interfaces.JoinUserResponse;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;
import wellanex.github.io.bittactoe.helpers.webservices.JoinUserAsyncTask;
import wellanex.github.io.bittactoe.helpers.webservices.WebServicesChecker;

/**
 * Launcher screen. It checks the web service, joins a new user by email, then shows the menu.
 */
public class StartActivity extends BaseActivityClass implements JoinUserResponse {

    /**
     * Set when Join is pressed and read later by processFinish, whose only argument is the success
     * flag.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        new WebServicesChecker(this).execute();

        // The row holds the text "null" until a user has joined.
        if (readUserData("user_name").equals("null")) {
            showEmailDialog();
        } else {
            findViewById(R.id.start_menu).setVisibility(View.VISIBLE);
        }
    }

    private void showEmailDialog() {
        final EditText emailInput = new EditText(this);
        emailInput.setHint("you@example.com");
        emailInput.setSingleLine(true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // With this off, neither back nor an outside tap can close the dialog, so leaving it takes
        // the Join button.
        dialog.setCancelable(false);
        dialog.setTitle("Welcome!");
        dialog.setMessage("Please enter your email to join.");
        dialog.setView(emailInput);
        dialog.setPositiveButton("Join", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                email = emailInput.getText().toString();
                new JoinUserAsyncTask(StartActivity.this, email, "email", StartActivity.this).execute();
            }
        });
        dialog.show();
    }

    @Override
    public void processFinish(Boolean joined) {
        // On a failed join nothing is written and the menu stays hidden.
        if (joined) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_name", email);
            contentValues.put("user_created", "YES");
            SQLiteDatabase dbWrite = new SQLHelperClass(this).getWritableDatabase();
            // Updates the row keyed by user_id "one", the same row readUserData reads; if no such
            // row exists, the update changes nothing.
            dbWrite.update("bit_tt", contentValues, "user_id = ?", new String[]{"one"});
            dbWrite.close();
            findViewById(R.id.start_menu).setVisibility(View.VISIBLE);
        }
    }

    public void openRewardVideo(View view) {
        // last_ad_watched is "null" or the time in ms from which the next video may be watched.
        String lastAdWatched = readUserData("last_ad_watched");
        // left is the milliseconds still to wait. A due time 150000 ms ahead gives left = 150000,
        // shown as 2:30 (150000 / 60000 = 2 minutes, 150000 / 1000 % 60 = 30 seconds). A due time
        // now or in the past gives left <= 0 and opens the video screen.
        long left = lastAdWatched.equals("null") ? 0 : Long.valueOf(lastAdWatched) - System.currentTimeMillis();
        if (left <= 0) {
            startActivity(new Intent(this, RewardVideoActivity.class));
        } else {
            Snackbar.make(view, String.format("You can make more satoshi in %d:%02d.", left / 60000, left / 1000 % 60),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    public void openGame(View view) {
        startActivity(new Intent(this, GameActivity.class));
    }

    public void openAccount(View view) {
        startActivity(new Intent(this, AccountActivity.class));
    }

    public void openAbout(View view) {
        startActivity(new Intent(this, AboutAppActivity.class));
    }
}

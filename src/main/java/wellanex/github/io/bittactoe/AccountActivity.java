/*
 * Shows the account screen for the user whose email is read from the local user row. On a fresh
 * start it adds the earned and payout history fragments. On every creation it asks the web service
 * for the account status, and only a true result starts the satoshi fetch, which fills the content
 * view.
 */
package wellanex.github.io.bittactoe;

import android.os.Bundle;

import wellanex.github.io.bittactoe.helpers.fragments.EarnedHistoryFragment;
import wellanex.github.io.bittactoe.helpers.fragments.PayedOutHistoryFragment;
import wellanex.github.io.bittactoe.helpers.interfaces.SatoshiFetchResponse;
import wellanex.github.io.bittactoe.helpers.webservices.AccountStatusAsyncTask;
import wellanex.github.io.bittactoe.helpers.webservices.SatoshiFetchAsyncTask;

/**
 * Account screen: the wallet check, the satoshi balance, and the earned and payout histories.
 */
public class AccountActivity extends BaseActivityClass implements SatoshiFetchResponse {

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        email = readUserData("user_name");

        // Skipped after recreation, because the fragment manager restores the fragments itself and
        // adding them again would stack copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ac_earned_history, new EarnedHistoryFragment())
                    .add(R.id.ac_payedout_history, new PayedOutHistoryFragment())
                    .commit();
        }
        new AccountStatusAsyncTask(this, email, this).execute();
    }

    @Override
    public void processFinish(Boolean output) {
        // Called once the account has a wallet address.
        if (output) {
            new SatoshiFetchAsyncTask(this, email, findViewById(android.R.id.content)).execute();
        }
    }
}

/*
 * Drives the account screen against the GameWebService that AppTest starts. Each test joins the
 * user and may post account or satoshi data straight to the service. It then opens the activity
 * and reads the latest dialog, views or started activity. Tests cover the wallet prompt loop,
 * refused and unreadable replies, the balance view and both history lists.
 */
package wellanex.github.io.bittactoe;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountActivityTest extends AppTest {

    private AccountActivity open() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Tasks run inline, but their results and the dialogs they open are posted to the main
        // looper, so idling here lets them appear before the assertions.
        idle();
        return activity;
    }

    @Test
    public void asksForAWalletUntilAValidOneIsSaved() throws Exception {
        join();
        AccountActivity activity = open();
        assertEquals("Your bitcoin wallet address is not updated. Please provide your wallet address to receive payout.\n", message());

        // The shortened address is refused. OK on that error dialog brings the prompt back, and
        // only the full WALLET ends the loop.
        answer("1BoatSLRHt", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter valid bitcoin wallet address.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        answer(WALLET, DialogInterface.BUTTON_POSITIVE);
        assertEquals("We have added your bitcoin wallet address in our system. Now you can enjoy our service.", message());

        press(DialogInterface.BUTTON_POSITIVE);
        // After the success message, the screen starts itself again; the test checks this through
        // the class of the next started intent.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWalletRefusedForAnotherReasonCanBeLeft() throws Exception {
        join();
        AccountActivity activity = open();
        // Set after opening, so only the wallet submit gets this reply. An error with msg "2" is
        // reported as a general error, not as an invalid wallet.
        reply("{\"error\":\"true\",\"msg\":\"2\"}");
        answer(WALLET, DialogInterface.BUTTON_POSITIVE);

        assertEquals("There was some error.", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableRepliesShowTheErrorForTheAccountAndBothHistories() throws Exception {
        join();
        // Set before opening, so the account status request and both history fetches all receive
        // text that is not JSON. Each shows its own general error dialog, which makes exactly
        // three.
        reply("not json");
        open();

        int errors = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) shown.findViewById(android.R.id.message);
            errors += text != null && text.getText().toString().equals(GENERAL_ERROR) ? 1 : 0;
        }
        assertEquals(3, errors);
    }

    @Test
    public void showsTheBalanceWhenAWalletIsSaved() throws Exception {
        join();
        // Storing the wallet lets the status check pass, so the satoshi fetch runs. One won
        // make-satoshi post earns the 250 shown.
        post("UserAccountStatus", "email", EMAIL, "wallet", WALLET, "game", "btt");
        post("UserMakeSatoshi", "email", EMAIL, "game", "btt", "extra", "false", "won", "true");
        AccountActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ac_info_rl).getVisibility());
        assertEquals("250", ((TextView) activity.findViewById(R.id.ac_mysatoshi_val)).getText().toString());
    }

    @Test
    public void listsEarnedAndPayedOutSatoshiWithTheirStatus() throws Exception {
        String uaid = join();
        String[] makeSatoshi = {"email", EMAIL, "game", "btt", "extra", "false", "won", "true"};
        post("UserMakeSatoshi", makeSatoshi);
        // The flag passed to payOut decides a payout's status: the list expects the payout made
        // with false as Pending and the one made with true as Payed out, newest first. The lost
        // game adds a 500 row to the earned list.
        service.payOut(EMAIL, true);
        post("UserMakeSatoshi", makeSatoshi);
        service.payOut(EMAIL, false);
        post("UserMakeSatoshi", makeSatoshi);
        post("game/BTT/GameWinner", "uaid", uaid, "won", "false");
        AccountActivity activity = open();
        View decor = activity.getWindow().getDecorView();
        // The RecyclerViews create rows only during layout, so a fixed 480 by 1600 measure and
        // layout pass runs before the rows are counted.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);

        assertEquals(Arrays.asList("Earned satoshi : 500 Lost", "Earned satoshi : 250 Active",
                "Earned satoshi : 250 Payed out", "Earned satoshi : 250 Payed out"), rows(activity, R.id.ac_earned_history));
        assertEquals(Arrays.asList("250 satoshi Pending", "250 satoshi Payed out"), rows(activity, R.id.ac_payedout_history));
    }

    /**
     * Each entry joins a row's first text with its button label, e.g. "Earned satoshi : 250" and
     * "Active". Only rows already laid out as children are counted.
     */
    private static List<String> rows(AccountActivity activity, int container) {
        RecyclerView list = (RecyclerView) activity.findViewById(container).findViewById(R.id.fragment_history_sv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView title = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
            rows.add(title.getText() + " " + ((Button) row.getChildAt(1)).getText());
        }
        return rows;
    }

    @Test
    public void saysWhenAHistoryIsEmpty() throws Exception {
        join();
        AccountActivity activity = open();

        // With no data on the service, each fragment shows its own notice view and text.
        TextView earned = (TextView) activity.findViewById(R.id.ac_earned_history).findViewById(R.id.history_notice);
        TextView payedOut = (TextView) activity.findViewById(R.id.ac_payedout_history).findViewById(R.id.history_notice);
        assertEquals(View.VISIBLE, earned.getVisibility());
        assertEquals("Your account has no history of earning. Make some satoshi and come back to check history.", earned.getText().toString());
        assertEquals(View.VISIBLE, payedOut.getVisibility());
        assertEquals("Your account has no history of payout. It will be updated automatically.\n\nPlease come back later.", payedOut.getText().toString());
    }
}

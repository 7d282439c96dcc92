/*
 * Plays the game screen against the local service. play joins the user, earns the balance in
 * 250-satoshi steps, opens the activity and idles so the game check completes. The field and board
 * helpers reach into the screen's PlaySelfGame by reflection to set up a position. idleFor then
 * advances the one-second game clock so the phone moves, timeouts run and results are charged.
 * Tests cover won and lost payouts, the phone's move choice, the idle and leave rules, and refused
 * games.
 */
package wellanex.github.io.bittactoe;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import wellanex.github.io.bittactoe.helpers.game.PlaySelfGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameActivityTest extends AppTest {
    /**
     * The eight winning lines as board indexes 0 to 8: the three rows, then the three columns,
     * then the two diagonals.
     */
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    /** Joins with the given balance and opens the game screen. */
    private GameActivity play(int satoshi) throws Exception {
        join();
        // One won post per 250, rounded up: play(500) makes two posts, play(750) three and
        // play(250) one.
        for (int i = 0; i < satoshi; i += 250) {
            post("UserMakeSatoshi", "email", EMAIL, "game", "btt", "extra", "false", "won", "true");
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ImageView cell(GameActivity activity, int index) {
        // Cells carry the tags "1" to "9", the same tags GameActivity collects, so index 0 is tag
        // "1".
        return (ImageView) activity.findViewById(R.id.game_board).findViewWithTag(String.valueOf(index + 1));
    }

    private static Object field(GameActivity activity, String name, Object value) throws Exception {
        Field gameField = GameActivity.class.getDeclaredField("game");
        gameField.setAccessible(true);
        Field field = PlaySelfGame.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null value only reads the field, so this helper cannot write null.
        if (value != null) {
            field.set(gameField.get(activity), value);
        }
        return field.get(gameField.get(activity));
    }

    /** Sets the board (0 free, 1 the player's, 2 the phone's) as the player has just moved. */
    private static void board(GameActivity activity, int... cells) throws Exception {
        Integer[] playerVals = new Integer[9];
        Integer[] compVals = new Integer[9];
        for (int i = 0; i < 9; i++) {
            // The cell codes map as follows. playerVals is 2 for the player's cell, 1 for the
            // phone's and 0 for a free cell. compVals is 2 for the phone's cell, 0 for the
            // player's and 1 for a free cell. For example, a free cell gives playerVals 0 and
            // compVals 1.
            playerVals[i] = cells[i] == 1 ? 2 : cells[i] == 2 ? 1 : 0;
            compVals[i] = cells[i] == 2 ? 2 : cells[i] == 1 ? 0 : 1;
        }
        field(activity, "playerVals", playerVals);
        field(activity, "compVals", compVals);
        // With these flags, the next clock tick makes the phone's move, which the tests observe
        // after idleFor(1).
        field(activity, "lastUser", true);
        field(activity, "lastComp", false);
    }

    @Test
    public void aWonGameReportsWonAndPays500() throws Exception {
        GameActivity activity = play(500);
        int[] line = null;
        // Takes the first line whose three cells are all still clickable, then clicks them in
        // order.
        for (int[] candidate : LINES) {
            if (line == null && cell(activity, candidate[0]).isClickable() && cell(activity, candidate[1]).isClickable()
                    && cell(activity, candidate[2]).isClickable()) {
                line = candidate;
            }
        }
        for (int index : line) {
            cell(activity, index).performClick();
        }
        assertTrue((Boolean) field(activity, "winner", null));
        // After the win the screen is still open at two seconds and finishing by five. The balance
        // has gone from 500 to 1000.
        idleFor(2);
        assertFalse(activity.isFinishing());
        idleFor(3);

        assertEquals(1000, balance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWinOnTheLastFreeCellIsNoTie() throws Exception {
        GameActivity activity = play(500);
        // Before the click, rows read 1 1 0 / 2 2 1 / 1 2 2. Clicking index 2 fills the last free
        // cell and completes the top row, so a win is reported, not a tie.
        board(activity, 1, 1, 0, 2, 2, 1, 1, 2, 2);
        cell(activity, 2).performClick();
        idleFor(1);

        assertEquals("Congratulations! You won this game and received 500 satoshi.", snackbarText(activity));
        idleFor(4);
        assertEquals(1000, balance());
    }

    @Test
    public void thePhoneCompletesItsOwnLineBeforeBlockingAndTheLostGameCosts500() throws Exception {
        GameActivity activity = play(500);
        // The phone holds 0 and 1 and the player holds 3 and 4. On the tick, the phone takes 2 to
        // finish its row instead of blocking 5, which leaves compVals 2 2 2 / 0 0 1 / 1 1 1.
        board(activity, 2, 2, 0, 1, 1, 0, 0, 0, 0);
        idleFor(1);

        assertArrayEquals(new Integer[]{2, 2, 2, 0, 0, 1, 1, 1, 1}, (Integer[]) field(activity, "compVals", null));
        idleFor(1);
        assertNoCellClickable(activity);
        idleFor(4);
        assertEquals(0, balance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePhoneBlocksThePlayersTwoInARow() throws Exception {
        GameActivity activity = play(500);
        // The player holds 0 and 1 and the phone only the centre, so the phone's move must be
        // index 2, and nobody has won yet.
        board(activity, 1, 1, 0, 0, 2, 0, 0, 0, 0);
        idleFor(1);

        assertEquals(2, (int) ((Integer[]) field(activity, "compVals", null))[2]);
        assertFalse((Boolean) field(activity, "winner", null));
    }

    @Test
    public void tenIdleTicksLoseTheGame() throws Exception {
        GameActivity activity = play(500);
        // After nine ticks the balance is unchanged. By eleven the board is locked, and the 500
        // loss is charged within three more seconds.
        idleFor(9);
        assertEquals(500, balance());
        idleFor(2);
        assertNoCellClickable(activity);
        idleFor(3);

        assertEquals(0, balance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAGameLosesIt() throws Exception {
        // Starting at 750 makes the 500 cost visible. The back press asks through a snackbar, its
        // action confirms, and 250 remains.
        GameActivity activity = play(750);
        activity.onBackPressed();
        idleFor(1);
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();

        assertEquals(250, balance());
        assertTrue(activity.isFinishing());
    }

    private static void assertNoCellClickable(GameActivity activity) {
        for (int i = 0; i < 9; i++) {
            assertFalse(cell(activity, i).isClickable());
        }
    }

    @Test
    public void unusableGameChecksShowTheError() throws Exception {
        join();
        // A reply that is not JSON and one with error "false" but nothing else must both show the
        // general error. The negative button closes each screen before the next body is tried.
        for (String body : new String[]{"not json", "{\"error\":\"false\"}"}) {
            reply(body);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            idle();

            assertEquals(GENERAL_ERROR, message());
            press(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noGameStartsUnder500Satoshi() throws Exception {
        // 250 is below the 500 a game needs. The board stays unclickable, the snackbar closes the
        // screen once it is dismissed, and nothing is charged.
        GameActivity activity = play(250);

        assertFalse(cell(activity, 0).isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.snackbar_text).getVisibility());
        idleFor(4);
        assertTrue(activity.isFinishing());
        assertEquals(250, balance());
    }
}

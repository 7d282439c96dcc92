/*
 * Runs a single-player tic-tac-toe game against a computer opponent on a board of nine ImageViews,
 * then reports the result to a web service and shows ads before finishing the activity. The
 * expected call order is the View constructor, then initializeGameData, then setOnCLickListener,
 * then repeated calls to runGame. runGame drives the game: it counts idle ticks, warns and then
 * forfeits an idle user, detects a full board, and makes the computer's move. onClick records the
 * user's move in two parallel cell arrays, and both sides share those arrays with the turn flags.
 * Results are shown in snackbars whose dismissal calls gameWinner, which reads the stored uaid,
 * starts GameWinnerAsyncTask and then hands off to activityFinishListener for the ads.
 */
package wellanex.github.io.bittactoe.helpers.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;
import wellanex.github.io.bittactoe.helpers.webservices.GameWinnerAsyncTask;

/**
 * Acts as the click listener for every cell, so each cell tap lands in onClick.
 */
public class PlaySelfGame implements View.OnClickListener {

    /**
     * Board cells, where index = numeric view tag - 1, so tag "1" is the top-left cell and tag "9"
     * is the bottom-right cell.
     */
    private ImageView[] images = new ImageView[9];
    /**
     * User's view of each cell: 0 means free, 2 means taken by the user, and 1 means taken by the
     * computer.
     */
    private Integer[] playerVals = new Integer[9];
    /**
     * Computer's view of each cell: 1 means free, 2 means taken by the computer, and 0 means taken
     * by the user. The two arrays are always updated together, so a cell is free exactly when
     * playerVals is 0 and compVals is 1.
     */
    private Integer[] compVals = new Integer[9];
    /**
     * Earliest time at which the computer may move; onClick only ever moves it backwards.
     */
    Calendar calendar;
    private TextView statusText;
    /**
     * Turn flags: the computer moves in runGame only when lastUser is true and lastComp is false.
     */
    private boolean lastUser, lastComp;
    /**
     * idleTicks counts runGame calls since the last user click or the last tap on the warning's
     * Play button. gameFinished counts how many times a result was reported, and any nonzero value
     * stops runGame.
     */
    private int idleTicks = 0, gameFinished = 0;
    private boolean startGame = false;
    private Cursor cursor;
    private SQLHelperClass sqlHelper;
    private SQLiteDatabase dbRead;
    private String dbUAID;
    /**
     * firstPlayer is random; it picks which drawable each side uses and lets the computer open the
     * game.
     */
    private boolean winner = false, firstPlayer = (Math.random() < 0.5);
    private View view;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    private AlertDialog.Builder dialog;
    /**
     * Prebuilt idle warning, shown by runGame at 5 ticks and dismissed at 10 ticks.
     */
    private AlertDialog d;

    /**
     * Leaves the view, the database and the cell values unset; only the View constructor prepares
     * them.
     */
    public PlaySelfGame() {
    }

    public PlaySelfGame(View view){
        this.view = view;

        // Open database connection
        sqlHelper = new SQLHelperClass(view.getContext());
        // Kept open for uaid lookups in gameWinner, and closed by activityFinishListener before
        // the activity finishes.
        dbRead = sqlHelper.getReadableDatabase();

        calendar = Calendar.getInstance();

        // Start every cell as free in both arrays, using the encodings described at the fields.
        for (int x = 0 ; x < this.playerVals.length; x++){
            this.playerVals[x] = 0;
        }

        for (int y = 0 ; y < this.compVals.length; y++){
            this.compVals[y] = 1;
        }

        // When firstPlayer is true, the flags record the user as having moved last, so runGame's
        // computer branch makes the opening move.
        if (firstPlayer){
            lastUser = true;
            lastComp = false;
        } else {
            lastUser = false;
            lastComp = true;
        }

        dialog = new AlertDialog.Builder(view.getContext());
        dialog.setTitle("Attention");
        dialog.setMessage("Are you still there? Its your turn. Make move or you will lose the game!");
        dialog.setNegativeButton("Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tapping Play restarts the idle count, which keeps the warning from turning into
                // a forfeit at 10 ticks.
                idleTicks = 0;
            }
        });
        d = dialog.create();
    }

    /**
     * Must be called before setOnCLickListener and runGame, because both of them iterate over
     * images.
     */
    public void initializeGameData(ImageView[] images, TextView statusText, InterstitialAd mInterstitialAd, RewardedVideoAd mRewardedVideoAd){
        // Take in what images and status text box we are using.
        this.images = images;
        this.statusText = statusText;

        // Take reward video and interstitial ads to display the appropriate ads.
        this.mRewardedVideoAd = mRewardedVideoAd;
        this.mInterstitialAd = mInterstitialAd;
    }

    /**
     * Routes taps on all nine cells to onClick; whether a tap counts depends on each cell's
     * clickable state, which the game toggles.
     */
    public void setOnCLickListener(){
        for (ImageView image: images){
            image.setOnClickListener(this);
            }
        }

    /**
     * Checks run in priority order: first a full board, then an idle forfeit, then an idle
     * warning, then the computer's turn, and otherwise re-enabling free cells for the user.
     * Because the idle checks come first, the computer does not move while idleTicks is 5 or more.
     */
    public void runGame(){

        // A game that has a result, or was reported, takes no more moves, results or warnings.
        if (winner || gameFinished > 0){
            return;
        }

        // Every call counts as one idle tick, including calls made while the computer is thinking;
        // only a user click or Play resets the count.
        this.idleTicks += 1;
        List<Integer> tempUnused = new ArrayList<>();
        List<Integer> tempUsed = new ArrayList<>();
        tempUnused.clear();
        tempUsed.clear();

        Calendar c = Calendar.getInstance();

        // Counts free cells. Finished games with a winning line have already returned above, so a
        // count of 0 here means a draw.
        int count_zero = 0;
        for (int z : playerVals){
            if (z == 0){
                count_zero += 1;
            }
        }

        if (count_zero == 0){
            winner = true;
            gameTie(); // If there is no part of the field left for game to insert, then its a tie.
        }

        else if (idleTicks >= 10){//Lose the game!
            // Setting winner first makes later runGame calls return immediately while the loss
            // snackbar is on screen.
            winner = true;

            try {
                // Removes the idle warning so that it doesn't stay above the loss message.
                if (d.isShowing()){
                    d.dismiss();
                }
                idleTicks = 0;
            }catch (Exception e){
                e.printStackTrace();
            }

            for (ImageView im : images){
                im.setClickable(false);
            }
            // The result is reported only when the snackbar is dismissed, so the user sees the
            // message before the activity moves on.
            final Snackbar snackbar = Snackbar.make(this.view, "You lost the game and 500 satoshi.", Snackbar.LENGTH_LONG);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // User lost the game. So set the value of the winner to false.
                    gameWinner(false);
                }
            });
            snackbar.show();
        }

        else if (idleTicks >= 5){//Warn the player that time is running out.

            // Shows the warning only while the activity is not finishing. The cast assumes the
            // view's context is an Activity, and any failure is caught and printed.
            try {
                /*Check activity state. We won't show the dialog if activity has already finished.*/
                if (!((Activity) this.view.getContext()).isFinishing()){
                    if (!d.isShowing()){
                        d.show();
                    }
                } else {
                    d.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            
        }

        else if (lastUser && !lastComp && calendar.getTimeInMillis() <= c.getTimeInMillis()){

            // Locks every occupied cell before the computer picks its move.
            for (int x = 0 ; x < this.playerVals.length; x++){
                if (this.playerVals[x] != 0){
                    this.images[x].setClickable(false);
                }
            }

            // tempUnused collects the free cells. tempUsed holds at most the first three occupied
            // cells, so its size simply tells whether at least three moves have been played.
            for (int x = 0 ; x < compVals.length; x++){

                if (compVals[x] == 1){
                    tempUnused.add(x);
                }

                if (compVals[x] == 1 || tempUsed.size() >= 3){
                    continue;
                }
                tempUsed.add(x);
            }

            // With fewer than three marks on the board no line can be complete, so the win check
            // is skipped and the computer moves straight away.
            if (tempUsed.size() != 3){

                // selfWinner returns a cell from 0 to 8 or returns 10, so after a full pass
                // without a hit y is 10. The value 12 would appear only for an out-of-range line
                // number.
                int y = 14; // Just a non potential number.
                for (int i = 1; i <= 8; i++) {
                    y = selfWinner(i);
                    if (y < 9){
                        selfPlayer(tempUnused, y);
                        break;
                    }
                }

                // No winning cell was found, so look for a cell that blocks the user's
                // two-in-a-line; for example, if the user holds cells 0 and 1 and cell 2 is free,
                // the computer plays cell 2.
                if (y == 12 || y == 10){
                    for (int i = 1; i <= 8; i++) {
                        y = playerLooser(i);
                        if (y < 9){
                            selfPlayer(tempUnused, y);
                            break;
                        }
                    }
                }
                // Neither a win nor a block was found, so y is 10 and the value 11 tells
                // selfPlayer to pick a random free cell.
                if (y > 9){
                    selfPlayer(tempUnused, 11);
                }

            } else {
                // With three or more marks placed, a finished line is checked for first, and the
                // computer moves only if no one has won.
                winner = checkWinner();
                if (!winner){
                    int y = 14; // Just a non potential number.
                    for (int i = 1; i <= 8; i++) {
                        y = selfWinner(i);
                        if (y < 9){
                            selfPlayer(tempUnused, y);
                            break;
                        }
                    }

                    if (y == 12 || y == 10){
                        for (int i = 1; i <= 8; i++) {
                            y = playerLooser(i);
                            if (y < 9){
                                selfPlayer(tempUnused, y);
                                break;
                            }
                        }
                    }
                    if (y > 9){
                        selfPlayer(tempUnused, 11);
                    }
                }
            }

        }

        else

        {
            // The computer has already moved, so every free cell is made tappable again for the
            // user.
            for (int x = 0 ; x < compVals.length; x++){
                if (this.playerVals[x] == 0 && compVals[x] == 1){
                    images[x].setClickable(true);
                }
            }
        }
    }

    // When Game results are tie!!!!
    private void gameTie(){

        // A draw counts as a loss: dismissing this snackbar reports the game as lost.
        final Snackbar snackbar = Snackbar.make(this.view, "There is no winner!!! You lost this game and 500 satoshi.", Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // User lost the game. So set the value of the winner to false.
                gameWinner(false);
            }
        });
        snackbar.show();
    }

    /**
     * Records the user's move, then locks the board until runGame's computer turn unlocks the free
     * cells. A tag that is not numeric throws an exception, which is caught and printed, and the
     * move is skipped.
     */
    @Override
    public void onClick(View view) {
        idleTicks = 0 ;
        try{
            // Tags run from 1 to 9; for example, tag "5" becomes index 4, the centre cell.
            int cell = Integer.valueOf((String) view.getTag());
            cell = cell - 1;
            if (firstPlayer){
                this.images[cell].setBackgroundResource(R.drawable.ic_clear_black_36dp);
            } else {
                this.images[cell].setBackgroundResource(R.drawable.ic_panorama_fish_eye_black_36dp);
            }
            this.images[cell].setClickable(false);
            // Marks the cell as the user's in both arrays, matching the encodings of playerVals
            // and compVals.
            this.playerVals[cell] = 2;
            this.compVals[cell] = 0;
            lastUser = true;
            lastComp = false;
            Random rand = new Random();
            // Pulls the computer's move time back by 0 to 3 seconds, which keeps it at or before
            // the current time checked in runGame.
            int diff = -rand.nextInt(4); //Getting a random number between -3 and 0
            calendar.add(Calendar.SECOND, diff);
            // The result is kept in the winner field; a winning line shows the result snackbar and
            // locks every cell.
            checkWinner();

            // Locks every cell the user doesn't hold, so the user can't move twice before the
            // computer replies.
            for (int x = 0 ; x < this.playerVals.length; x++){
                if (this.playerVals[x] != 2){
                    this.images[x].setClickable(false);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // This one finds the appropriate places for players win in its favor
    private int selfWinner (int a){
        // Maps line numbers 1 to 8 onto the three rows, three columns and two diagonals. It
        // returns a free cell that would complete a computer line, or 10 when that line has none.
        int b = 12; // No line was checked

        switch (a)
        {
            case 1:
                // Row: 123
                b = gameAISelfWinner(0, 1, 2);
                break;

            case 2:
                // Row: 456
                b = gameAISelfWinner(3, 4, 5);
                break;

            case 3:
                // Row: 789
                b = gameAISelfWinner(6, 7, 8);
                break;

            case 4:
                // Column: 147
                b = gameAISelfWinner(0, 3, 6);
                break;

            case 5:
                // Column: 258
                b = gameAISelfWinner(1, 4, 7);
                break;

            case 6:
                // Column: 369
                b = gameAISelfWinner(2, 5, 8);
                break;

            case 7:
                // Diagonal: 159
                b = gameAISelfWinner(0, 4, 8);
                break;

            case 8:
                // Diagonal: 357
                b = gameAISelfWinner(2, 4, 6);
                break;
        }

        return b;
    }

    // This one will find the appropriate places for players lose possibilities and so that he can play there to make him lose.
    private int playerLooser (int a){
        // Same line mapping as selfWinner, but over the user's marks. It returns a free cell that
        // would complete a user line, or 10 when that line has none.
        int b = 13; // No line was checked

        switch (a)
        {
            case 1:
                // Row: 123
                b = gameAIMakePlayerLooser(0, 1, 2);
                break;

            case 2:
                // Row: 456
                b = gameAIMakePlayerLooser(3, 4, 5);
                break;

            case 3:
                // Row: 789
                b = gameAIMakePlayerLooser(6, 7, 8);
                break;

            case 4:
                // Column: 147
                b = gameAIMakePlayerLooser(0, 3, 6);
                break;

            case 5:
                // Column: 258
                b = gameAIMakePlayerLooser(1, 4, 7);
                break;

            case 6:
                // Column: 369
                b = gameAIMakePlayerLooser(2, 5, 8);
                break;

            case 7:
                // Diagonal: 159
                b = gameAIMakePlayerLooser(0, 4, 8);
                break;

            case 8:
                // Diagonal: 357
                b = gameAIMakePlayerLooser(2, 4, 6);
                break;
        }

        return b;
    }

    /**
     * Finds a winning cell on one line: two of the three cells must be the computer's (value 2)
     * and the third free (value 1). For example, with compVals 2, 2, 1 at cells 3, 4, 5 it returns
     * 5.
     */
    private int gameAISelfWinner(int a, int b, int c){
        int x = 10; // No winning spot found on this line.
        if (compVals[a] == 2 && compVals[b] == 2 && compVals[c] == 1){
            x = c;
        } else if (compVals[a] == 2 && compVals[c] == 2 && compVals[b] == 1){
            x = b;
        } else if (compVals[c] == 2 && compVals[b] == 2 && compVals[a] == 1){
            x = a;
        }

        return x;

    }

    /**
     * Finds a blocking cell on one line: two of the three cells must be the user's (value 2) and
     * the third free (value 0). For example, with playerVals 2, 0, 2 at cells 0, 4, 8 it returns
     * 4.
     */
    private int gameAIMakePlayerLooser (int a, int b, int c){
        int x = 10; // No blocking spot found on this line.
        if (playerVals[a] == 2 && playerVals[b] == 2 && playerVals[c] == 0) {
            x = c;
        } else if (playerVals[a] == 2 && playerVals[c] == 2 && playerVals[b] == 0) {
            x = b;
        } else if (playerVals[c] == 2 && playerVals[b] == 2 && playerVals[a] == 0) {
            x = a;
        }

        return x;

    }

    /**
     * Places the computer's mark at cell a, or at a random free cell when a is 10 or more.
     * tempUnused is not empty here, because runGame handles a full board before it reaches the
     * computer's turn.
     */
    private void selfPlayer (List<Integer> tempUnused, int a){
        // Shuffling puts a random free cell first, so taking element 0 gives a random choice.
        Collections.shuffle(tempUnused);
        int x;

        if (a >= 10){
            x = tempUnused.get(0);
        } else {
            x = a;
        }

        // The computer uses the drawable that the user does not, which mirrors the choice made in
        // onClick.
        if (firstPlayer) {
            this.images[x].setBackgroundResource(R.drawable.ic_panorama_fish_eye_black_36dp);
        } else {
            this.images[x].setBackgroundResource(R.drawable.ic_clear_black_36dp);
        }
        this.images[x].setClickable(false);
        // Marks the cell as the computer's in both arrays and hands the turn back to the user.
        this.compVals[x] = 2;
        this.playerVals[x] = 1;
        lastUser = false;
        lastComp = true;
        checkWinner();

        // Unlocks the free cells for the user's reply unless this move ended the game.
        for (int z = 0 ; z < compVals.length; z++){
            if (!winner && this.playerVals[z] == 0 && compVals[z] == 1){
                this.images[z].setClickable(true);
            }
        }


    }

    /**
     * Tests all eight lines for the user first and then for the computer; the first full line
     * found decides whoWon and blinks that line. The winner field is only ever set true here,
     * never cleared, so each call that finds a line also shows another result snackbar.
     */
    private boolean checkWinner() {

        int whoWon = 0; // whoWon 0 = Nobody

        if (this.playerVals[0] == 2 && this.playerVals[1] == 2 && this.playerVals[2] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(0, 1, 2);
        } else if (this.playerVals[3] == 2 && this.playerVals[4] == 2 && this.playerVals[5] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(3, 4, 5);
        } else if (this.playerVals[6] == 2 && this.playerVals[7] == 2 && this.playerVals[8] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(6, 7, 8);
        } else if (this.playerVals[0] == 2 && this.playerVals[3] == 2 && this.playerVals[6] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(0, 3, 6);
        } else if (this.playerVals[1] == 2 && this.playerVals[4] == 2 && this.playerVals[7] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(1, 4, 7);
        } else if (this.playerVals[2] == 2 && this.playerVals[5] == 2 && this.playerVals[8] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(2, 5, 8);
        } else if (this.playerVals[0] == 2 && this.playerVals[4] == 2 && this.playerVals[8] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(0, 4, 8);
        } else if (this.playerVals[2] == 2 && this.playerVals[4] == 2 && this.playerVals[6] == 2) {
            whoWon = 1; // whoWon 1 = Player
            winner = true;
            setWinnerBG(2, 4, 6);
        } else if (this.compVals[0] == 2 && this.compVals[1] == 2 && this.compVals[2] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(0, 1, 2);
        } else if (this.compVals[3] == 2 && this.compVals[4] == 2 && this.compVals[5] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(3, 4, 5);
        } else if (this.compVals[6] == 2 && this.compVals[7] == 2 && this.compVals[8] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(6, 7, 8);
        } else if (this.compVals[0] == 2 && this.compVals[3] == 2 && this.compVals[6] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(0, 3, 6);
        } else if (this.compVals[1] == 2 && this.compVals[4] == 2 && this.compVals[7] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(1, 4, 7);
        } else if (this.compVals[2] == 2 && this.compVals[5] == 2 && this.compVals[8] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(2, 5, 8);
        } else if (this.compVals[0] == 2 && this.compVals[4] == 2 && this.compVals[8] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(0, 4, 8);
        } else if (this.compVals[2] == 2 && this.compVals[4] == 2 && this.compVals[6] == 2) {
            whoWon = 2; // whoWon 2 = Computer
            winner = true;
            setWinnerBG(2, 4, 6);
        }

        // Locks the whole board and reports the result only after the snackbar closes.
        if (winner) {
            for (ImageView imageView : images) {
                imageView.setClickable(false);
            }

            // Show the snackbar to user on the game results!!
            final Snackbar snackbar;
            final boolean won;
            // Any outcome other than whoWon 1 is reported as a loss, including a winner flag that
            // was already set with no full line found.
            if (whoWon == 1) {
                snackbar = Snackbar.make(this.view, "Congratulations! You won this game and received 500 satoshi.", Snackbar.LENGTH_LONG);
                won = true;
            } else {
                snackbar = Snackbar.make(this.view, "Oooopppsss! You lost this game and 500 satoshi.", Snackbar.LENGTH_LONG);
                won = false;
            }
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Pass whether the user won the game.
                    gameWinner(won);
                }
            });
            snackbar.show();
        }
        return winner;
    }

    /**
     * Reports the current winner flag; gameWinner(false) sets this flag back to false.
     */
    public boolean getWinner(){
        return winner;
    }

    /**
     * Attaches one loaded blink animation to the three cells of the winning line.
     */
    private void setWinnerBG(int id1, int id2, int id3){
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.image_blink);

        this.images[id1].setAnimation(animation);
        this.images[id2].setAnimation(animation);
        this.images[id3].setAnimation(animation);
    }

    /**
     * Only warns the user; nothing is reported unless the snackbar's Leave action is tapped.
     */
    public void backPressed() {
      /*Show snackbar that when user selects this option, there is a good chance the user could lose the game!*/
        Snackbar snackbar = Snackbar
                .make(view, "By leaving this game you will lose 500 satoshi!", Snackbar.LENGTH_LONG)
                .setAction("Leave", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gameWinner(false);
                    }
                });
        // Restyles the snackbar's own action button using the given hex color.
        Button sbButton = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
        sbButton.setTextColor(Color.parseColor("#c62828"));
        snackbar.show();
    }

    /**
     * Reports the result once, through GameWinnerAsyncTask with the stored uaid, and then starts
     * the ad and finish sequence. A later call, such as Leave tapped after a result was already
     * sent, just finishes the activity.
     */
    private void gameWinner(boolean won){

        // Only a loss clears the winner flag. After this point, runGame is stopped by gameFinished
        // rather than by winner.
        if (!won){
            winner = won;
        }
        getUAIDFromDB();

        // If the table holds several rows, the uaid of the last row is the one kept.
        if (cursor.moveToFirst()){
            do{
                dbUAID = cursor.getString(cursor.getColumnIndex("uaid"));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // This check is to make sure we are not opening new activity and calling the webservices incorrectly
        if ((this.gameFinished == 0)) {
            // gameFinished is increased only after the report is sent, so a second result snackbar
            // or a Leave tap cannot send the report again.
            new GameWinnerAsyncTask(this.view.getContext(), this.dbUAID, won).execute();
            activityFinishListener();
            this.gameFinished += 1;
        } else {
            ((Activity)view.getContext() ).finish();
        }
    }

    /**
     * Queries the uaid column of the bit_tt table. If the database was already closed by the ad
     * flow, it reopens a fresh helper and connection first. A failed query is printed, and cursor
     * keeps its earlier value.
     */
    private void getUAIDFromDB(){

        try{
            // The connection may have been closed by activityFinishListener, so it is checked
            // before each query.
            if (dbRead.isOpen()){
                cursor = dbRead.query("bit_tt", new String[] {"uaid"}, null, null, null, null, null, null);
            } else {
                sqlHelper = null;
                cursor = null;
                sqlHelper = new SQLHelperClass(view.getContext());
                dbRead = sqlHelper.getReadableDatabase();
                cursor = dbRead.query("bit_tt", new String[] {"uaid"}, null, null, null, null, null, null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // For ads that are for interstitial and reward video!
    public void activityFinishListener(){
        // When an interstitial ad closes, close the database and finish the activity.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    dbRead.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
                ((Activity) view.getContext() ).finish();
            }
        });

        // Only the close callback of the rewarded ad acts: it chains to the interstitial ad if one
        // is loaded, and otherwise closes the database and finishes.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A loaded interstitial ad finishes the activity through its own close listener.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    try {
                        dbRead.close();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    ((Activity) view.getContext() ).finish();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
        });

        // Shows the rewarded ad if it is loaded, otherwise the interstitial ad, and otherwise
        // closes the database and finishes the activity at once.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()){
                try {
                    dbRead.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
                mInterstitialAd.show();
            } else {
                try {
                    dbRead.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
                ((Activity) view.getContext() ).finish();
            }
        }

    }
}

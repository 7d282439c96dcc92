package wellanex.github.io.bittactoe;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import wellanex.github.io.bittactoe.helpers.game.PlaySelfGame;
import wellanex.github.io.bittactoe.helpers.interfaces.GamePlayCheckResponse;
import wellanex.github.io.bittactoe.helpers.webservices.GamePlayCheckAsyncTask;

/**
 * Game screen: tic-tac-toe against the phone for 500 satoshi, once the web service allows a game.
 * The ads loaded here are shown when the game ends.
 */
public class GameActivity extends BaseActivityClass implements GamePlayCheckResponse {

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private PlaySelfGame game;
    private final Handler handler = new Handler();
    /**
     * Runs the game once a second until the screen finishes. The game counts these ticks to warn
     * and then end an idle player's game.
     */
    private final Runnable gameClock = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                game.runGame();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_iao_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd(RewardVideoActivity.AD_UNIT_ID, new AdRequest.Builder().build());

        new GamePlayCheckAsyncTask(this, readUserData("uaid"), this).execute();
    }

    @Override
    public void processFinish(Boolean canPlay, String hash) {
        View board = findViewById(R.id.game_board);
        if (canPlay) {
            ImageView[] images = new ImageView[9];
            for (int i = 0; i < images.length; i++) {
                images[i] = (ImageView) board.findViewWithTag(String.valueOf(i + 1));
            }
            game = new PlaySelfGame(board);
            game.initializeGameData(images, (TextView) findViewById(R.id.game_status), mInterstitialAd, mRewardedVideoAd);
            game.setOnCLickListener();
            handler.post(gameClock);
        } else {
            Snackbar snackbar = Snackbar.make(board, "Make some satoshi to play BitTacToe.", Snackbar.LENGTH_LONG);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    finish();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving a game that has no winner yet loses it, so the game asks first.
        if (game != null && !game.getWinner()) {
            game.backPressed();
        } else {
            super.onBackPressed();
        }
    }
}

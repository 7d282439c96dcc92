/*
 * Runs a reward screen that shows ads and pays the user through RewardedUserAsyncTask. onCreate
 * starts several ad SDKs, loads a banner, a native ad, an interstitial and an AdMob rewarded
 * video, reads the user name and error count from table bit_tt, and starts a chained countdown.
 * The rewarded video shows as soon as it loads. Closing it shows the interstitial, and closing
 * that pays the reward if onRewarded saw an amount of at least 100. Each failed load adds one to
 * the stored error count, and at six or more the banner and native ads can pay instead. The
 * countdown closes the screen unless a reward was earned.
 */
package wellanex.github.io.bittactoe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.mediation.VungleAdapter;

import wellanex.github.io.bittactoe.helpers.applovin.ApplovinAdapter;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;
import wellanex.github.io.bittactoe.helpers.webservices.RewardedUserAsyncTask;

public class RewardVideoActivity extends BaseActivityClass implements RewardedVideoAdListener, IUnityAdsListener {

    private InterstitialAd mInterstitialAd;
    /**
     * Set true only by onRewarded, reset to false at the end of onCreate, and read when the
     * interstitial closes and when the countdown ends.
     */
    private boolean rewarded;
    private TextView clock;
    /** The countdown step that runs now. It is cancelled when the screen is destroyed. */
    private CountDownTimer timer;
    private NativeExpressAdView adViewNative;
    private AdView gAdViewBanner;
    /**
     * Used for the first MobileAds.initialize call, before the layout is set; a second call with
     * the resource app id follows.
     */
    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * Holds the rows returned by getDatabaseItems; onCreate reads it and then closes it.
     */
    private Cursor cursor;
    private SQLHelperClass sqlHelper;
    /**
     * dbRead is queried only during onCreate and is closed by several lifecycle methods, while
     * dbWrite is fetched again on every updateErrorCount call.
     */
    private SQLiteDatabase dbRead,dbWrite;
    /**
     * Values of the last row read from bit_tt; both stay null if the table is empty.
     */
    private String dbUser, dbErrorCount;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Guards the check-and-set of mIsRewardedVideoLoading in loadRewardedVideoAd.
     */
    private final Object mLock = new Object();
    /**
     * True from the moment a rewarded request is sent until onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad clears it.
     */
    private boolean mIsRewardedVideoLoading;
    static final String AD_UNIT_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    /**
     * 5000 means the stored count could not be parsed; while it holds, no count is written and no
     * ad-view reward or error dialog is possible.
     */
    private int errorCount = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chartboost is started with its app id and signature before its onCreate hook is called.
        Chartboost.startWithAppId(this,
                getResources().getString(R.string.cb_app_id),
                getResources().getString(R.string.cb_app_signature));
        Chartboost.onCreate(this);
        AdColony.configure(this,"version:0.1,store:google","YOUR_ADCOLONY_APP_ID","YOUR_ADCOLONY_ZONE_ID");
        UnityAds.initialize(this,"YOUR_UNITY_GAME_ID",this);
        AppLovinSdk.initializeSdk(this);
        MobileAds.initialize(this, APP_ID);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_reward_video);
        MobileAds.initialize(this,getString(R.string.admob_bao_app_id));
        adViewNative = (NativeExpressAdView) findViewById(R.id.native_ad_view_rv);
        gAdViewBanner = (AdView) findViewById(R.id.banner_ad_view_rv);
        AdRequest adRequest = new AdRequest.Builder().build();
        gAdViewBanner.loadAd(adRequest);
        adViewNative.loadAd(new AdRequest.Builder().build());
        clock = (TextView) findViewById(R.id.rv_clock);
        // The clock shows "01:00" during the first one-second step of the countdown, which does
        // not update it.
        clock.setText("01:00");
        startTimeCounter();
        sqlHelper = new SQLHelperClass(this);
        dbRead = sqlHelper.getReadableDatabase();
        dbWrite = sqlHelper.getWritableDatabase();
        getDatabaseItems();

        // Every row overwrites dbUser and dbErrorCount, so with several rows only the last one
        // counts.
        if(cursor.moveToFirst()){
            do{
                dbUser = cursor.getString(cursor.getColumnIndex("user_name"));
                dbErrorCount = cursor.getString(cursor.getColumnIndex("error_count"));
            }while (cursor.moveToNext());
        }

        cursor.close();

        try{
            // For example a stored "3" gives errorCount 3; a null or non-numeric value throws
            // here.
            errorCount = Integer.valueOf(dbErrorCount);
        }catch (Exception e){
            // keep the default when error_count is missing or not a number
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_iao_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed interstitial load counts as one more error and ends in a dialog or a
                // closing snackbar.
                showAdErrorMessage(false);
            }

            @Override
            public void onAdClosed() {
               // RewardedUserAsyncTask runs only when onRewarded reported at least 100; otherwise
               // the snackbar below closes the screen once it is dismissed.
               if(rewarded) {
                   new RewardedUserAsyncTask(RewardVideoActivity.this,dbUser,false).execute();
               }else{
                   Snackbar snackbar =
                           Snackbar.make(getWindow().getDecorView().getRootView(),
                                   "There was some error while collecting reward for you! Please try again later.", Snackbar.LENGTH_SHORT);
                   snackbar.setCallback(new Snackbar.Callback() {
                       @Override
                       public void onDismissed(Snackbar snackbar, int event) {
                           super.onDismissed(snackbar, event);
                           finish();
                       }

                       @Override
                       public void onShown(Snackbar snackbar) {
                           super.onShown(snackbar);
                       }
                   });
                   snackbar.show();
               }
            }
        });
        // The interstitial is requested here so it can be ready by the time the rewarded video
        // closes.
        requestNewInterstitial();

        gAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // onAdClosed on a banner fires when the user comes back after tapping it. After
                // six or more recorded errors, that tap alone pays the reward and resets the
                // count, in memory and stored, to 0, so a later tap pays nothing.
                if(errorCount !=5000){
                    if(errorCount >=6){
                        new RewardedUserAsyncTask(RewardVideoActivity.this,dbUser,false).execute();
                        updateErrorCount(true);
                    }
                }
            }
        });


        // Same rule as the banner: after six or more recorded errors, closing the native ad after
        // a tap pays the reward and resets the count to 0.
        adViewNative.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(errorCount !=5000){
                    if(errorCount >=6){
                        new RewardedUserAsyncTask(RewardVideoActivity.this,dbUser,false).execute();
                        updateErrorCount(true);
                    }
                }

            }
        });


        // Admob video
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity handles all rewarded video callbacks, which drive the show, close and
        // reward steps.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // If a video is already loaded this shows it at once; otherwise it starts a request and
        // onRewardedVideoAdLoaded shows it.
        loadRewardedVideoAd();


        // Cleared here so only an onRewarded callback arriving after creation can mark the reward.
        rewarded = false;
    }

    private void requestNewInterstitial() {
        // The same empty Bundle is attached for all six mediation adapters, so no adapter gets
        // extra settings.
        Bundle extras = new Bundle();
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdColonyAdapter.class,extras)
                .addNetworkExtrasBundle(ChartboostAdapter.class,extras)
                .addNetworkExtrasBundle(ApplovinAdapter.class,extras)
                .addNetworkExtrasBundle(UnityAdapter.class,extras)
                .addNetworkExtrasBundle(VungleAdapter.class,extras)
                .addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * noReward true stores 0 as the error count. false adds one to it, for the ad that failed to
     * load. Either way nothing is written while errorCount is still 5000.
     */
    private void showAdErrorMessage(boolean noReward) {
        // The count is updated first, so the threshold check below sees the new value; for example
        // a stored 5 plus one failure gives 6 and the dialog.
        updateErrorCount(noReward);
        if(errorCount !=5000){
            // The dialog appears only when both ad views are enabled; otherwise the snackbar
            // closes the screen once dismissed.
            if(errorCount >=6 && gAdViewBanner.isEnabled() && adViewNative.isEnabled()){
                showAdLoadError();
            }else{
                Snackbar snackbar =
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                "There was an error. Please try again later.", Snackbar.LENGTH_LONG);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        finish();
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                });
                snackbar.show();
            }
        }else{
            // While the count is unknown, every error ends with this snackbar and finish.
            Snackbar snackbar =
                    Snackbar.make(getWindow().getDecorView().getRootView(),
                            "There was an error. Please try again later.", Snackbar.LENGTH_LONG);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    finish();
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }
            });
            snackbar.show();
        }

    }

    /**
     * Shows a cancelable dialog pointing the user to the banner and native ads on screen, which
     * can pay once the count is six or more.
     */
    private void showAdLoadError() {
        AlertDialog.Builder adb = new AlertDialog.Builder(RewardVideoActivity.this);
        adb.setCancelable(true);
        adb.setTitle("Error!");
        adb.setMessage("There was an error while loading reward for you. We have noticed that this is not first time you are getting the error. Why don't you use one of the loaded ads and download app/game to earn Satoshi! And if you don't like downloaded app, you can always uninstall it.");
        // The Okay button only dismisses the dialog, so the screen and its ad views stay open.
        adb.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog d = adb.create();
        d.show();
    }

    private void getDatabaseItems() {
        // Reads user_name and error_count from every row of bit_tt with no filter or order.
        cursor = dbRead.query("bit_tt",
                new String[]{
                        "user_name",
                        "error_count"},
                null,null,null,null,null,null);

    }

    private void startTimeCounter() {
        // Three timers run in a chain: one second with no display change, sixty seconds that
        // update the clock, then three seconds before the final check. Each onFinish assigns the
        // next timer to the field so onDestroy cancels whichever step is running.
        timer = new CountDownTimer(1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Ticks every second and writes the remaining whole seconds as "00:ss".
                timer = new CountDownTimer(60000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // For example, 9500 ms left gives sec 9 and shows "00:09", and 59000
                        // shows "00:59".
                        long sec = millisUntilFinished/1000;
                        if(sec<10){
                            clock.setText("00:0"+sec);
                        }else{
                            clock.setText("00:"+sec);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The last tick can come before zero is reached, so the clock is set to
                        // "00:00" explicitly.
                        clock.setText("00:00");
                        // A three-second pause after the clock reaches zero before deciding
                        // whether to close the screen.
                        timer = new CountDownTimer(3000,1000){

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Snackbar snackbar =
                                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                                "There was an error. Please try again later.", Snackbar.LENGTH_LONG);
                                snackbar.setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        finish();
                                    }

                                    @Override
                                    public void onShown(Snackbar snackbar) {
                                        super.onShown(snackbar);
                                    }
                                });

                                // Once the reward was earned the screen stays open, as a shown ad
                                // is no longer loaded. Any other state shows the closing snackbar.
                                if(mRewardedVideoAd.isLoaded()&&mInterstitialAd.isLoaded()){
                                    if(!rewarded) {
                                        snackbar.show();
                                    }
                                }else if(!rewarded){
                                    snackbar.show();
                                }
                            }
                        }.start();
                    }
                }.start();
            }
        }.start();
    }

    /**
     * Does nothing when no video is loaded.
     */
    private void showRewardedVideo() {
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
    }

    private void loadRewardedVideoAd(){
        synchronized (mLock){
            // Sends a new request only when none is in flight and none is loaded; otherwise it
            // tries to show, which does nothing while a load is still in flight.
            if(!mIsRewardedVideoLoading && !mRewardedVideoAd.isLoaded()){
                mIsRewardedVideoLoading = true;
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh",true);
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                        .build();
                // The result arrives in onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
                mRewardedVideoAd.loadAd(AD_UNIT_ID,adRequest);
            }else{
                showRewardedVideo();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        // dbRead is only read during onCreate, so closing it here and in the other lifecycle
        // methods does not affect later reads in this class.
        dbRead.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rewarded video is paused with the activity and resumed in onResume.
        Chartboost.onPause(this);
        dbRead.close();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is always set during onCreate, so this cancels the running step of the countdown
        // chain.
        timer.cancel();
        Chartboost.onDestroy(this);
        dbRead.close();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        // A second close of the same database, with any exception printed and ignored.
        try {
            dbRead.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity; the database and rewarded ad are released
        // afterwards.
        super.onBackPressed();
        dbRead.close();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // When the interstitial is not loaded, no reward is paid even if onRewarded set rewarded,
        // and the snackbar closes the screen.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            Snackbar snackbar =
                    Snackbar.make(getWindow().getDecorView().getRootView(),
                            "There was some error while collecting reward for you! Please try again later.", Snackbar.LENGTH_SHORT);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    finish();
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Clearing the flag lets a later loadRewardedVideoAd call send a new request; the failure
        // also counts as one error.
        mIsRewardedVideoLoading = false;
        showAdErrorMessage(false);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A loaded video is shown immediately, with no user action needed.
        mIsRewardedVideoLoading = false;
        showRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // For example an amount of 50 leaves rewarded false, while 100 sets it.
        if(rewardItem.getAmount() >= 100){
            rewarded = true;
        }
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * UnityAds is initialized with this activity as its listener, but none of its callbacks does
     * anything.
     */
    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }

    private void updateErrorCount(boolean noReward) {

        try{
            // Nothing is changed or written while the count is the 5000 default.
            if(errorCount !=5000){

                // The writable database is fetched again on each call.
                dbWrite = sqlHelper.getWritableDatabase();

                ContentValues  contentValues = new ContentValues();
                // noReward true resets to 0; otherwise the count grows by one, for example 5
                // becomes 6.
                if(noReward)
                    errorCount = 0;
                else
                    errorCount++;
                contentValues.put("error_count", errorCount);

                // Only rows whose user_id equals "one" are updated.
                dbWrite.update("bit_tt", contentValues,"user_id = ?",new String[]{"one"});

            }
        }catch (Exception e){
            // If the update throws, errorCount keeps its new value in memory while the stored
            // count stays unchanged.
            System.out.println("DB update error : "+e.toString());
        }

    }
}

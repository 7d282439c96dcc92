// Stand-in for Google's Mobile Ads SDK (AdMob): no ad network is reached. Every load fills and
// every show plays the ad to its end, each reported on the main looper. Its settings are below.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    /** The reward that each rewarded video pays. */
    public static int rewardAmount = 250;
    public static String rewardType = "satoshi";
    /** The error code with which interstitial and rewarded video loads fail; -1: they fill. */
    public static int fullScreenLoadError = -1;

    /**
     * Does nothing here, unlike the real SDK, which initialises itself with the application code.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Each call returns a new instance here, while the real SDK hands back one shared singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
                listener = rewardedVideoAdListener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = fullScreenLoadError < 0;
                        if (listener == null) {
                            return;
                        }
                        if (loaded) {
                            listener.onRewardedVideoAdLoaded();
                        } else {
                            listener.onRewardedVideoAdFailedToLoad(fullScreenLoadError);
                        }
                    }
                });
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            @Override
            public void show() {
                loaded = false;
                // The reward is fixed from rewardAmount and rewardType at show time, whereas the
                // real SDK pays what the ad unit is set to pay.
                final int amount = rewardAmount;
                final String type = rewardType;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        listener.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return type;
                            }

                            @Override
                            public int getAmount() {
                                return amount;
                            }
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }

            @Override
            public void pause(Context context) {
            }

            @Override
            public void resume(Context context) {
            }

            @Override
            public void destroy(Context context) {
            }
        };
    }
}

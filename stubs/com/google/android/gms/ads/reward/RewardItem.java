// Stand-in for Google's Mobile Ads SDK: the reward that a rewarded video pays.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}

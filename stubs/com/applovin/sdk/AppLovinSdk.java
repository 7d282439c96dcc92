// Stand-in for the AppLovin SDK: no ad network is reached, and initialising does nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}

// Stand-in for the AdColony SDK: no ad network is reached, and configuring does nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }
}

// Stand-in for AdMob's mediation adapter: no ad network is reached. The app only names this class in its ad requests.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

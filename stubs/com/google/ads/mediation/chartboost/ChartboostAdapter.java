// Stand-in for Chartboost's AdMob mediation adapter: no ad network is reached. The app only names this class in its ad requests.
package com.google.ads.mediation.chartboost;

public class ChartboostAdapter {
}

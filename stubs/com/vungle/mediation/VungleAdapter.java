// Stand-in for Vungle's AdMob mediation adapter: no ad network is reached. The app only names this class in its ad requests.
package com.vungle.mediation;

public class VungleAdapter {
}

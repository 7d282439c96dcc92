// Stand-in for AdColony's AdMob mediation adapter: no ad network is reached. The app only names this class in its ad requests.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}

// Stand-in for AppLovin's AdMob mediation adapter: no ad network is reached. The app only names this class in its ad requests.
package wellanex.github.io.bittactoe.helpers.applovin;

public class ApplovinAdapter {
}

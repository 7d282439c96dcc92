/*
 * Callback that receives a Boolean play flag together with a hash string.
 */
package wellanex.github.io.bittactoe.helpers.interfaces;

public interface GamePlayCheckResponse {
    void processFinish(Boolean canPlay, String hash);
}

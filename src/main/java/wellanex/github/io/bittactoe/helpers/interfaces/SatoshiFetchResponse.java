/*
 * Callback that AccountStatusAsyncTask calls with true once a wallet address exists.
 */
package wellanex.github.io.bittactoe.helpers.interfaces;

public interface SatoshiFetchResponse {
    void processFinish(Boolean output);
}

/*
 * Single-method callback that receives one Boolean flag when work finishes.
 */
package wellanex.github.io.bittactoe.helpers.interfaces;

public interface JoinUserResponse {
    void processFinish(Boolean joined);
}

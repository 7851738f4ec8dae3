/*
 * Receives the outcome of a request along with the id that names which request finished.
 */
package net.ellazo;

public interface ResponseCallback {

    void onError(String requestId, Exception error);

    void onSuccess(String requestId, String responseStr);

}

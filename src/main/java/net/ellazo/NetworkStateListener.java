/*
 * Told by NetworkUtils of every connectivity change: whether a network is available and its type
 * (1 wifi, 2 to 5 mobile, 10 none).
 */
package net.ellazo;

public interface NetworkStateListener {
    void onStateChanged(boolean available, int type);
}

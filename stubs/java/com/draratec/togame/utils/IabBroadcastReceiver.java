/*
 * Stand-in for the Google Play billing helper's IabBroadcastReceiver (a billing service, not
 * rebuilt): only its listener interface is used.
 */
package com.draratec.togame.utils;

public class IabBroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}

/*
 * Callback that reports a zone choice as a success, or as a failure together with its exception.
 */
package com.draratec.na.callback;

public interface TopGameChooseZoneCallback {
    void onChooseZoneSuccess();

    void onChooseZoneError(Exception e);
}

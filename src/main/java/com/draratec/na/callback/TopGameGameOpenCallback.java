/*
 * Callback that reports a game-open call as a success, or as a failure together with its
 * exception.
 */
package com.draratec.na.callback;

public interface TopGameGameOpenCallback {
    void onGameOpenSuccess();

    void onGameOpenError(Exception e);
}

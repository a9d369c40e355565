/*
 * Listener for leaving the game; the SDK only stores it.
 */
package com.draratec.togame.callback;

public interface TOGameSDKOutGameCallback {
}

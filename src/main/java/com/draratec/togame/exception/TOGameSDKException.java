/*
 * Checked exception for a request the SDK or its server refused, carrying a code and a message.
 */
package com.draratec.togame.exception;

/**
 * SDK错误异常
 */
public class TOGameSDKException extends Exception {
    private int code;

    public TOGameSDKException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

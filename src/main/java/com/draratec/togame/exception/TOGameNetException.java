/*
 * Checked exception for network failures, carrying a message and, optionally, the cause.
 */
package com.draratec.togame.exception;

/**
 * 网络错误异常
 */
public class TOGameNetException extends Exception {
    public TOGameNetException(String message) {
        super(message);
    }
    public TOGameNetException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * A server reply read only for its result code and message.
 */
package com.draratec.na.bean;

public class TopGameBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

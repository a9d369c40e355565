/*
 * The reply to a big-amount feedback; the server sends no fields that the SDK reads.
 */
package com.draratec.togame.bean;

public class TOGameSDKBigAmountBean {
}

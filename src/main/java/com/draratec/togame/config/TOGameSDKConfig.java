/*
 * Shared SDK state: the billing helper of the purchase in progress, which activity results are
 * handed to.
 */
package com.draratec.togame.config;

import com.draratec.togame.utils.IabHelper;

public class TOGameSDKConfig {
    public static IabHelper mHelper;
}

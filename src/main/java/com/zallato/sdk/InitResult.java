package com.zallato.sdk;

/**
 * Handed to the listener's onInitResult once init has built the plugins.
 */
public class InitResult {
}

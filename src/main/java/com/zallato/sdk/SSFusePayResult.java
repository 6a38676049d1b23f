/*
 * Immutable result that carries only the paid item's product id to the game's onPayResult.
 */
package com.zallato.sdk;

/**
 * A verified payment.
 */
public class SSFusePayResult {

    private final String productID;

    public SSFusePayResult(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }
}

/*
 * Stand-in for the billing base library's purchase record (not to be had here). A purchase is
 * valid when it names a product and a type and, if it expires, has not expired yet.
 */
package com.one.test.pay_base.base;

public class PurchaseInfo {

    public String productId;
    public String productType;
    /** 0 for a purchase that does not expire. */
    public long expiryTimeMillis;

    public boolean isValid() {
        return productId != null && !productId.isEmpty()
                && productType != null && !productType.isEmpty()
                && (expiryTimeMillis == 0 || expiryTimeMillis > System.currentTimeMillis());
    }
}

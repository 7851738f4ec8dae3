/*
 * Stand-in for the billing base library's product record (not to be had here): the fields the
 * SDK's pay beans copy in and read.
 */
package com.one.test.pay_base.base;

public class ProductInfo {

    public String productId;
    public String productType;
    public String name;
    public String desc;
    public String amount;
    public String unit;
    public String formattedPrice;
    public String offerToken;
}

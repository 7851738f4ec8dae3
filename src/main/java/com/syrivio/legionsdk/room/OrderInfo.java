/*
 * The stored record of one order: what LegionOrderInfo copies in, and its pay status.
 */
package com.syrivio.legionsdk.room;

public class OrderInfo {

    public String productId;
    public String productType;
    public String name;
    public String desc;
    public String amount;
    public String formattedPrice;
    public String unit;
    public String offerToken;
    public String busOrderId;
    public String uid;
    public String attach;
    public int payStatus;
}

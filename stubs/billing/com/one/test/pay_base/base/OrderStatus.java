/*
 * Stand-in for the billing base library's order states (not to be had here): the state an order
 * reaches once the server has checked its payment.
 */
package com.one.test.pay_base.base;

public enum OrderStatus {
    ServerCheckEnd(3);

    public final int status;

    OrderStatus(int status) {
        this.status = status;
    }
}

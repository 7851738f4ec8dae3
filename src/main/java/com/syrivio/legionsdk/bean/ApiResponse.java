/*
 * The reply envelope of the SDK's server: a status (1 or 200 is success), a message and the data.
 */
package com.syrivio.legionsdk.bean;

public class ApiResponse {

    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}

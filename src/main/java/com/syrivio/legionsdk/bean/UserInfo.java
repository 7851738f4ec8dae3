/*
 * The logged-in user the server answers a login with.
 */
package com.syrivio.legionsdk.bean;

public class UserInfo {

    private String token;
    private String uid;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo(token=" + token + ", uid=" + uid + ")";
    }
}

/*
 * Holds an authorization code string and whether it is for OFFLINE (1) or ONLINE (2) use.
 */
package com.yc.nadalsdk.bean.smart;

public class SmartAuthorizationCode {
    public static final int  OFFLINE                        = 1;
    public static final int  ONLINE                         = 2;

    /**
     * A new instance has type 0, matching neither constant, until setType is called.
     */
    private int type;
    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public int getType() {
        return type;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Mutable handshake request with an int version, an int app_verify value and a token string. The
 * underscore in the field carries into the accessor names getApp_verify and setApp_verify.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestHandshakeInfo {
    private int version;
    private int app_verify;
    private String token;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getApp_verify() {
        return app_verify;
    }

    public void setApp_verify(int app_verify) {
        this.app_verify = app_verify;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

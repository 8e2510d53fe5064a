package com.jieli.jl_bt_ota.model.base;

/** Stand-in for JieLi's OTA SDK (main scope): why an upgrade failed. */
public class BaseError {
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

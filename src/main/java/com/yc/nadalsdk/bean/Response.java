package com.yc.nadalsdk.bean;

/**
 * 请求结果：code 100000 成功，408 超时，410 参数错误，701 不支持
 */
public class Response<T> {
    /**
     * isSuccess compares code with this value alone, so any other code makes it return false, for
     * example 408.
     */
    public static final int SUCCESS = 100000;
    private int code;
    private T data;

    /**
     * Leaves data null, so getData returns null for results built this way.
     */
    public Response(int code) {
        this.code = code;
    }

    public Response(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    /**
     * Looks only at code. A success response can still carry null data if it was built with the
     * one-argument constructor.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }
}

package com.melrirex.base.bean;

/**
 * The envelope of every server reply: errCode "0" means success and data holds the result.
 */
public class BaseResponseBean<T> {
    private String errCode;
    private String errMsg;
    private T data;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }
}

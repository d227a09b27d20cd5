package com.tencent.lbssearch.httpresponse;

/** Part of the Tencent search stand-in (see TencentSearch): the base of every answer. */
public class BaseObject {
    public int status;
    public String message;
}

package com.tencent.lbssearch.httpresponse;

/** Part of the Tencent search stand-in (see TencentSearch): the answer, on the main thread. */
public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}

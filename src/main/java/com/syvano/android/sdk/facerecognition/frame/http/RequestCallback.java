package com.syvano.android.sdk.facerecognition.frame.http;

/**
 * 请求回调. RequestTask first calls onPreRequest on a worker thread: a value there is used
 * instead of a network call, null sends the request through request(...), an AppException fails.
 */
public interface RequestCallback<T> {

    Object onPreRequest();

    T onPostRequest(Object data);

    void request(com.squareup.okhttp.Request request, RequestCallback<T> callback);

    void onSuccess(T data);

    void onFailure(AppException e);
}

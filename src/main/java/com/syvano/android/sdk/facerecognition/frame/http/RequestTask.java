/*
 * Runs the callback's pre-request step on a background thread, then on the main thread decides
 * from its result what happens next.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import android.os.AsyncTask;

/**
 * 请求异步任务
 *
 */
public class RequestTask extends AsyncTask<Void, Void, Object> {
    private RequestCallback callback;
    private com.squareup.okhttp.Request request;

    public RequestTask(com.squareup.okhttp.Request request, RequestCallback callback) {
        this.callback = callback;
        this.request = request;
    }

    protected Object preRequest(Void... params) {
        return callback.onPreRequest();
    }

    @Override
    protected Object doInBackground(Void... params) {
        return preRequest(params);
    }

    @Override
    protected void onPostExecute(Object e) {
        super.onPostExecute(e);
        // An AppException means failure. Null means the pre-step produced nothing, so the callback
        // is asked to perform the request. Any other object is post-processed and delivered as
        // success.
        if (e instanceof AppException) {
            callback.onFailure((AppException) e);
        } else {
            if (e == null) {
                callback.request(request, callback);
            } else {
                callback.onSuccess(callback.onPostRequest(e));
            }
        }
    }
}

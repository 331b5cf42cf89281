/*
 * parse stores the executor and starts a RequestTask on it. As RequestCallback describes, the task
 * calls onPreRequest and then request(...), which runs the network call on the same executor. The
 * reply text goes through onPostRequest to bindData on that worker thread, and the result or
 * failure is posted to the main looper. parse must run before request, because parse is the only
 * place that sets executor.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Sends a request on the shared executor and turns the reply text into T with bindData. onSuccess
 * and onFailure run on the main thread.
 */
public abstract class ResponseBinder<T> implements RequestCallback<T> {

    private ExecutorService executor;
    /**
     * The handler is bound to the main looper when the object is built, so callbacks land on the
     * main thread no matter which thread created the binder.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Turns the reply text into the result.
     */
    protected abstract T bindData(String data);

    public void parse(com.squareup.okhttp.Request request, ResponseBinder binder, ExecutorService executor) {
        this.executor = executor;
        new RequestTask(request, binder).executeOnExecutor(executor);
    }

    @Override
    public Object onPreRequest() {
        // Null means there is no ready value, so RequestTask goes on to the network call.
        return null;
    }

    @Override
    public T onPostRequest(Object data) {
        // String.valueOf turns a null reply into the text "null" instead of passing null to
        // bindData.
        return bindData(String.valueOf(data));
    }

    @Override
    public void request(final com.squareup.okhttp.Request request, final RequestCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
                    // isSuccessful accepts only 2xx codes. For any other code the body is closed
                    // to release the connection, and the failure carries the status code and
                    // message.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        postFailure(callback, new AppException(response.code(), response.message()));
                        return;
                    }
                    // Parsing runs here on the worker thread, so only the finished result is
                    // posted to the main thread.
                    final T data = callback.onPostRequest(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (IOException e) {
                    // A network error has no HTTP status, so getCode() on this exception stays 0.
                    postFailure(callback, new AppException(e));
                }
            }
        });
    }

    private void postFailure(final RequestCallback<T> callback, final AppException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}

/*
 * Performs one HTTP request on a pool thread and relays the outcome to an HttpCallback on the
 * Looper thread that created the task. The constructor binds a Handler to that Looper. execute
 * sends MSG_START, runs the request, sends MSG_SUCCESS with the body or MSG_ERROR with an
 * exception, then sends MSG_FINISH. dispatchMessage turns each message into the matching callback
 * method in that order. The error-only constructor posts MSG_ERROR at once and sends nothing else.
 */
package com.rennemex.dspsdk.http;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 描述:异步请求任务，在创建线程的Looper上回调结果
 * 
 */
@SuppressWarnings("all")
public final class RequestTask implements Callable {
	private final int MSG_START = 0;
	private final int MSG_SUCCESS = 1;
	private final int MSG_ERROR = 2;
	private final int MSG_FINISH = 3;

	private Handler handler;
	private HttpCallback callback;
	private HttpUriRequest request;
	private AbstractHttpClient client;
	private RequestConfig config;

	public RequestTask(Throwable throwable, HttpCallback callback) {
		this.callback = callback;

		if (Looper.myLooper() != null) {

			this.handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					RequestTask.this.dispatchMessage(msg);
				}
			};
		}

		// Only the error constructor passes a non-null throwable; the request constructor calls
		// this(null, callback), so nothing is posted at construction.
		if (throwable != null) {
			this.handler.sendMessage(this.handler.obtainMessage(MSG_ERROR,
					throwable));
		}
	}

	public RequestTask(AbstractHttpClient client, HttpUriRequest request,
			HttpCallback callback, RequestConfig config) {
		this(null, callback);
		this.client = client;
		this.request = request;
		this.config = config;
	}

	private void handleResponse(HttpResponse response) throws IOException {
		
		Handler handler;
		Message message;
		String data = "";
		
		// Only status 200 counts as success; a null response or any other status, such as 404 or
		// 500, becomes a NetworkErrorException.
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			
			// The entity is buffered in memory, then read as text in the response encoding; if the
			// mode is not 7937, 7938 or 7939, the success data stays an empty string.
			final BufferedHttpEntity entityCopy = new BufferedHttpEntity(response.getEntity());
			final int mode = config.getMode();
			
			if (7939 == config.getMode() || 7937 == config.getMode() || 7938 == config.getMode()) {
				data = EntityUtils.toString(entityCopy, config.getResponseEncoding());
			}
			
			handler = this.handler;
			message = this.handler.obtainMessage(MSG_SUCCESS, data);
			
		} else {
			
			handler = this.handler;
			message = this.handler.obtainMessage(MSG_ERROR, new NetworkErrorException("网络异常，请尝试更换其他网络后重试"));
		}
		
		handler.sendMessage(message);
	}
	
	private Error networkError() {
		return new Error("网络异常，请尝试更换其他网络后重试");
	}
	

	@Override
	public Object call() {
	
		return execute();
	}
	
	/**
	 * Does nothing without a callback, and always returns "ok", which is what the Future in
	 * HttpRequester holds.
	 */
	public String execute() {
		
		if (callback != null) {
			
			this.handler.sendEmptyMessage(MSG_START);
			
			HttpResponse response = null;
			try {
				
				response = client.execute(request);
				handleResponse(response);
				
			} catch (IOException e) {
				e.printStackTrace();
				// IO failures such as timeouts are reported as an Error with the network message;
				// MSG_FINISH still follows.
				this.handler.sendMessage(this.handler.obtainMessage(MSG_ERROR,networkError()));
			}
			
			this.handler.sendEmptyMessage(MSG_FINISH);
		}
		return "ok";
	}

	/**
	 * Runs on the Looper thread, one message at a time, in the order execute sent them.
	 */
	public void dispatchMessage(Message msg) {
		
		switch (msg.what) {
		case MSG_START:
			callback.onStart();
			break;
		case MSG_SUCCESS:
			callback.onSuccess((String) msg.obj);
			break;
		case MSG_ERROR:
			final Throwable error = (Throwable) msg.obj;
			callback.onError(error, error.getMessage());
			break;
		case MSG_FINISH:
			callback.onFinish();
			break;
		default:
			break;
		}
	}

}

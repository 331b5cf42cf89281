package com.rennemex.dspsdk.http;

/**
 * 回调接口,支持onStart、onError、onSuccess、onFinish方法<br/>
 */
@SuppressWarnings("all")
public abstract class HttpCallback {

    /**
	 * 异步请求前的回调方法（可选）
	 */
    protected void onStart() {
    }

    /**
	 * 请求成功的回调方法<br/>
	 *
	 * @param data
	 *            请求返回数据
	 */
    protected abstract void onSuccess(String data);

    /**
	 * 请求异常处理方法<br/>
	 *
	 * @param e
	 *            Throwable
	 * @param msg
	 *            异常信息
	 */
    protected abstract void onError(Throwable e, String msg);

    /**
	 * 异步请求后的回调方法（可选）
	 */
    protected void onFinish() {
    }
}

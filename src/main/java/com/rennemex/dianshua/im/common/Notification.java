/*
 * Shows short or long toasts from any thread by posting them to a Handler bound to the main
 * looper.
 */
package com.rennemex.dianshua.im.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Notification {

	static Context mContext;

	/**
	 * Bound to the main looper, so every toast is built and shown on the UI thread even when these
	 * static methods are called from a background thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Toast消息  没有样式
	 * @param context
	 * @param msg
	 */
	public static void showToastMsg(final Context context, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The short toast appears only when the static mContext is non-null, but the toast
				// itself is built with the context that was passed in.
				if (mContext != null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Toast消息  长提示 
	 * @param context
	 * @param msg
	 */
	public static void showToastMsgLong(final Context context, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}

/*
 * Static helpers for the app context, the main-thread handler and toasts. All of them read from
 * FacePPApplication, so FacePPApplication must be set up before any of them is called.
 * runInMainThread is the common path: the toast helpers go through it, so they can be called from
 * any thread.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.syvano.android.sdk.facerecognition.fppactivity.FacePPApplication;

/**
 * 功能：界面工具，依赖 FacePPApplication.init 记录的应用与主线程
 */
public class UIUtils {

    public static Context getContext() {
        return FacePPApplication.getInstance();
    }

    public static Handler getHandler() {
        return FacePPApplication.getMainThreadHandler();
    }

    /**
     * Compares the calling thread's kernel thread id with the id that FacePPApplication recorded
     * for the main thread.
     */
    public static boolean isRunInMainThread() {
        return android.os.Process.myTid() == FacePPApplication.getMainThreadId();
    }

    /**
     * 在主线程执行：已在主线程时直接执行，否则投递到主线程
     */
    public static void runInMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline and synchronously. From any other thread it
        // runs later, after this method has returned.
        if (isRunInMainThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        // Returns the Handler's own result, which is false when the runnable could not be queued.
        return getHandler().postDelayed(runnable, delayMillis);
    }

    public static void showToastShort(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private static void showToast(final String text, final int duration) {
        // Toast.makeText needs the main thread, so the toast is always built through
        // runInMainThread.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, duration).show();
            }
        });
    }
}

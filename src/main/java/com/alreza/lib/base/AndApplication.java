/*
 * Application base that, only in the process whose name equals the package name, stores itself as
 * the instance returned by app() and creates the AndHttpUtil singleton and an HttpUtil. It keeps a
 * static stack of live activities, which AndActivity adds to in onCreate and removes from in
 * onDestroy. Its image and toast helpers pass straight through to AndHttpUtil and Toast.
 */
package com.alreza.lib.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alreza.lib.network.AndHttpUtil;
import com.alreza.lib.utils.HttpUtil;

import java.util.List;
import java.util.Stack;

public abstract class AndApplication extends MultiDexApplication {

    public static AndApplication _app;
    private static Stack<Activity> _activities;

    public HttpUtil httpUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        String procName = getProcessName(this);
        // In any other process of the app, _app and httpUtil stay null.
        if (procName != null && getPackageName().equals(procName)) {
            _app = this;
            AndHttpUtil.getInstance(this);
            httpUtil = new HttpUtil(this);
        }
    }

    /**
     * Finds the calling process's name by matching its pid in the running process list. Returns
     * null when that list is null or has no match, and onCreate treats null as not the main
     * process.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        int pid = Process.myPid();
        for (RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static AndApplication app() {
        return _app;
    }

    public void addActivity(Activity activity) {
        // The stack is created on the first add.
        if (_activities == null) {
            _activities = new Stack<Activity>();
        }
        _activities.add(activity);
    }

    public void finishActivty(Activity activity) {
        // A null activity is ignored. finish is called only when the activity is not already
        // finishing, so a call from onDestroy does not finish it again.
        if (activity != null) {
            if (_activities != null)
                _activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void imageBegin(String url, ImageView imageView) {
        // Same as image(url, imageView), but it also calls begin() on the request that the call
        // returns.
        AndHttpUtil.getInstance(this).image(url, imageView).getRequest().begin();
    }

    public void image(String url, ImageView imageView) {
        AndHttpUtil.getInstance(this).image(url, imageView);
    }

    public void image(String url, View v, int viewId) {
        AndHttpUtil.getInstance(this).image(url, (ImageView)v.findViewById(viewId));
    }

    public void image(String url, ImageView imageView, int placeHolder) {
        AndHttpUtil.getInstance(this).image(url, imageView, placeHolder);
    }

    public void showToast(String str) {
        // Unlike AndActivity.showToast, this passes null or empty text to Toast unchecked.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}

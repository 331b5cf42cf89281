/*
 * Queues an APK download through the system DownloadManager, allowed over Wi-Fi only, and saves it
 * to external storage with the version in the file name. The returned download id is stored in the
 * default SharedPreferences under DOWNLOAD_APK_ID_PREFS so later code can match the finished
 * download. The passed context must be a BaseActivity, because messages are shown through a cast
 * to it.
 */
package com.rennemex.dianshua.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rennemex.dianshua.base.BaseActivity;

import java.io.File;

public class UpdateAppUtils {
    private static final String TAG = "DEBUG-WCL: " + UpdateAppUtils.class.getSimpleName();

    public static final String DOWNLOAD_APK_ID_PREFS = "downloadId";

    public static void downloadApk(Context context, String verson,
                                      String downloadUrl) {

        // On older platforms the method returns silently, with no toast.
        if (!isDownloadManagerAvailable()) {
            return;
        }


        if (downloadUrl == null || downloadUrl.isEmpty()) {
            ((BaseActivity) context).showToast("下载链接为空");
            return;
        }

        String appUrl = downloadUrl.trim();
        if (!appUrl.startsWith("http")) {
            appUrl = "http://" + appUrl;
        }
        Log.e(TAG, "appUrl: " + appUrl);
        DownloadManager.Request request;
        try {
             // The Request constructor rejects URIs that are not http or https, and that is
             // reported as an invalid link.
             request = new DownloadManager.Request(
                Uri.parse(appUrl));//用于下载的链接
        } catch (Exception e) {
            e.printStackTrace();
            ((BaseActivity) context).showToast("下载链接无效");
            return;
        }
        //设置指定网络才可下载。这里是Wi-Fi
        request.setTitle("点刷");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //设置为可被媒体扫描器找到
        //设置为可见和可管理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // No separator precedes the version, so version "1.2" gives
        // ".../rennemex/CircleBusiness1.2.APK".
        String destFolder = Environment.getExternalStorageDirectory()
                + "/rennemex/CircleBusiness"
                + verson +
                ".APK";
        request.setDestinationUri(Uri.fromFile(new File(
                destFolder)));
        Context appContext = context.getApplicationContext();
        final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = dm.enqueue(request);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Each call overwrites the previously stored id, so only the latest download is tracked.
        preferences.edit().putLong(DOWNLOAD_APK_ID_PREFS, downloadId).apply();
        ((BaseActivity) context).showToast("正在下载...");
    }

    /**
     * 需要 DownloadManager API level 9
     */
    private static boolean isDownloadManagerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}

/*
 * Holds process-wide SDK state in static fields and sets it up through init, which must run before
 * anything reads those fields. init records the Application, the environment code and the user
 * agent, and starts the xUtils framework. It then captures the calling thread as the main thread,
 * along with a Handler bound to that thread's looper. Finally it loads the bundled PEM certificate
 * into the shared HttpClientManager for HTTPS and opens the LitePal database. Until init runs,
 * getInstance, getMainThread and getMainThreadHandler return null and getMainThreadId returns -1.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.frame.http.HttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.litepal.tablemanager.Connector;
import org.xutils.x;

public class FacePPApplication {

    public static boolean isDebug;
    private static Application instance;
    /**
     * -1 means init has not run yet; afterwards this holds the Linux thread id of the thread that
     * called init.
     */
    private static int mMainThreadId = -1;
    public static String mUserAgent = "";
    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static SQLiteDatabase litePalDB;
    public static int whichEnvironment = 100;
    public static List<Activity> unDestroyActivityList = new ArrayList<>();


    public static Application getInstance() {
        return instance;
    }


    /**
     * Opens the LitePal database only when it is first needed, and after that returns the same
     * cached handle. The synchronized re-check stops two threads that both saw null from both
     * assigning it, and later calls skip the lock.
     */
    public static SQLiteDatabase getLitePalDB() {
        if (litePalDB == null) {
            synchronized (FacePPApplication.class) {
                if (litePalDB == null) {
                    // get a database:
                    litePalDB = Connector.getDatabase();
                }
            }
        }
        return litePalDB;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }


    /**
     * Call this on the main thread. The thread id, Thread and Handler captured here belong to
     * whatever thread runs init. The no-argument Handler binds to that thread's Looper and throws
     * if the thread has none.
     */
    public static void init(final Application application, final Activity activity, int whichEnvironment, String userAgent) {
        Log.i("zzSdkVersion:", Constants.ZZ_SDK_VERSION);
        FacePPApplication.whichEnvironment = whichEnvironment;
        FacePPApplication.mUserAgent = userAgent;
        x.Ext.init(application);
        x.Ext.setDebug(false);
        instance = application;
        // 获取主线程id
        mMainThreadId = android.os.Process.myTid();
        // 获取主线程
        mMainThread = Thread.currentThread();
        mMainThreadHandler = new Handler();

        // The okio Buffer turns the PEM text into an InputStream, which is the form initSsl takes.
        // writeUtf8 appends the string and inputStream reads it back.
        Buffer buffer = new Buffer();
        String caBobCertMD5;
        // 服务器证书，用于 HTTPS 校验
        caBobCertMD5 = "-----BEGIN CERTIFICATE-----\n" +
                "MIIEszCCA5ugAwIBAgIDBUd2MA0GCSqGSIb3DQEBCwUAMEcxCzAJBgNVBAYTAlVTMRYwFAYDVQQK\n" +
                "Ew1HZW9UcnVzdCBJbmMuMSAwHgYDVQQDExdSYXBpZFNTTCBTSEEyNTYgQ0EgLSBHMzAeFw0xNTA2\n" +
                "MjQwNTI5MDFaFw0xNjA2MjUxMDAxNDlaMIGUMRMwEQYDVQQLEwpHVDc0Nzg5MzA4MTEwLwYDVQQL\n" +
                "EyhTZWUgd3d3LnJhcGlkc3NsLmNvbS9yZXNvdXJjZXMvY3BzIChjKTE1MS8wLQYDVQQLEyZEb21h\n" +
                "aW4gQ29udHJvbCBWYWxpZGF0ZWQgLSBSYXBpZFNTTChSKTEZMBcGA1UEAwwQKi53ZXNoYXJlLmNv\n" +
                "bS5jbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKDHnXk55ZlHYeTBWZrSWmtWtiM4\n" +
                "w2B8MGTGBfbovPr3FtBQ9TdsH6QgDdIeCDXItw4N9qSZG/i0dbGHzs9C5HfZQJoXTaP8BoLOYhj0\n" +
                "eHPiupTS/y1prJYQl1zOV5EgNJBWzpNyFRbQjyPxVml4ZJbfrTQOfEAQpsok/4SUBWWHCEwNaz8X\n" +
                "zg0pdqOCoOWqK6P3M6pqdirnBsaNrSci1aUg5uVAtO83VNh0dSHVMDswwt4GLM7ZmCF4S++fv+n8\n" +
                "9a9h+aS0QwsIHmH1BCo0355KXNcyqDeQbvZFqcNGluMu6vKHSpsfFnXisl4zzj/kikyz9kzcJepI\n" +
                "N/vArt1BzC0CAwEAAaOCAVgwggFUMB8GA1UdIwQYMBaAFMOc8/zTRgg0u85Gf6B8W/PiCMtZMFcG\n" +
                "CCsGAQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0cDovL2d2LnN5bWNkLmNvbTAmBggrBgEFBQcw\n" +
                "AoYaaHR0cDovL2d2LnN5bWNiLmNvbS9ndi5jcnQwDgYDVR0PAQH/BAQDAgWgMB0GA1UdJQQWMBQG\n" +
                "CCsGAQUFBwMBBggrBgEFBQcDAjArBgNVHREEJDAighAqLndlc2hhcmUuY29tLmNugg53ZXNoYXJl\n" +
                "LmNvbS5jbjArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vZ3Yuc3ltY2IuY29tL2d2LmNybDAMBgNV\n" +
                "HRMBAf8EAjAAMEEGA1UdIAQ6MDgwNgYGZ4EMAQIBMCwwKgYIKwYBBQUHAgEWHmh0dHBzOi8vd3d3\n" +
                "LnJhcGlkc3NsLmNvbS9sZWdhbDANBgkqhkiG9w0BAQsFAAOCAQEAdMXvyh7bZCObyYwpdWjrpC8m\n" +
                "n5KkMx3kfl5J0ivmXwQpDrLie4LmG/2E7wkEflAjmqYbZcAMElwZeXzilvf9J2/u22xw8buH73OT\n" +
                "CNDVBalw6Fp75V1MmcD48Pxg91IxhFnrhXVogMiKTHkXp23y+9blXrLdR1XqcH20S0aPX5N2k8t9\n" +
                "sEqhPH6SaMNMLTpG/sBjJJ9SjDumF2srMXGQW5eN6rEWkIEzXOegpz3m1wzmqT5i0135UzK6ELu0\n" +
                "ykKfIaT1H9zgPYaeUGFb5xuILQlYrHqdP7g8jQA9HezeenA1S4rg3nT5t8v7FwnaplYsj304wssj\n" +
                "PzR1Ys+zjSRKUA==\n" +
                "-----END CERTIFICATE-----";
        // Sets up the shared HTTP client's SSL with this certificate, so it has to happen before
        // any HTTPS request goes through HttpClientManager.
        HttpClientManager.getInstance().initSsl(buffer
                .writeUtf8(caBobCertMD5)
                .inputStream());
        // Opens the LitePal database during init so it exists before first use. The handle is not
        // kept here; getLitePalDB fetches and caches it on demand.
        Connector.getDatabase();
    }
}

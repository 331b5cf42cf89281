/* Stand-in for the lansatec liveness SDK's configuration builder (not served). The configuration
 * is kept statically, as the SDK's static fields are, so that LiveStartActivity finds it whether
 * it is started through startActivityForResult here or by an intent of the caller's. */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lansatec.libproject.callback.FrontLiveCallback;

import java.util.ArrayList;

public class Bulider {

    public static String licence;
    /** Where the caller stored the faces of the last detection. */
    public static String publicFilePath;
    /** Best face of the last detection (JPEG), set by LiveStartActivity. */
    public static byte[] bestFaceData;

    static FrontLiveCallback frontLiveCallback;
    static boolean frontHack;
    static boolean serverLive;
    static boolean resultPage;
    static ArrayList<Integer> lives = new ArrayList<Integer>();
    static int liveCount;
    static boolean randomOrder;
    static boolean singleFrame;
    static int liveLevel;
    static int liveTime;
    /** 5 passed, 6 failed, as the caller reported through setFaceResult; 0 before. */
    static int faceResult;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        frontLiveCallback = callback;
        return this;
    }

    public Bulider isFrontHack(boolean hack) {
        frontHack = hack;
        return this;
    }

    public Bulider isServerLive(boolean server) {
        serverLive = server;
        return this;
    }

    public Bulider isResultPage(boolean page) {
        resultPage = page;
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        publicFilePath = path;
        return this;
    }

    public Bulider setLives(ArrayList<Integer> actions, int count, boolean random, boolean single, int level) {
        lives = new ArrayList<Integer>(actions);
        liveCount = count;
        randomOrder = random;
        singleFrame = single;
        liveLevel = level;
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        liveTime = seconds;
        return this;
    }

    /** The caller's verdict on the faces it received: 5 passed, 6 failed. */
    public void setFaceResult(Context context, int result, double score, String message, String extra) {
        faceResult = result;
    }

    public void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}

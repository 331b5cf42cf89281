/*
 * Runs a face liveness check through a configured Bulider and LiveStartActivity, saves the
 * captured face images to internal storage, and reports the best face as a Base64 string with a
 * digest signature. The public static fields are read each time start builds its Bulider, so they
 * must be set before start is called. The FrontLiveCallback given to the builder sets the face
 * result and, on a pass, hands the frames to getFaceInfo. getFaceInfo writes them under a new
 * directory and records that directory in publicFilePath and Bulider.publicFilePath. getResult
 * later reads the outcome from the reply intent and the image from Bulider.bestFaceData.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.callback.FrontLiveCallback;
import com.sensetime.utils.OcrUtils;
import com.sensetime.utils.Base64Utils;
import com.dramevex.pipe.utils.CryptoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测工具类
 */
public class LivenssUtil extends OcrUtils {

    // 超时时间
    public static int liveTime = 8;
    // 循环验证次数
    public static int liveCount = 3;
    // 验证等级
    public static int liveLevel = 2;
    // 文件存储路径
    public static String publicFilePath;
    /**
     * Names each storage directory by time down to the second, as twelve digits, so two saves
     * within the same second map to the same directory.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    /**
     * 活体检测（单帧）
     * @param context
     */
    public static void start(Context context, int requestCode) {

        // The action codes are handed to setLives in this order, together with liveCount and
        // liveLevel.
        ArrayList<Integer> lists = new ArrayList<Integer>();
        //活体动作
        lists.add(1005);
        lists.add(1000);
        lists.add(1001);
        lists.add(1004);

        // Declared final so the anonymous callback below can call setFaceResult on this same
        // builder.
        final Bulider bulider = new Bulider();

        // setPublicFilePath receives the static publicFilePath as it stands at this moment. It is
        // null until a first passing check has run getFaceInfo, and holds the previous run's
        // directory afterwards.
        bulider.setLicence("MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=")
                .setFrontLiveFace(new FrontLiveCallback() {//需要获取最优帧时+ 单帧活体检测
                    //活体检测回调
                    @Override
                    public void onFrontLivessFinished(byte[] bestFace, String bestFaceInfo, byte[] nextFace, String nextFaceInfo, byte[] cliped_bestface, boolean result) {
                        //1. 最优人脸
                        //2. 最优人脸活体信息
                        //3. 检测过程中连续动作的人脸
                        //4. 检测过程中连续动作的人脸活体信息
                        //5. 裁剪的最优人脸
                        //6. 活体检测是否通过
                        if (null != bestFace && null != bestFaceInfo && !TextUtils.isEmpty(bestFaceInfo)   //最优人脸不为null
                                && null != nextFace && null != nextFaceInfo && !TextUtils.isEmpty(nextFaceInfo)     //连续动作人脸不为null
                            ) {
                            // Reached only when both frames are non-null and both info strings are
                            // non-empty. A pass sets face result 5 before the frames are saved. A
                            // failed check, or any missing frame or info, sets 6 and saves
                            // nothing.
                            if (result) { //活体检测通过
                                //设置成功
                                bulider.setFaceResult(context, 5, 0.0, "", "");

                                //文件存储bulider
                                getFaceInfo(context, bestFace, bestFaceInfo, nextFace, nextFaceInfo, cliped_bestface);

                            } else {
                                //设置失败
                                bulider.setFaceResult(context, 6, 0.0, "", "");

                            }
                        } else {
                            //设置失败
                            bulider.setFaceResult(context, 6, 0.0, "", "");

                        }
                    }
                })
                .isFrontHack(true)// true 攻击级别  false 活体级别
                .isServerLive(false)
                .isResultPage(true) //是否显示自定义回调页
                .setPublicFilePath(publicFilePath)
                .setLives(lists, liveCount, true, false, liveLevel)  //设置活体动作
                .setLiveTime(liveTime);

        // The context must be an Activity because it is cast here; the builder launches
        // LiveStartActivity under requestCode.
        bulider.startActivityForResult((Activity) context, LiveStartActivity.class, requestCode);
    }

    /**
     * 活体检测（单帧）
     * @param context
     * @return
     */
    public static Intent start(Context context) {

        // Builds the same action list and builder as the launching overload.
        ArrayList<Integer> lists = new ArrayList<Integer>();
        //活体动作
        lists.add(1005);
        lists.add(1000);
        lists.add(1001);
        lists.add(1004);

        final Bulider bulider = new Bulider();

        bulider.setLicence("MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=")
                .setFrontLiveFace(new FrontLiveCallback() {//需要获取最优帧时+ 单帧活体检测
                    //活体检测回调
                    @Override
                    public void onFrontLivessFinished(byte[] bestFace, String bestFaceInfo, byte[] nextFace, String nextFaceInfo, byte[] cliped_bestface, boolean result) {
                        //1. 最优人脸
                        //2. 最优人脸活体信息
                        //3. 检测过程中连续动作的人脸
                        //4. 检测过程中连续动作的人脸活体信息
                        //5. 裁剪的最优人脸
                        //6. 活体检测是否通过
                        if (null != bestFace && null != bestFaceInfo && !TextUtils.isEmpty(bestFaceInfo)   //最优人脸不为null
                                && null != nextFace && null != nextFaceInfo && !TextUtils.isEmpty(nextFaceInfo)     //连续动作人脸不为null
                            ) {
                            if (result) { //活体检测通过
                                //设置成功
                                bulider.setFaceResult(context, 5, 0.0, "", "");

                                //文件存储bulider
                                getFaceInfo(context, bestFace, bestFaceInfo, nextFace, nextFaceInfo, cliped_bestface);

                            } else {
                                //设置失败
                                bulider.setFaceResult(context, 6, 0.0, "", "");

                            }
                        } else {
                            //设置失败
                            bulider.setFaceResult(context, 6, 0.0, "", "");

                        }
                    }
                })
                .isFrontHack(true)// true 攻击级别  false 活体级别
                .isServerLive(false)
                .isResultPage(true) //是否显示自定义回调页
                .setPublicFilePath(publicFilePath)
                .setLives(lists, liveCount, true, false, liveLevel)  //设置活体动作
                .setLiveTime(liveTime);

        // No activity is started here: the caller gets a plain intent for LiveStartActivity
        // carrying no extras and must launch it itself.
        return new Intent(context, LiveStartActivity.class);
    }

    /**
     * 文件存储bulider
     *
     * @param context
     * @param bestFace
     * @param bestFaceInfo
     * @param nextFace
     * @param nextFaceInfo
     */
    private static void getFaceInfo(Context context, byte[] bestFace, String bestFaceInfo, byte[] nextFace, String nextFaceInfo, byte[] cliped_bestface) {

        // 创建存储路径
        publicFilePath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append(File.separator)
                .append("lansatec").append(File.separator).append(sdf.format(new Date())).append("_live").toString();
        // The directory is filesDir/lansatec/<time>_live. Storing it in both static fields makes
        // the next start pass it to setPublicFilePath and exposes it to code that reads
        // Bulider.publicFilePath.
        FileUtil.mkDir(publicFilePath);
        Bulider.publicFilePath = publicFilePath;//传递存在储路径给外面

        // Collects the paths of images that exist on disk after writing, for the media scan below;
        // info text files are not added.
        ArrayList<String> strings = new ArrayList<String>();
        // Each image is written only when it has bytes, and its info text only alongside it. An
        // empty bestFace therefore also skips bestfaceInfo.txt, even when that info is present.
        if (null != bestFace && bestFace.length > 0) {

            // 存储最优人脸
            FileUtil.writeByteArrayToFile(bestFace, publicFilePath + File.separator + "bestface.jpg");
            File fil = new File(publicFilePath + File.separator + "bestface.jpg");
            if (fil.exists()) {
                strings.add(publicFilePath + File.separator + "bestface.jpg");
            }

            // getBytes uses the platform default charset, which on Android is UTF-8.
            if (null != bestFaceInfo && !TextUtils.isEmpty(bestFaceInfo)) {

                //存储最优人脸信息
                FileUtil.writeByteArrayToFile(bestFaceInfo.getBytes(), publicFilePath + File.separator + "bestfaceInfo.txt");
            }
        }

        // Same rule for the consecutive-action frame: nextfaceInfo.txt is written only when
        // nextFace has bytes.
        if (null != nextFace && nextFace.length > 0) {

            // 存储连续人脸
            FileUtil.writeByteArrayToFile(nextFace, publicFilePath + File.separator + "nextface.jpg");
            File fil = new File(publicFilePath + File.separator + "nextface.jpg");
            if (fil.exists()) {
                strings.add(publicFilePath + File.separator + "nextface.jpg");
            }

            if (null != nextFaceInfo && !TextUtils.isEmpty(nextFaceInfo)) {

                //存储连续人脸信息
                FileUtil.writeByteArrayToFile(nextFaceInfo.getBytes(), publicFilePath + File.separator + "nextfaceInfo.txt");
            }
        }

        // The cropped face has no info text, so only its image is written.
        if (null != cliped_bestface && cliped_bestface.length > 0) {

            // 存储裁剪的人脸
            FileUtil.writeByteArrayToFile(cliped_bestface, publicFilePath + File.separator + "clipedbestface.jpg");

            File fil = new File(publicFilePath + File.separator + "clipedbestface.jpg");
            if (fil.exists()) {
                strings.add(publicFilePath + File.separator + "clipedbestface.jpg");
            }
        }

        // An empty list skips scanFile, but the directory broadcast below is still sent.
        if(!strings.isEmpty()){
            //获取文件绝对路径
            String[] strs = new String[strings.size()];
            for (int i = 0; i < strings.size(); i++) {
                File fil = new File(strings.get(i));
                strs[i] = fil.getAbsolutePath();
            }

            // Passes null MIME types and no completion callback, so the scan runs in the
            // background and nothing here waits for it.
            MediaScannerConnection.scanFile(context, strs, null, null);

        }

        //通知文件刷新
        Uri scannerUri = Uri.fromFile(new File(publicFilePath));
        // Asks the media scanner to scan the directory itself as well, whether or not any file was
        // written.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scannerUri);
        context.sendBroadcast(scannerIntent);

    }


    /**
     * 获取活体检测结果
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {

        // A reply counts as a pass only if it carries the fail extra set to false; null data or a
        // missing extra defaults to failure.
        boolean fail = data == null || data.getBooleanExtra("fail", true);

        if (!fail) {
            JSONArray jsonArray = new JSONArray();

            JSONObject result = new JSONObject();


            try {
                // The image comes from the static Bulider.bestFaceData, not from the reply intent
                // or the saved files.
                result.put("image", Base64Utils.encode(Bulider.bestFaceData));

                //防伪签名
                String encodeDigest = CryptoUtils.getInstance().EncodeDigest(Bulider.bestFaceData);

                // Unlike the identity card flow, this digest is taken directly over the raw bytes,
                // not over Base64 text decoded back.
                result.put("imageSign", encodeDigest);

            } catch (JSONException e) {

                e.printStackTrace();

                return backFailure("活体检测已失败");

            } catch (Exception e) {

                // Any other exception, for example while encoding or signing the face data, gives
                // the same failure message.
                e.printStackTrace();

                return backFailure("活体检测已失败");

            }

            jsonArray.put(result);

            // Success wraps the single result object in a JSON array, whereas the bank card and
            // identity card results pass a single object.
            return backSucceed(jsonArray);

        } else {

            return backFailure("活体检测已失败");
        }
    }

}

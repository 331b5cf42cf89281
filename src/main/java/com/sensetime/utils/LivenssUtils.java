/*
 * Launches MotionLivenessActivity with fixed difficulty, voice and action-sequence extras, and
 * converts its result into a JSON reply string. On success, the activity's output directory is
 * scanned for .jpg files. Each one is read into bytes and returned in an array of image and sign
 * pairs. Any other result code is mapped to a string resource that becomes the failure message.
 * Replies are wrapped by backSucceed and backFailure, inherited from OcrUtils.
 */
package com.sensetime.utils;

import com.dramevex.pipe.utils.CryptoUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sensetime.R;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenssUtils extends OcrUtils {
    /**
     * Starts the liveness activity for a result under requestCode; context must be an Activity for
     * the cast to succeed. None of the extras depend on detectionMode.
     */
    public static void start(Context context,String detectionMode, int requestCode) {
        Intent intent = new Intent(context, MotionLivenessActivity.class);
        intent.putExtra("extra_difficulty",
                2);
        boolean isSound = true;
        intent.putExtra("extra_voice",
                isSound);
        // The action sequence numbers are handed to the activity as an int array in this order.
        // The same array is set in the Intent-returning overload, so both must change together.
        int[] sequences = new int[]{0, 1, 3, 2};
        intent.putExtra("extra_sequences", sequences);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }
    /**
     * Sets the same extras as the overload above but returns the Intent for the caller to launch.
     */
    public static Intent start(Context context,String detectionMode) {
        Intent intent = new Intent(context, MotionLivenessActivity.class);
        intent.putExtra("extra_difficulty",
                2);
        boolean isSound = true;
        intent.putExtra("extra_voice",
                isSound);
        int[] sequences = new int[]{0, 1, 3, 2};
        intent.putExtra("extra_sequences", sequences);
        return intent;
    }
    /**
     * Turns the liveness activity result into a JSON reply: success carries the captured
     * images, failure carries an error message.
     */
    public static String getResult(Context mContext, int requestCode, int resultCode, Intent data){
        String result;
        int message = 0;
        // Anything other than RESULT_OK (-1) is a failure, with its message looked up through
        // showErrorMessage.
        if (resultCode != -1) {
            message = showErrorMessage(resultCode);
            result = mContext.getResources().getString(message);
            return backFailure(result);
        }else {
            // Success output is read from MotionLivenessActivity.RESULT_PATH rather than from the
            // result Intent, so data is not consulted on this path.
            File mfile = new File(MotionLivenessActivity.RESULT_PATH);
            if (mfile.exists() && mfile.list() != null) {
                final String[] files = mfile.list();
                List<String> imagePaths = new ArrayList<String>();
                List<byte[]> imageData = new ArrayList<byte[]>();
                // Keeps only names whose last extension is exactly lowercase jpg. frame.1.jpg is
                // kept; frame.JPG is not, and neither is .jpg, whose dot at index 0 fails the
                // index > 0 test.
                for (String path : files) {
                    int index = path.lastIndexOf('.');
                    if (index > 0) {
                        String exe = path.substring(index + 1);
                        if (exe.equals("jpg")) {
                            imagePaths.add(path);
                            // The path is built by plain concatenation, so RESULT_PATH has to end
                            // with a separator for readFile to find the file. readFile returns
                            // null for a missing file or a read error, and that null is still
                            // added.
                            imageData.add(readFile(new File(MotionLivenessActivity.RESULT_PATH + path)));
                        }
                    }
                }
                if (imageData.size() > 0) {
                    JSONArray sendjsonarray = new JSONArray();
                    // Array order follows File.list, which guarantees no particular order. A null
                    // entry still counts toward the size test and yields an object with empty
                    // image and imageSign.
                    for(int i=0;i<imageData.size();i++){
                        JSONObject sendjson = new JSONObject();
                        try {
                            sendjson.put("image",imageData.get(i) != null ? Base64Utils.encode(imageData.get(i)) : "");
                            sendjson.put("imageSign",imageData.get(i) != null ? CryptoUtils.getInstance().EncodeDigest(imageData.get(i)) : "");
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                        sendjsonarray.put(sendjson);
                    }
                    return backSucceed(sendjsonarray);
                } else {
                    // imageData is empty here, so this reads image size =0 followed by the fixed
                    // unknown-error text, the same message as the missing-directory case.
                    result = "image size =" + imageData.size() + ",未知错误";
                }
            } else {
                result = "image size =0,未知错误";
            }
        }
        return backFailure(result);
    }
    /**
     * Maps a liveness failure code to a string resource id; codes 8, 17 and 18 share the license
     * message. An unlisted code returns -1, which getResult passes straight to getString.
     */
    private static int showErrorMessage(int errorCode) {
        int errorMessage = -1;
        switch (errorCode) {
            case 0:
                errorMessage = R.string.txt_error_canceled;
                break;
            case 2:
                errorMessage = R.string.txt_error_permission;
                break;
            case 3:
                errorMessage = R.string.txt_error_camera;
                break;
            case 4:
                errorMessage = R.string.txt_error_license_not_found;
                break;
            case 5:
                errorMessage = R.string.txt_error_state;
                break;
            case 6:
                errorMessage = R.string.txt_error_license_expire;
                break;
            case 7:
                errorMessage = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                errorMessage = R.string.txt_error_license;
                break;
            case 9:
                errorMessage = R.string.txt_error_timeout;
                break;
            case 10:
                errorMessage = R.string.txt_error_model;
                break;
            case 11:
                errorMessage = R.string.txt_error_model_not_found;
                break;
            case 12:
                errorMessage = R.string.error_api_key_secret;
                break;
            case 14:
                errorMessage = R.string.error_server;
                break;
            case 16:
                errorMessage = R.string.txt_error_action_over;
                break;
            case 19:
                errorMessage = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                errorMessage = R.string.txt_error_server_timeout;
                break;
            case 22:
                errorMessage = R.string.invalid_arguments;
                break;
            case 23:
                errorMessage = R.string.txt_error_action_fail;
                break;
            default:
                break;
        }
        return errorMessage;
    }
}

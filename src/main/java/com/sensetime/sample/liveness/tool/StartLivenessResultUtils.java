/*
 * Turns the outcome of a liveness check into either a JSON result or a message for the user. On
 * RESULT_OK, startLiveness takes the first image held by the MotionLivenessApi singleton, encodes
 * it with bytesToHexString and returns it in a JSONObject under "hexStringLivenessImg". Any other
 * result code yields null, and the "extra_message" string from the returned Intent is mapped by
 * showErrorMessage to a string resource shown as a short Toast. The image comes from the
 * singleton's most recent detection, so the result depends on that state at call time.
 */
package com.sensetime.sample.liveness.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.sensetime.library.liveness.liveness.LivenessCode;
import com.sensetime.library.liveness.liveness.MotionLivenessApi;
import com.sensetime.sample.common.motion.liveness.R;
import com.sensetime.utils.Base64Utils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartLivenessResultUtils {

    /**
     * Returns null for every non-OK code, and also for OK when no image is held, so callers must
     * check for null.
     */
    public static JSONObject startLiveness(Context context, int requestCode, int resultCode, Intent data) {
        JSONObject jsonObject = null;
        switch (resultCode) {
            case Activity.RESULT_OK:
                List<byte[]> lastDetectImages = MotionLivenessApi.getInstance().getLastDetectImages();
                // Only the first held image is sent. A null or empty list leaves the result null
                // rather than an empty object.
                if (lastDetectImages != null && lastDetectImages.size() >= 1) {
                    byte[] lastImage = lastDetectImages.get(0);
                    String hexStringLivenessImg = bytesToHexString(lastImage);
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("hexStringLivenessImg", hexStringLivenessImg);
                    } catch (JSONException e) {
                        // On failure the error is only logged, and the empty object is still
                        // returned.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Both checks are needed because the result Intent may be absent or carry no
                // extras, and then no message is shown.
                if (data != null && data.getExtras() != null) {
                    int error = showErrorMessage(data.getExtras().getString("extra_message"));
                    // -1 marks an empty or unrecognised message, and no Toast is shown for it.
                    if (-1 != error) {
                        // The int overload of makeText treats error as a string resource id.
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return jsonObject;
    }

    /**
     * Delegates to Base64Utils.encode. Its output is the text stored under "hexStringLivenessImg"
     * above.
     */
    public static String bytesToHexString(byte[] src){
        return Base64Utils.encode(src);
    }

    private static byte[] getContent(Bitmap bitmap){
        byte[] content = null;
        if (bitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            content = baos.toByteArray();
        }
        return content;
    }

    /**
     * Maps a known message name to a string resource id by exact, case-sensitive match. For
     * example, "MESSAGE_ERROR_TIMEOUT" gives R.string.txt_error_timeout, while "timeout", "" or
     * null give -1.
     */
    private static int showErrorMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return -1;
        }
        int messageId = -1 ;

        if ("MESSAGE_CANCELED".equals(message)) {
            messageId = R.string.txt_error_canceled;
        } else if ("MESSAGE_ERROR_CAMERA".equals(message)) {
            messageId = R.string.txt_error_camera;
        } else if ("MESSAGE_ERROR_NO_PERMISSIONS".equals(message)) {
            messageId = R.string.txt_error_permission;
        } else if ("MESSAGE_ERROR_TIMEOUT".equals(message)) {
            messageId = R.string.txt_error_timeout;
        } else if ("MESSAGE_ACTION_OVER".equals(message)) {
            messageId = R.string.txt_error_action_over;
        } else if (LivenessCode.ERROR_MODEL_FILE_NOT_FOUND.name().equals(message)) {
            messageId = R.string.txt_error_model_not_found;
        } else if (LivenessCode.ERROR_LICENSE_FILE_NOT_FOUND.name().equals(message)) {
            messageId = R.string.txt_error_license_not_found;
        } else if (LivenessCode.ERROR_CHECK_CONFIG_FAIL.name().equals(message)) {
            messageId = R.string.txt_error_config;
        } else if (LivenessCode.ERROR_CHECK_LICENSE_FAIL.name().equals(message)) {
            messageId = R.string.txt_error_license;
        } else if (LivenessCode.ERROR_CHECK_MODEL_FAIL.name().equals(message)) {
            messageId = R.string.txt_error_model;
        } else if (LivenessCode.ERROR_LICENSE_EXPIRE.name().equals(message)) {
            messageId = R.string.txt_error_license_expire;
        } else if (LivenessCode.ERROR_LICENSE_PACKAGE_NAME_MISMATCH.name().equals(message)) {
            messageId = R.string.txt_error_license_package_name;
        } else if (LivenessCode.ERROR_WRONG_STATE.name().equals(message)) {
            messageId = R.string.txt_error_state;
        }

        // The chain above sets messageId only to -1 or a resource id, so the value passes through
        // with -1 kept as the not-found marker.
        return messageId > -1 ? messageId : -1;
    }
}

/*
 * Walks the user through one face photo: preview on the front camera, take, then retake or submit.
 * The reload button's tag switches its role between cancel and retake, and resetPreviewState
 * restores the before-shot controls after every failure. A shot is decoded at reduced size, kept
 * as a Base64 data URI for the page and saved as a size-limited JPEG whose path is uploaded. Only
 * a reply with error_no 0 sends the message and closes the screen; a network error or non-zero
 * error_no leaves the user on the preview to try again.
 */
package com.jalvirex.mobile.account.activitys;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.android.common.Constants;
import com.jalvirex.android.common.ToastUtils;
import com.jalvirex.android.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.listener.PictureCallbackListener;
import com.jalvirex.mobile.account.task.FileUploadTask;
import com.jalvirex.mobile.account.tools.BitmapUtil;
import com.jalvirex.mobile.account.tools.ImageUtils;
import com.jalvirex.mobile.account.tools.Logger;
import com.jalvirex.mobile.account.tools.OpenPhotoView;
import com.jalvirex.mobile.account.tools.StoragePathLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸核验: takes a photo of the user's face with the front camera, uploads it with the face request
 * parameters (requestParamFace) and answers the page with message FACE_VERIFY_MSG_ID carrying the
 * server's result: {error_no, error_info, secret, filepath, base64}.
 */
public class FaceVerifyActivity extends OpenAcBaseActivity implements PictureCallbackListener {

    private OpenPhotoView photoView;
    private Button takePhotoButton;
    private TextView reloadView;
    private TextView submitPhotoView;
    private TextView noticeView;
    private ImageView scanLineView;
    private RelativeLayout takeLayout;
    /**
     * savePath and fileName are fixed in initData, while filePath and base64Image are set by each
     * shot and hold the latest one.
     */
    private String savePath;
    private String fileName;
    private String filePath;
    private String base64Image;
    /**
     * Created with the activity on the UI thread, so posted work runs on the main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_face_verify;
    }

    @Override
    protected void findViews() {
        scanLineView = (ImageView) findViewById(R.id.fxc_kh_picture_scan_line);
        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_face_verify_sv);
        takePhotoButton = (Button) findViewById(R.id.fxc_kh_face_verify_take_photo);
        reloadView = (TextView) findViewById(R.id.fxc_kh_face_verify_reload);
        submitPhotoView = (TextView) findViewById(R.id.fxc_kh_face_verify_submit_photo);
        noticeView = (TextView) findViewById(R.id.fxc_kh_face_verify_notice);
        takeLayout = (RelativeLayout) findViewById(R.id.fxc_kh_face_verify_take_lay);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without account parameters neither the file name nor the upload map can be built, so the
        // screen closes at once.
        if (accountParams == null) {
            ToastUtils.showToast(this, "数据异常");
            finish();
            return;
        }
        // First root from StoragePathLoader (the primary external storage when mounted) joined to
        // the configured VIDEO_SAVE_PATH with no separator added, so the config value carries any
        // leading slash.
        savePath = StoragePathLoader.getStoragePaths(this).get(0)
                + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        // One file per user, e.g. user id 1001 gives 1001_face.jpg, overwritten by each retake.
        fileName = accountParams.getUserId() + "_face.jpg";
    }

    @Override
    protected void initViews() {
        // Facing is set before the surface exists, so surfaceCreated opens the front camera.
        photoView.setCamera_Orientation(OpenPhotoView.CAMERA_ORIENTATION);
        photoView.setMyJpegCallback(this);
        resetPreviewState();
    }

    @Override
    protected void setListeners() {
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another capture while one is pending;
                // resetPreviewState enables it again.
                takePhotoButton.setEnabled(false);
                photoView.takePicture();
            }
        });
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the text, decides: "cancel" before a shot closes the screen,
                // "reload" after a shot restarts the preview for a retake.
                if ("cancel".equals(reloadView.getTag())) {
                    finish();
                } else {
                    photoView.restartPreview();
                    resetPreviewState();
                }
            }
        });
        submitPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Controls are hidden for the upload so it cannot be sent twice; a failure brings
                // them back through resetPreviewState.
                takePhotoButton.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                submitPhotoView.setVisibility(View.GONE);
                uploadFace();
            }
        });
    }

    private void resetPreviewState() {
        takeLayout.setVisibility(View.VISIBLE);
        scanLineView.setVisibility(View.GONE);
        noticeView.setVisibility(View.VISIBLE);
        noticeView.setText("请正对屏幕，保持光线充足");
        takePhotoButton.setVisibility(View.VISIBLE);
        takePhotoButton.setEnabled(true);
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setText("取消");
        reloadView.setTag("cancel");
        submitPhotoView.setVisibility(View.GONE);
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // View updates are posted to the main thread whichever thread delivers the camera
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // OpenPhotoView reports null when no camera was open.
                if (data == null) {
                    ToastUtils.showToast(FaceVerifyActivity.this, "拍照失败,请重试!");
                    photoView.restartPreview();
                    resetPreviewState();
                    return;
                }
                // IMG_SIZE is the limit in kilobytes that compressToFile aims for.
                int size = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
                // Sampled so the longer side stays at least 800 and the shorter at least 480: a
                // 3264x2448 JPEG gets sample size 4 and decodes to 816x612.
                Bitmap temp = BitmapUtil.decodeSampledBytes(data, 800, 480);
                // Data URI prefix so the page can show the image directly; encoded at quality 90
                // from the bitmap, independent of the size-limited file.
                base64Image = "data:image/jpg;base64," + ImageUtils.encodeToBase64(temp);
                // Null when saving fails; uploadFace checks this before sending.
                filePath = BitmapUtil.compressToFile(temp, size, savePath, fileName);
                // From here the reload button acts as retake.
                reloadView.setTag("reload");
                reloadView.setText("重拍");
                takePhotoButton.setVisibility(View.GONE);
                submitPhotoView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void uploadFace() {
        // Catches both a failed save (null) and a submit before any shot.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(this, "图片路径异常!");
            photoView.restartPreview();
            resetPreviewState();
            return;
        }
        setLoadingText("人脸核验中，请稍后...");
        showLoadingDialog();
        // The request takes filePath out of the fields and sends that file as the multipart part,
        // alongside the face parameters and image_type.
        HashMap<String, String> paramMap = accountParams.createParameterMapFace();
        paramMap.put("image_type", "face");
        paramMap.put("filePath", filePath);
        startTask(new FileUploadTask(paramMap, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                dismissLoadingDialog();
                JSONObject json = (JSONObject) response;
                Logger.logError(json.toString());
                // A reply without error_no counts as failure (-1).
                int errorNo = json.optInt("error_no", -1);
                String errorInfo = json.optString("error_info", "人脸核验失败!");
                if (errorNo != 0) {
                    ToastUtils.showToast(FaceVerifyActivity.this, errorInfo);
                    photoView.restartPreview();
                    resetPreviewState();
                    return;
                }
                // Absent results, or an empty array, leave result null and send empty secret and
                // filepath.
                JSONObject result = json.optJSONArray("results") == null ? null
                        : json.optJSONArray("results").optJSONObject(0);
                JSONObject data = new JSONObject();
                try {
                    data.put("error_no", errorNo);
                    data.put("error_info", errorInfo);
                    data.put("secret", result == null ? "" : result.optString("secret"));
                    data.put("filepath", result == null ? "" : result.optString("filepath"));
                    data.put("base64", base64Image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Answers the module named in accountParams, pairing the server's file reference
                // with the Base64 of the local shot.
                MessageManager.getInstance(FaceVerifyActivity.this).sendMessage(
                        new AppMessage(accountParams.getModuleName(), Constants.FACE_VERIFY_MSG_ID, data));
                // Closes only on success; every failure path stays on the preview for a retry.
                finish();
            }

            @Override
            public void onErrorResponse(Exception error) {
                dismissLoadingDialog();
                ToastUtils.showToast(FaceVerifyActivity.this, "网络异常了，请重试！");
                photoView.restartPreview();
                resetPreviewState();
            }
        }));
    }

    @Override
    protected void onStop() {
        // Released while stopped so the camera is free for others; onRestart reopens it.
        photoView.releaseCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the surface is not ready yet, preview starts later from surfaceCreated.
        photoView.openCamera(OpenPhotoView.CAMERA_ORIENTATION);
        resetPreviewState();
    }
}

/*
 * Takes a head-shot photo, either from the live camera preview or from the gallery. It shrinks the
 * image, keeps a base64 data-URL copy and writes a compressed file. It uploads that file, then
 * sends the server's secret and filepath with the base64 string as an app message before closing.
 * The camera callback and the gallery result both post their work to the same Handler, which also
 * takes message 0 (photo ready) or 1 (failure) to switch the controls between preview and review.
 * The reload view's tag, "cancel" or "reload", decides whether tapping it closes the screen or
 * retakes the photo.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.android.ui.OpenAcBaseActivity;
import com.jalvirex.android.util.Constants;
import com.jalvirex.android.util.ToastUtils;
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

public class HeadShotActivity extends OpenAcBaseActivity implements
		PictureCallbackListener {
	private TextView submitPhotoView;
	private Button takePhotoButton;
	private String savePath;
	private ImageView scanLineView;
	private TextView reloadView;
	private TextView noticeView;
	private String filePath;
	private boolean photoReady;
	private RelativeLayout takeLayout;
	private OpenPhotoView photoView;
	private String fileName;
	/**
	 * Static, so one value is shared by every instance of this activity; submitData sends
	 * whichever image was encoded last.
	 */
	private static String base64Image;
	/**
	 * Message 0 switches to review mode so the user can submit or retake, and message 1 shows a
	 * toast and returns to preview.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 拍照成功
					photoReady = true;
					reloadView.setTag("reload");
					reloadView.setText("重拍");
					submitPhotoView.setVisibility(View.VISIBLE);
					takePhotoButton.setVisibility(View.GONE);
					break;
				case 1:
					// 拍照失败
					ToastUtils.showToast(HeadShotActivity.this, "获取大头照失败,请重试!");
					resetCamera();
					photoReady = false;
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The loading dialog stays up and the screen closes 1888 ms after the message is sent, whether
	 * or not anything has handled the message by then.
	 */
	private void submitData(JSONObject resultData) {
		setLoadingText("影响资料上传完成,数据提交中...");
		showLoadingDialog();
		// 拍照完成，提交数据
		AppMessage appMessage = new AppMessage(accountParams.getModuleName(),
				Constants.HEAD_SHOT_MSG_ID, resultData);
		MessageManager.getInstance(this).sendMessage(appMessage);
		// This local handler hides the activity's field, so the delayed close runs on the
		// framework's shared Handler.
		final Handler handler = ThinkiveInitializer.getInstance().getHandler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				finish();
			}
		}, 1888);
	}

	/**
	 * Request code 2 is the one onActivityResult checks; if no app answers ACTION_PICK,
	 * ACTION_GET_CONTENT is tried with the same code.
	 */
	private void openGallery() {
		// 尝试直接用Intent.ACTION_PICK打开
		Intent getAlbum = new Intent("android.intent.action.PICK", null);
		getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(getAlbum, 2);
		} catch (android.content.ActivityNotFoundException ex) {
			// 如果没有上述程序，则用Intent.ACTION_GET_CONTENT打开
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}
	}

	private void takePhoto() {
		// Disabled so a second tap cannot start another capture before the callback;
		// resetPreviewState enables it again.
		takePhotoButton.setEnabled(false);
		photoView.takePicture();
	}

	private void resetPreviewState() {
		takeLayout.setVisibility(View.VISIBLE);
		scanLineView.setVisibility(View.GONE);
		takePhotoButton.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.VISIBLE);
		reloadView.setText("取消");
		reloadView.setTag("cancel");
		noticeView.setVisibility(View.GONE);
		submitPhotoView.setVisibility(View.GONE);
		takePhotoButton.setEnabled(true);
	}

	/**
	 * The preview restarts first, then the controls return to their initial cancel state.
	 */
	private void resetCamera() {
		photoView.restartPreview();
		resetPreviewState();
		photoReady = false;
	}

	/**
	 * Needs filePath to have been set by a capture or a gallery pick; if it is empty, the camera
	 * returns to preview.
	 */
	private void uploadImage() {
		if (TextUtils.isEmpty(filePath)) {
			ToastUtils.showToast(this, "图片路径异常!");
			resetCamera();
			return;
		}
		setLoadingText("影像上传中，请稍后...");
		showLoadingDialog();
		HashMap<String, String> paramMap = accountParams.createParameterMap();
		paramMap.put("image_type", "otherimg");
		paramMap.put("filePath", filePath);
		startTask(new FileUploadTask(paramMap, new ResponseListener() {
			public void handleResponse(JSONObject jsonObject) {
				Logger.logError(jsonObject.toString());
				try {
					// error_no defaults to -1, so a reply without that field is treated as a
					// failure and its error_info (or the default text) is shown.
					int error_no = jsonObject.optInt("error_no", -1);
					String ret_msg = jsonObject.optString("error_info", "上传大头照失败!");
					if (error_no == 0) {
						// Throws JSONException when "results" is missing or empty; the outer catch
						// then dismisses the dialog and puts the camera back into preview.
						JSONObject resultCode = jsonObject.getJSONArray("results").getJSONObject(0);
						String secret = resultCode.optString("secret");
						String filepath = resultCode.optString("filepath");
						JSONObject data = new JSONObject();
						try {
							data.put("secret",secret);
							data.put("filepath",filepath);
							data.put("base64",base64Image);
							submitData(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						dismissLoadingDialog();
						ToastUtils.showToast(getBaseContext(), ret_msg);
						resetCamera();
					}
				} catch (JSONException e) {
					dismissLoadingDialog();
					e.printStackTrace();
					ToastUtils.showToast(getBaseContext(), "上传大头照失败!");
					resetCamera();
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				dismissLoadingDialog();
				ToastUtils.showToast(getBaseContext(), "网络异常了，请重试！");
				resetCamera();
			}

			// The raw response is cast to a JSONObject and handled by handleResponse above.
			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}
		}));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_face_verify;
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// A null JPEG buffer is reported as a failed capture through message 1.
		if (data == null) {
			handler.sendEmptyMessage(1);
		} else {
			handler.post(new Runnable() {
				public void run() {
					String compressSize = ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE");
					// IMG_SIZE from the system config must be an integer string, or parseInt
					// throws here.
					int size = Integer.parseInt(compressSize);
					// 首先将拍摄的照片进行合理的缩放,防止OOM
					Bitmap temp = BitmapUtil.decodeSampledBytes(data, 800, 480);
					base64Image = "data:image/jpg;base64," + ImageUtils.encodeToBase64(temp);
					// The file name is fixed per user and image type, so each retake overwrites
					// the same file.
					filePath = BitmapUtil.compressToFile(temp, size, savePath, fileName);
					handler.sendEmptyMessage(0);
				}
			});
		}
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
	public void finish() {
		// The camera is released before the activity finishes, on every close path that goes
		// through this method.
		photoView.releaseCamera();
		photoReady = false;
		super.finish();
	}

	@Override
	protected void initData() {
		super.initData();
		if (accountParams == null) {
			ToastUtils.showToast(this, "数据异常");
			finish();
			return;
		}
		// The save directory is the first storage path plus the configured VIDEO_SAVE_PATH suffix.
		savePath = StoragePathLoader.getStoragePaths(HeadShotActivity.this).get(0)
				+ ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
		// For example, user id "u1" with image type "3" gives "u1_3.jpg".
		fileName = accountParams.getUserId() + "_" + accountParams.getImgType() + ".jpg";
	}

	@Override
	protected void initViews() {
		photoView.setCamera_Orientation(OpenPhotoView.DEFAULT_ORIENTATION);
		photoView.setMyJpegCallback(this);
		reloadView.setTag("cancel");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Any result other than RESULT_OK, including backing out of the gallery, shows a toast and
		// closes the screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:// 相册返回
					if (imageReturnedIntent != null
							&& imageReturnedIntent.getData() != null) {
						final String imagePath = ImageUtils.getPathFromUri(this, imageReturnedIntent.getData());
						// An image that cannot be resolved to a file path is handled like a failed
						// capture.
						if (TextUtils.isEmpty(imagePath)) {
							handler.sendEmptyMessage(1);
							return;
						}
						// The gallery path skips the review step: the preview is reset, then the
						// picked image is compressed and uploaded straight away.
						resetCamera();
						handler.post(new Runnable() {
							public void run() {
								String compressSize = ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE");
								int size = Integer.parseInt(compressSize);
								// 首先将选择的照片进行合理的缩放,防止OOM
								Bitmap temp = BitmapUtil.decodeSampledFile(imagePath, 800, 480);
								base64Image = "data:image/jpg;base64,"+ImageUtils.encodeToBase64(temp);
								filePath = BitmapUtil.compressToFile(temp, size, savePath, fileName);
								uploadImage();
							}
						});
					} else {
						handler.sendEmptyMessage(1);
					}
					break;
			}
		} else {
			ToastUtils.showToast(this, "请选择照片或者拍照");
			finish();
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the action is "phone", the gallery opens at once instead of waiting for a camera
		// capture.
		if (accountParams != null && !TextUtils.isEmpty(accountParams.getAction())
				&& accountParams.getAction().equals("phone")) {
			openGallery();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish releases the camera; the key event still goes on to the base class
			// afterwards.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Reopens the camera that onStop released, then restores the preview controls.
		photoView.openCamera(OpenPhotoView.DEFAULT_ORIENTATION);
		resetPreviewState();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		photoView.releaseCamera();
		super.onStop();
	}

	@Override
	protected void setListeners() {
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is "cancel" in preview, so the tap closes the screen; after a capture it
				// is "reload", so the tap retakes.
				if (reloadView.getTag().equals("cancel")) {
					finish();
				} else {
					resetCamera();
				}
			}
		});
		submitPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All controls are hidden and the notice is blanked so no second submit or retake
				// can start while the upload runs.
				takePhotoButton.setVisibility(View.GONE);
				reloadView.setVisibility(View.GONE);
				noticeView.setText(" ");
				noticeView.setVisibility(View.VISIBLE);
				submitPhotoView.setVisibility(View.GONE);
				uploadImage();
			}
		});
	}
}

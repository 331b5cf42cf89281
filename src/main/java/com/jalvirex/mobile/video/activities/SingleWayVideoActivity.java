/*
 * Records a short front-camera video with sound, lets the user replay it, then uploads the file
 * and submits the returned file reference to a server. Preview starts when the window gains focus.
 * The record button switches between startRecording and stopRecording by its tag, and a
 * once-per-second RecordTimerTask updates the time text and progress bar until the user stops or
 * the longest time is reached. After a take, the user can play it, record again, or upload it; a
 * successful upload feeds its secret and path into submitVideoInfo, whose success sends a result
 * message and closes the screen. elapsedSeconds, timer, playState and the static videoFilePath are
 * shared by the recording, playback and upload paths.
 */
package com.jalvirex.mobile.video.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.FileUtil;
import com.jalvirex.android.common.AppConstants;
import com.jalvirex.android.common.ToastUtil;
import com.jalvirex.android.ui.OpenAcBaseActivity;
import com.jalvirex.android.widget.DialogUtil;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.request.UploadFileRequest;
import com.jalvirex.mobile.account.tools.Logger;
import com.jalvirex.mobile.account.tools.StoragePathLoader;
import com.jalvirex.mobile.video.request.SubmitVideoRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机视频验证
 */
public class SingleWayVideoActivity extends OpenAcBaseActivity implements SurfaceHolder.Callback {

	/**
	 * 最长录制时间
	 */
	private int longestTime;
	/**
	 * 最短录制时间
	 */
	private int shortestTime;
	/**
	 * 0 停止状态 1 播放状态
	 */
	public int playState = 0;
	/**
	 * Preview size picked in startPreview and reused as the recording size in prepareRecorder, so
	 * a preview must be set up before recording.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Set when recording starts and sent as start_time in submitVideoInfo.
	 */
	private String startTime;
	/**
	 * 用于延时执行删除、上传等操作
	 */
	private Handler handler = new Handler();
	/**
	 * A new player is created in each playVideo call and released in stopPlayback, so stopPlayback
	 * needs a prior playVideo.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * 视频文件路径
	 */
	private static String videoFilePath;

	/**
	 * 视频录制所需的 Camera、SurfaceHolder、MediaRecorder
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder; // 负责呈现图像在屏幕上，由SurfaceView提供
	private MediaRecorder videoRecorder; // Android提供的视频录制类
	private MediaRecorder audioRecorder; // 用于检测录音权限
	/**
	 * -1 means no supported preview rate was found, and prepareRecorder then leaves the recorder's
	 * frame rate unset.
	 */
	private int frameRate = -1;
	/**
	 * Seconds counter shared by recording and playback; RecordTimerTask increments it and
	 * stopRecording compares it with shortestTime.
	 */
	private int elapsedSeconds;
	/**
	 * Replaced on every recording or playback start and cancelled on stop; a cancelled Timer
	 * cannot be scheduled again, hence the new instance each time.
	 */
	private Timer timer;
	private RecordTimerTask timerTask;
	/**
	 * Throttles the too-short toast in stopRecording to at most one per 2000 ms.
	 */
	private long lastToastTime = 0L;
	/**
	 * 控件
	 */
	private ImageView playButton;
	private Button recordButton;
	private TextView noticeText;
	private TextView uploadText;
	private TextView reloadText;
	private TextView recordTimeText;
	private View playLayout;
	private ProgressBar progressBar;
	private Drawable recordingPointDrawable;
	private SurfaceView surfaceView;
	
	/*-------------------------------mediaPlayer-------------------------------------*/

	/**
	 * 停止播放
	 */
	private void stopPlayback() {
		// Marks playback stopped first, so focus changes and the upload and reload clicks take
		// their idle branches.
		playState = 0;
		if (timer != null) {
			timer.cancel();
		}
		// The field keeps pointing at the released player; playVideo creates a fresh one before
		// any further use.
		mediaPlayer.reset();
		mediaPlayer.release();
	}

	private void playVideo() {
		File file = new File(videoFilePath);
		Logger.logError("视频文件大小 == " + file.length() / 1024 + "kb");
		if (!file.exists()) {
			ToastUtil.showToast(this, "你没有录制好视频");
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();// 重置mediaPlayer
		mediaPlayer.setDisplay(surfaceHolder);

		try {
			mediaPlayer.setDataSource(videoFilePath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The bar counts whole seconds, so a 7500 ms clip gives a maximum of 7, matching the seven
		// one-second ticks.
		progressBar.setMax(mediaPlayer.getDuration() / 1000);
		progressBar.setProgress(0);

		// Hiding the play layout makes onWindowFocusChanged act again, and with playState 1 a
		// focus change stops playback.
		playLayout.setVisibility(View.GONE);

		// The recording timer task is reused so playback shows the same elapsed-time text and
		// progress.
		elapsedSeconds = 0;// 计时器清零
		timer = new Timer(true);
		timerTask = new RecordTimerTask();
		if (timer != null) {
			// First tick after one second, then every second; the true flag makes the Timer thread
			// a daemon.
			timer.schedule(timerTask, 1000L, 1000L);
		}

		mediaPlayer.start();
		playState = 1;

		// On completion, playback stops and the play layout comes back so the user can replay,
		// record again or upload.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayback();
				playLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/*-------------------------------mediaRecorder-------------------------------------*/

	/**
	 * 录制计时任务
	 */
	class RecordTimerTask extends TimerTask {

		/**
		 * A no-argument Handler binds to the looper of the thread that creates the task, so the
		 * text and bar updates run there rather than on the Timer thread.
		 */
		Handler timeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Formats mm:ss; for example 7 gives "00:07", 45 gives "00:45", and 75 gives m=1,
				// s=15, so "01:15".
				elapsedSeconds++;
				if (elapsedSeconds < 60) {
					if (elapsedSeconds < 10) {
						recordTimeText.setText("00:0" + elapsedSeconds);
					} else {
						recordTimeText.setText("00:" + elapsedSeconds);
					}
				} else {
					int s = elapsedSeconds % 60;
					int m = elapsedSeconds / 60;
					if (s < 10) {
						recordTimeText.setText("0" + m + ":0" + s);
					} else {
						recordTimeText.setText("0" + m + ":" + s);
					}
				}

				// The bar stops advancing at longestTime, its maximum during recording.
				if (elapsedSeconds <= longestTime) {
					progressBar.setProgress(elapsedSeconds);
				}

				// Exact equality, so the automatic stop fires on the one tick where the count
				// reaches longestTime.
				if (elapsedSeconds == longestTime) {
					ToastUtil.showToast(SingleWayVideoActivity.this, "已达到最大录制时长");
					stopRecording();
				}
			}
		};

		@Override
		public void run() {
			// Runs on the Timer thread and only posts a message; all view work happens in
			// handleMessage.
			timeHandler.sendEmptyMessage(0);
		}
	}

	// 照相机初始化、预览
	@SuppressLint("NewApi")
	public void startPreview() {
		// Any camera failure releases the camera and closes the screen, and so does a false result
		// from openCamera.
		try {
			// Releases any earlier camera first, so repeated calls after a focus change or a
			// retake never hold two cameras.
			releaseCamera();
			boolean isOpen = openCamera();
			if (isOpen) {
				int width = 320;

				if (camera != null) {
					// Preview rotation is 270 for the listed models and 90 otherwise, paired with
					// the recorder orientation hints in prepareRecorder.
					if (Build.MODEL.equals("N9180")
							|| Build.MODEL.equals("U9180")) {
						camera.setDisplayOrientation(270);
					} else {
						camera.setDisplayOrientation(90);
					}

					// Picks 15 fps if supported, otherwise the first listed rate; for example [30,
					// 15] gives 15 and [30, 24] gives 30.
					List<Integer> frameRates = camera.getParameters().getSupportedPreviewFrameRates();
					if (frameRates != null && frameRates.size() > 0) {
						Boolean kMax = false;
						for (int i = 0; i < frameRates.size(); i++) {
							if (frameRates.get(i) == 15) {
								kMax = true;
							}
						}
						if (kMax) {
							frameRate = 15;
						} else {
							frameRate = frameRates.get(0);
						}
					}

					/*--------------------------选择预览分辨率：优先宽度320，否则取最接近的--------------------------*/
					Camera.Parameters params = camera.getParameters();
					// An exact width of 320 sets the fixed 320x240. Otherwise the closest width
					// wins, with the first size kept on ties; widths 640, 352 and 176 give
					// differences 320, 32 and 144, so 352 and its height are chosen.
					List<Camera.Size> sizes = params.getSupportedPreviewSizes();
					Boolean kFind = false;
					List<Integer> sizeTemp = new ArrayList<Integer>();
					for (int i = 0; i < sizes.size(); i++) {
						if (sizes.get(i).width - width == 0) {
							params.setPreviewSize(320, 240);
							videoWidth = 320;
							videoHeight = 240;
							kFind = true;
							break;
						} else {
							sizeTemp.add(i, Math.abs(sizes.get(i).width - width));
						}
					}

					if (!kFind) {
						int index = 0;
						int kInit = sizeTemp.get(0);
						for (int i = 1; i < sizeTemp.size(); i++) {
							if (sizeTemp.get(i) < kInit) {
								kInit = sizeTemp.get(i);
								index = i;
							}
						}
						params.setPreviewSize(sizes.get(index).width, sizes.get(index).height);
						videoWidth = sizes.get(index).width;
						videoHeight = sizes.get(index).height;
					}

					// Parameters must be applied before the preview display is attached and
					// started.
					camera.setParameters(params);
					/*----------------------------------------------------------------------*/
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					// Unlocks the camera so MediaRecorder.setCamera can use it; releaseCamera
					// locks it again before stopping the preview.
					camera.unlock();
				}
			} else {
				Toast.makeText(this, "你的手机没有前置摄像头，无法启动相机服务！", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

		} catch (Exception e) {
			releaseCamera();
			ToastUtil.showToast(this, "无法启动相机服务，请您检测下相机状态和相机权限！");
			finish();
		}
	}

	/**
	 * Stops and releases the recorder before the camera, which finalizes the recorded file. The
	 * finally block still frees the camera when stop throws, as it can if no data was recorded.
	 */
	public void releaseCamera() {
		try {
			if (videoRecorder != null) {
				videoRecorder.stop();
				videoRecorder.release();
				videoRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.lock();
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * With a single camera, Camera.open() opens the first back-facing one and can return null,
	 * which startPreview checks. Otherwise the first front-facing camera is used, and false is
	 * returned if there is none.
	 */
	private boolean openCamera() {
		boolean openFlag = false;
		try {
			if (Camera.getNumberOfCameras() == 1) {// 只有一个摄像头时
				camera = Camera.open();
				openFlag = true;
			} else {
				Logger.logError("camera numbers = " + Camera.getNumberOfCameras());
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(i);
						openFlag = true;
						return openFlag;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, "相机打开失败,请检查手机拍照权限");
			openFlag = false;
		}
		return openFlag;
	}

	@SuppressLint("NewApi")
	private void prepareRecorder() {
		// The setters follow MediaRecorder's required order: sources, then output format, then
		// encoders, size and rates, then the output file. The camera must already be unlocked by
		// startPreview.
		videoRecorder = new MediaRecorder();
		videoRecorder.setCamera(camera);
		videoRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		videoRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// HE-AAC audio for the listed models, AAC for all others.
		if (Build.MODEL.equals("PE-TL00M")
				|| Build.MODEL.equals("PE-TL20")
				|| Build.MODEL.equals("PE-UL00")
				|| Build.MODEL.equals("PE-CL00")
				|| Build.MODEL.equals("HM NOTE 1LTETD")) {
			videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
		} else {
			videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}

		videoRecorder.setAudioEncodingBitRate(48);
		videoRecorder.setAudioSamplingRate(44100);

		// Orientation hint 90 for the listed models and 270 otherwise, mirroring the display
		// rotation set in startPreview.
		if (android.os.Build.MODEL.equals("N9180")
				|| android.os.Build.MODEL.equals("U9180")) {
			videoRecorder.setOrientationHint(90);
		} else {
			videoRecorder.setOrientationHint(270);
		}

		videoRecorder.setVideoSize(videoWidth, videoHeight);
		// 384 * 1024 = 393216 bits per second.
		videoRecorder.setVideoEncodingBitRate(384 * 1024);

		if (frameRate != -1) {
			videoRecorder.setVideoFrameRate(frameRate);
		}

		// Deletes the previous take before the path is set again.
		if (!TextUtils.isEmpty(videoFilePath)) {
			File file = new File(videoFilePath);
			if (file.exists()) {
				file.delete();
			}
		}

		// The file name is fixed under the first storage path, so each take replaces the last; the
		// static field keeps the path across instances.
		videoFilePath = StoragePathLoader.getStoragePaths(this).get(0) + "/openAccount.mp4";
		videoRecorder.setOutputFile(videoFilePath);
	}

	/**
	 * 短暂禁用录制按钮
	 */
	private void disableRecordTemporarily() {
		// Blocks record taps for 666 ms while the retake's delayed delete and preview restart are
		// pending.
		recordButton.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recordButton.setEnabled(true);
			}
		}, 666);
	}

	// 开始录制
	private void startRecording() {
		startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(System.currentTimeMillis()));
		elapsedSeconds = 0;
		recordTimeText.setCompoundDrawables(recordingPointDrawable, null, null, null);
		recordTimeText.setText("00:00");
		progressBar.setMax(longestTime);
		progressBar.setProgress(0);

		// The tag, not the text, decides the next click, so "完成" routes it to stopRecording.
		recordButton.setText("完成");
		recordButton.setTag("完成");
		// A failure while preparing or starting releases the camera and closes the screen.
		try {
			prepareRecorder();
			videoRecorder.prepare();
			videoRecorder.start();

			timer = new Timer(true);
			timerTask = new RecordTimerTask();
			if (timer != null) {
				timer.schedule(timerTask, 1000L, 1000L);
			}
		} catch (Exception e) {
			ToastUtil.showToast(this, "录制异常，请重试！");
			e.printStackTrace();
			releaseCamera();
			finish();
		}
	}

	private void stopRecording() {
		// Below shortestTime the take continues; for example, with shortestTime 5, a tap at 3 s
		// toasts and a second tap within 2 s does nothing.
		if (elapsedSeconds < shortestTime) {
			if (System.currentTimeMillis() - lastToastTime < 2000L) {
				return;
			}
			lastToastTime = System.currentTimeMillis();
			ToastUtil.showToast(this, "录制时间不得少于" + shortestTime + "秒");
		} else {
			// Releasing the camera also stops the recorder, which completes the file before the
			// review layout is shown; the timer tick at longestTime also reaches this path.
			releaseCamera();
			if (timer != null) {
				timer.cancel();
			}

			noticeText.setVisibility(View.INVISIBLE);
			playLayout.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.INVISIBLE);
			reloadText.setVisibility(View.VISIBLE);
			uploadText.setVisibility(View.VISIBLE);
			recordTimeText.setCompoundDrawables(null, null, null, null);
		}
	}

	private void submitVideoInfo(final String... params) {
		// Expects the secret key and server path from the upload response, in that order.
		if (params == null || params.length < 2) {
			showMessageDialog("服务器视频文件参数异常!");
			return;
		}
		HashMap<String, String> parma = config.createParameterSingle();
		parma.put("url", config.getUrl());
		parma.put("start_time", startTime);
		parma.put("video_file_secret_key", params[0]);
		parma.put("video_file_path", params[1]);
		SubmitVideoRequest netRequest = new SubmitVideoRequest(parma, new ResponseListener() {
			public void handleResponse(JSONObject json) {
				dismissLoading();
				Logger.logError(json.toString());
				// error_no 0 sends flag "0" and finishes; -999 shows a retry dialog; any other
				// value, including a missing field read as -1, shows the message.
				int error = json.optInt("error_no", -1);
				String errorMsg = json.optString("error_info", "人脸识别验证失败!");
				if (error == 0) {
					try {
						sendVideoFlag("0");
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (-999 == error) {
					showRetryDialog(errorMsg);
				} else {
					showMessageDialog(errorMsg);
				}
			}

			@Override
			public void onResponse(Object response) {
				JSONObject result = (JSONObject) response;
				handleResponse(result);
			}

			@Override
			public void onErrorResponse(Exception error) {
				// The review layout stays as it is, so the user can tap upload again.
				dismissLoading();
				ToastUtil.showToast(SingleWayVideoActivity.this, "网络异常了，请重试！");
			}
		});
		startTask(netRequest);
	}

	private void uploadAfterDelay(long delay) {
		// Runs on the activity handler; the upload click passes 88 ms when idle and 430 ms after
		// stopping playback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				uploadRecordedVideo();
			}
		}, delay);
	}
	
	/**
	 * 通过消息发送视频验证结果标识
	 */
    private void sendVideoFlag(String videoFlag) {
        // Posts to the framework's handler and only sends when videoFlag is non-empty: "0" after a
        // successful submit, "1" from the message dialog.
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            public void run() {
                JSONObject params = new JSONObject();
                AppMessage msg = new AppMessage(config.getModuleName(), AppConstants.VIDEO_RESULT_MSG_NO, params);
                try {
                    if (!TextUtils.isEmpty(videoFlag)) {
                        params.put("videoFlag", videoFlag);
                        params.put("rejectReason", "rejectReason");
                        MessageManager.getInstance(SingleWayVideoActivity.this).sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * 恢复顶层布局，以及操作按钮状态
	 */
	private void resetUi() {
		// Restores the pre-recording layout and resets the tag to "录制", so the next click starts
		// recording.
		progressBar.setVisibility(View.VISIBLE);
		playLayout.setVisibility(View.GONE);
		reloadText.setVisibility(View.INVISIBLE);
		uploadText.setVisibility(View.INVISIBLE);
		recordButton.setText("录制");
		recordButton.setTag("录制");
		recordButton.setVisibility(View.VISIBLE);
		noticeText.setVisibility(View.VISIBLE);
		recordTimeText.setText("00:00");
		recordTimeText.setCompoundDrawables(null, null, null, null);
		progressBar.setProgress(0);
	}

	private void uploadRecordedVideo() {
		// The loading view stays up on success until submitVideoInfo's response dismisses it.
		showLoading();
		setLoadingText("正在上传视频文件, 请稍候~.~");
		HashMap<String, String> parameters = config.createParameterVideo();
		parameters.put("file_type", "video");
		parameters.put("filePath", videoFilePath);
		UploadFileRequest netRequest = new UploadFileRequest(parameters, new ResponseListener() {
			public void handleResponse(JSONObject json) {
				Logger.logError(json.toString());
				try {
					int error = json.optInt("error_no", -1);
					String errorMsg = json.optString("error_info", "上传视频失败!");
					if (error == 0) {
						// A success response must carry a results array; if it is missing, the
						// JSONException path only dismisses loading.
						JSONArray jsonArray = json.getJSONArray("results");
						JSONObject results = jsonArray.getJSONObject(0);
						String fileSecretKey = results.optString("secret");
						String filePath = results.optString("filepath");
						submitVideoInfo(fileSecretKey, filePath);
					} else {
						dismissLoading();
						ToastUtil.showToast(SingleWayVideoActivity.this, errorMsg);
						// On an upload error, a simulated reload click deletes the take, restarts
						// the preview and resets the layout.
						reloadText.performClick();
					}
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onResponse(Object response) {
				JSONObject result = (JSONObject) response;
				handleResponse(result);
			}

			@Override
			public void onErrorResponse(Exception error) {
				dismissLoading();
				ToastUtil.showToast(SingleWayVideoActivity.this, "网络异常了，请重试！");
			}
		});
		startTask(netRequest);
	}

	/**
	 * 停止录制、预览，并恢复其它可视布局
	 */
	private void stopAndReset() {
		// Releasing the camera also stops any recording in progress.
		if (timer != null) {
			timer.cancel();
		}
		releaseCamera();

		resetUi();

		progressBar.setProgress(0);
		recordTimeText.setText("00:00");
	}

	/**
	 * 删除录制的视频文件并重新预览
	 */
	private void deleteVideoFile() {
		// Deletes the take and reopens the camera for a new recording.
		FileUtil.deleteFile(new File(videoFilePath));
		startPreview();
	}

	private void deleteVideoAfterDelay(long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deleteVideoFile();
			}
		}, delay);
	}

	/**
	 * 试录一段音频以触发录音权限检查，录完即删除
	 */
	private void checkAudioRecorder() {
		// Starts and stops a throwaway recording to the temporary file. Any exception from a step
		// lands in the outer catch, and the later steps, such as release and delete, are skipped.
		try {
			audioRecorder = new MediaRecorder();
			audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			String tempVideoPath = StoragePathLoader.getStoragePaths(this).get(0) + "/" + "test.amr";
			audioRecorder.setOutputFile(tempVideoPath);
			try {
				audioRecorder.prepare();
				audioRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioRecorder.stop();
			audioRecorder.release();
			audioRecorder = null;
			File tempVideoFile = new File(tempVideoPath);
			if (tempVideoFile.exists()) {
				tempVideoFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_activity_single_video_upload;
	}

	private void checkPermissions() {
		// Finishes the screen unless both the camera and the record-audio permissions are granted.
		PackageManager pm = getPackageManager();
		boolean audioPermission = pm.checkPermission(Manifest.permission.RECORD_AUDIO,
				getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean cameraPermission = pm.checkPermission(Manifest.permission.CAMERA,
				getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
		if (!(audioPermission && cameraPermission)) {
			ToastUtil.showToast(this, "请授予相机和录音权限,否则不能进行录制！");
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		// Runs the audio probe before the permission check.
		checkAudioRecorder();
		checkPermissions();
	}

    public void showMessageDialog(String showMsg) {
        DialogUtil.setOnButtonClickListener(new DialogUtil.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(DialogInterface dialog, int which) {
                    // Sends flag "1" only when the listener gets which equal to 24.
                    if (which == 24) {
                        sendVideoFlag("1");
                    }
                    return true;
                }
            });
        DialogUtil.showDialog(SingleWayVideoActivity.this, showMsg, "确定", null);
    }

	@Override
	protected void initData() {
		super.initData();
		// Both values are whole seconds compared with elapsedSeconds; Integer.valueOf throws on a
		// non-numeric config value.
		longestTime = Integer.valueOf(config.getLongestTime());
		shortestTime = Integer.valueOf(config.getShortestTime());
		// setCompoundDrawables uses the drawable's own bounds, so they are set here from its
		// minimum size.
		recordingPointDrawable = getResources().getDrawable(R.drawable.fxc_kh_single_video_recording_point);
		recordingPointDrawable.setBounds(0, 0, recordingPointDrawable.getMinimumWidth(),
				recordingPointDrawable.getMinimumHeight());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Acts only while the play layout is hidden, that is before a take is finished or during
		// playback. Playback stops on any focus change; otherwise gaining focus starts the preview
		// and losing it stops and resets.
		if (playLayout.getVisibility() == View.GONE) {
			if (playState == 1) {
				stopPlayback();
			} else {
				if (hasFocus) {
					startPreview();
				} else {
					stopAndReset();
				}
			}
		}
	}

	@Override
	protected void initViews() {
		// The tag must be "录制" for the record click to start recording.
		recordButton.setText("录制");
		recordButton.setTag("录制");
		String videoTips = config.getVideoTips();
		if (!TextUtils.isEmpty(videoTips)) {
			noticeText.setText(videoTips);
		}

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this); // 添加监听方法
		// Push-buffer type for camera preview surfaces, which older Android versions need.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);

		progressBar.setMax(longestTime);
		progressBar.setProgress(0);
	}

	@Override
	public void findViews() {
		// These fields stay null until this runs, and initViews and setListeners dereference them.
		noticeText = (TextView) findViewById(R.id.fxc_kh_single_video_notice_text);
		recordButton = (Button) findViewById(R.id.fxc_kh_single_video_record);
		uploadText = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
		surfaceView = (SurfaceView) findViewById(R.id.fxc_kh_single_video_surfaceview);
		recordTimeText = (TextView) findViewById(R.id.fxc_kh_single_video__record_time);
		progressBar = (ProgressBar) findViewById(R.id.fxc_kh_single_video_progressBar);
		reloadText = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
		playLayout = findViewById(R.id.fxc_kh_single_video_play_lay);
		playButton = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
	}

	@Override
	public void setListeners() {
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordButton.getTag().equals("录制")) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});

		uploadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When idle, upload after 88 ms; when playing, stop playback first and wait 430
				// ms.
				if (playState == 0) {
					uploadAfterDelay(88);
				} else {
					stopPlayback();
					uploadAfterDelay(430);
				}
			}
		});

		reloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableRecordTemporarily();
				// The delete is posted and playback stopped at once, so on the main thread the
				// player is released before the delayed delete runs. The layout resets
				// immediately.
				if (playState == 0) {
					deleteVideoAfterDelay(88);
				} else {
					deleteVideoAfterDelay(200);
					stopPlayback();
				}
				resetUi();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
	}

	/**
	 * The surface callbacks are empty; the preview is driven by onWindowFocusChanged instead.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

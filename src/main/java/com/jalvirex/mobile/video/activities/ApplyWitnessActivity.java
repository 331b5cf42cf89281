/*
 * Keeps the user in a witness queue until the server assigns a video room, then connects to the
 * AnyChat server, logs in, enters the room and hands over to TwoWayVideoActivity. onCreate
 * schedules the first poll; each queue response either updates the queue text and schedules
 * another poll, or, at position 0, parses the room address and starts connecting. The SDK
 * callbacks chain connect to login to enterRoom to enterVideoRoom, and reportStep sends a step
 * code at each stage. roomAssigned stops polling once a room is given, and videoStarted tells
 * onDestroy to leave the SDK session open for the next screen.
 */
package com.jalvirex.mobile.video.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.android.common.Constants;
import com.jalvirex.android.common.MessageUtil;
import com.jalvirex.android.logger.LogUtil;
import com.jalvirex.android.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.Logger;
import com.jalvirex.mobile.account.tools.OpenPhotoView;
import com.jalvirex.mobile.video.config.VideoConfigApplier;
import com.jalvirex.mobile.video.config.VideoConfigFactory;
import com.jalvirex.mobile.video.request.ApplyWitnessRequest;
import com.jalvirex.mobile.video.request.CancelQueueRequest;
import com.jalvirex.mobile.video.request.ReportStepRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提出视频见证
 * 
 */
public class ApplyWitnessActivity extends OpenAcBaseActivity implements AnyChatBaseEvent {


	/**
	 * Set in enterVideoRoom from the room's online users; stays 0 if none are returned.
	 */
	private int seatId = 0;
	/**
	 * Acquired in onStart and released in onStop, keeping the screen bright while waiting.
	 */
	private PowerManager.WakeLock wakeLock;
	private TextView holdDownButton;
	private TextView noticeText;
	private TextView csNameText;
	private TextView waitNoticeText;
	/**
	 * Room number as text, written by enterRoom and passed on to the video screen.
	 */
	private String customId;
	private AnyChatCoreSDK anyChatSdk;
	private OpenPhotoView cameraView;

	/**
	 * The %s receives the queue position, e.g. 3 gives the third-place text.
	 */
	private static String queueHintFormat = "您当前排在第%s位";



	/**
	 * Stamped just before each queue request; handleQueueResponse subtracts it from requestEndTime
	 * to pace the next poll.
	 */
	long requestStartTime;
	long requestEndTime;

	boolean roomAssigned = false; // 防止排队回调在进入房间后重复触发

	private boolean videoStarted = false; // 已转交视频页面，由其继续使用AnyChat连接


	// 消息 51：发起一次排队请求
	Handler queueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops polls that were already queued when a room was assigned.
			if (msg.what == 51 && !roomAssigned) {
				requestWitness();
			}
		}
	};

	/**
	 * 根据当前排队接口调用耗时，计算下一次排队的延迟间隔。
	 * 目标：让两次排队请求的总间隔恒定为 4 秒。
	 */
	private void scheduleQueuePoll(long elapsedMillis) {
		// A request that took 4000 ms or more, or a negative difference between the two clock
		// readings, polls again at once.
		if (elapsedMillis >= 4000L || elapsedMillis < 0) {
			// 立即发起下一次轮询
			Logger.logErrorWithTag("asos", "无需间隔直接排队timeMills == " + elapsedMillis);
			queueHandler.sendEmptyMessage(51);
			return;
		}
		// Example: a request taking 1500 ms gives a 2500 ms delay, so successive requests start
		// about 4000 ms apart.
		long delay = 4000L - elapsedMillis;
		Logger.logErrorWithTag("asos", "计算出当次排队时间间隔为：" + delay);
		queueHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queueHandler.sendEmptyMessage(51);
			}
		}, delay);
	}

	/**
	 * The outcome arrives in OnAnyChatConnectMessage.
	 */
	private void connectServer(String ip, int port) {
		anyChatSdk.Connect(ip, port);
	}

	/**
	 * 处理排队/就绪响应
	 */
	private void handleQueueResponse(JSONObject json) {
		LogUtil.log(json.toString());
		// Measured from the latest requestWitness call, since requestStartTime is overwritten on
		// every request.
		requestEndTime = System.currentTimeMillis();
		long timeMills = requestEndTime - requestStartTime;
		Logger.logErrorWithTag("asos", "当次请求耗时 ：" + timeMills + "ms");
		try {
			// Only the first element of "results" is read; a missing array or element throws
			// JSONException and ends the screen below.
			JSONArray array = json.getJSONArray("results");
			JSONObject results = array.getJSONObject(0);
			// Compared as the string "true"; a missing key counts as no staff, which still keeps
			// polling.
			if (results.optString("staff_exist", "false").equals("true")) {
				waitNoticeText.setVisibility(View.VISIBLE);
				String queueLocation = results.optString("queue_location");
				if (TextUtils.isEmpty(queueLocation)) {
					MessageUtil.show(this, "排队数据异常，请重新发起见证！");
					finish();
					return;
				}
				int place = Integer.parseInt(queueLocation);
				// -1 means waiting for agent confirmation, -999 agents busy, 0 room assigned, and
				// any other number is shown as the queue position.
				if (place == -1) {
					noticeText.setText("正在等待坐席确认,请稍后...");
				} else if (place == -999) {
					noticeText.setText("坐席繁忙,请稍后...");
				} else if (place == 0) {
					// Set before the address is parsed, so polling also stops on the parse-failure
					// path.
					roomAssigned = true;
					String roomNo = results.optString("server_roomNo", "0");
					// Expects at least three colon-separated parts, read as host, port and room
					// number; the default "0" splits into one part and takes the failure branch.
					String[] split = roomNo.split(":");
					if (split.length < 3) {
						reportStep("房间号解析异常!");
						MessageUtil.show(this, "房间号解析异常,请重新发起见证!");
						finish();
						return;
					}
					reportStep("1");
					noticeText.setText("正在进入视频房间，请稍候~.~");
					String ip = split[0];
					int port = Integer.valueOf(split[1]);
					int roomName = Integer.valueOf(split[2]);
					// Stored so OnAnyChatLoginMessage can pass it to enterRoom once login
					// succeeds.
					sessionInfo.setmRoomId(roomName);
					connectServer(ip, port);
					Logger.logError("ip : " + ip + "port : " + port + "roomName : " + roomName);
					// Returning here skips scheduleQueuePoll, so no further queue requests are
					// made.
					return;
				} else {
					noticeText.setText(String.format(queueHintFormat, String.valueOf(place)));
				}

			} else {
				waitNoticeText.setVisibility(View.INVISIBLE);
				noticeText.setText("坐席可能不在线上，建议稍后尝试");
			}
			// Reached for every nonzero position and for the no-staff case, keeping the poll loop
			// going.
			scheduleQueuePoll(timeMills);
		} catch (JSONException e) {
			e.printStackTrace();
			MessageUtil.show(this, "排队出现异常，请重新发起见证！");
			finish();
		}
	}

	private void enterRoom(int roomName) {

		// Room 0 shows a toast and returns without entering, so no enter-room callback follows.
		if (roomName == 0) {
			Toast.makeText(this, "房间号为空", Toast.LENGTH_SHORT).show();
			return;
		}
		customId=String.valueOf(roomName);
		anyChatSdk.EnterRoom(roomName, "0");
	}

	/**
	 * 初始化AnyChat并应用参数
	 */
	private void initAnyChat() {
		// Registering this activity as the base event handler routes the connect, login, room and
		// link callbacks below to it.
		anyChatSdk = AnyChatCoreSDK.getInstance(this);
		anyChatSdk.SetBaseEvent(this);
		anyChatSdk.mSensorHelper.InitSensor(this);
		// Option 17 is set only for a nonzero hardwareAccel; the default config has 0, so it is
		// skipped.
		if(VideoConfigFactory.createDefaultConfig().hardwareAccel != 0) {
			AnyChatCoreSDK.SetSDKOptionInt(17, 1);
		}
		anyChatSdk.InitSDK(Build.VERSION.SDK_INT, 0);
		// Option 17 is set before InitSDK, while option 1, the app id and the config options
		// follow it.
		AnyChatCoreSDK.SetSDKOptionInt(1, 0);
		if (!TextUtils.isEmpty(sessionInfo.getAppId())) {
			AnyChatCoreSDK.SetSDKOptionString(300, sessionInfo.getAppId());
		}
		// Applies the VideoConfig values after initialisation.
		VideoConfigApplier.applyToSdk();
	}

	private void scheduleInitialPoll() {
		// The first poll runs 200 ms after onCreate.
		queueHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queueHandler.sendEmptyMessage(51);
			}
		}, 200L);
	}

	private void enterVideoRoom() {
		int[] users = anyChatSdk.GetOnlineUser();
		// The loop keeps only the last user id in the array.
		for (int i = 0; i < users.length; i++) {
			seatId = users[i];
		}
		// Must be set before finish so onDestroy does not log out of the SDK the video screen
		// keeps using.
		videoStarted = true;
		Intent videoIntent = new Intent(this, TwoWayVideoActivity.class);
		sessionInfo.setSeatId(seatId);
		sessionInfo.setCustomId(customId);
		videoIntent.putExtra(Constants.KEY_SESSION_INFO, sessionInfo);
		startActivity(videoIntent);
		// Frees the preview camera here instead of waiting for onStop.
		cameraView.releaseCamera();
		finish();
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		Log.e("asos", "OnAnyChatConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
		if (bSuccess) {
			// Logs in as "user" followed by the session user id.
			anyChatSdk.Login("user" + sessionInfo.getUserId(), "123456");
			reportStep("4");
		} else {
			MessageUtil.show(this, "连接视频服务器失败,请稍后重试!");
			reportStep("3");
			finish();
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		Log.e("asos", "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
		if (dwErrorCode == 0) {
			// enterVideoRoom calls finish before reportStep("8") runs.
			enterVideoRoom();
			reportStep("8");
		} else {
			reportStep("7");
			Toast.makeText(this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// Any link loss ends the screen, so the user must start the witness again.
		Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e("asos", "OnAnyChatLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
		if (dwErrorCode == 0) {
			enterRoom(sessionInfo.getmRoomId());
			reportStep("6");
		} else {
			MessageUtil.show(this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode);
			reportStep("5");
			finish();
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.e("asos", "OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		Log.e("asos", "OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);

		// Any user leaving the room ends the screen; arrivals are only logged.
		if (!bEnter) {
			Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_activity_apply_witness_video;
	}

	/**
	 * 上报步骤
	 * 
	 * @param stepDesc 步骤描述
	 */
	public void reportStep(String stepDesc) {
		// Fire-and-forget: the response and errors are ignored. Codes sent here are "1" room
		// parsed, "3"/"4" connect fail/ok, "5"/"6" login fail/ok, "7"/"8" enter room fail/ok, or a
		// text on a bad room number.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", sessionInfo.getUserId());
		params.put("branch_id", sessionInfo.getOrgId());
		params.put("biz_type", sessionInfo.getBizType());
		params.put("url", sessionInfo.getUrl());
		params.put("step_desc", stepDesc);
		startTask(new ReportStepRequest(params, new ResponseListener() {

			public void handleResult(JSONObject result) {

			}

			@Override
			public void onErrorResponse(Exception error) {

			}

			@Override
			public void onResponse(Object response) {
				handleResult((JSONObject) response);
			}

		}));
	}

	@Override
	protected void findViews() {
		holdDownButton = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
		noticeText = (TextView) findViewById(R.id.fxc_kh_two_way_video_notice);
		cameraView = (OpenPhotoView) findViewById(R.id.fxc_kh_apply_surface);
		csNameText = (TextView) findViewById(R.id.fxc_kh_apply_cs_name);
		waitNoticeText = (TextView) findViewById(R.id.fxc_kh_apply_wait_notice);
	}

	/**
	 * 发送排队请求
	 */
	public void requestWitness() {
		Logger.logErrorWithTag("asos", "发送见证请求" );
		// Starts from the session's base parameters; the puts below set or overwrite the queue
		// fields.
		HashMap<String,String> params = sessionInfo.createParameterMap();
		params.put("user_id", sessionInfo.getUserId());
		params.put("user_name", sessionInfo.getUserName());
		params.put("branch_id", sessionInfo.getOrgId());
		params.put("level", "0");
		params.put("origin", "1");
		params.put("biz_type", sessionInfo.getBizType());
		// Stamped just before the request starts so the elapsed time covers the round trip.
		requestStartTime= System.currentTimeMillis();
		startTask(new ApplyWitnessRequest(params, new ResponseListener() {

			public void handleResult(JSONObject result) {
				// A missing error_no becomes -1 and takes the error branch, showing error_info or
				// its default text.
				int errorNo = result.optInt("error_no", -1);
				String error_info = result.optString("error_info", "501301:服务器异常了，请稍后重试！");
				if (errorNo == 0) {// 返回成功
					handleQueueResponse(result);
				} else if (errorNo == -999) {// 需要重新登录
					// -999 triggers the login-timeout flow instead of a plain error message.
					showLoginTimeout("因为客户端长时间没有操作，您需要重新登录!");
				} else {
					MessageUtil.show(ApplyWitnessActivity.this, error_info);
					finish();
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				// A network failure ends the screen without retrying.
				MessageUtil.show(ApplyWitnessActivity.this, "网络异常了，请检查网络后重试！");
				finish();
			}

			@Override
			public void onResponse(Object response) {
				handleResult((JSONObject) response);
			}

		}));
	}

	/**
	 * 取消排队
	 */
	public void cancelQueue() {
		Logger.logError("取消排队");
		// The result is only logged; callers call finish right away without waiting for it.
		HashMap<String,String> params = sessionInfo.createParameterMap();
		params.put("user_id", sessionInfo.getUserId());
		params.put("branch_id", sessionInfo.getOrgId());
		params.put("biz_type", sessionInfo.getBizType());
		startTask(new CancelQueueRequest(params, new ResponseListener() {

			public void handleResult(JSONObject result) {
				int error_no = result.optInt("error_no", -1);
				String error_info = result.optString("error_info", "501302:服务器异常了！");
				if (error_no != 0) {
					Logger.logError(error_info);
				}
			}

			@Override
			public void onErrorResponse(Exception error) {

			}

			@Override
			public void onResponse(Object response) {
				handleResult((JSONObject) response);
			}

		}));
	}

	@Override
	protected void initData() {
		super.initData();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen lit briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"SingleWayVideoActivity");
		initAnyChat();
	}

	@Override
	protected void initViews() {
		cameraView.setCamera_Orientation(OpenPhotoView.CAMERA_ORIENTATION);
		noticeText.setText("坐席可能不在线上，建议稍后尝试");
		if (!TextUtils.isEmpty(sessionInfo.getCustomTitleName())) {
			csNameText.setText(sessionInfo.getCustomTitleName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so a new instance starts polling from scratch.
		roomAssigned = false;
		scheduleInitialPoll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logError(ApplyWitnessActivity.class.getSimpleName() + "  onDestroy()");
		queueHandler.removeMessages(51);
		// Passing null also removes the delayed Runnables posted by scheduleQueuePoll and
		// scheduleInitialPoll.
		queueHandler.removeCallbacksAndMessages(null);
		// Detaches and logs out only if the session was not handed to the video screen.
		if (!videoStarted) {
			anyChatSdk.SetBaseEvent(null);
			anyChatSdk.Logout();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the queue on the server and closes instead of using default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelQueue();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reopens the camera released in onStop when the screen returns.
		cameraView.restartCamera();
	}

	@Override
	protected void onStart() {
		super.onStart();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cameraView.releaseCamera();
		// Guarded against a null lock, unlike acquire in onStart.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void setListeners() {
		holdDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the back key: cancel the queue, then close.
				cancelQueue();
				finish();
			}
		});

	}
}

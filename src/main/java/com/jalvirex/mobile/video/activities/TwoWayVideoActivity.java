/*
 * Shows the user's front camera during a video witness and turns every way of ending it into one
 * result message. Hang-up, the back key and a dropped link call endWitness with "1", and the seat
 * leaving the room calls it with "0". endWitness leaves the room, logs out and sends the flag only
 * on its first call, guarded by resultSent, then finishes each time. The activity becomes the
 * SDK's base event handler in initData and clears that in onDestroy.
 */
package com.jalvirex.mobile.video.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.android.common.AppConstants;
import com.jalvirex.android.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.OpenPhotoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 双向视频见证: opened by ApplyWitnessActivity once the room is entered, with the session (room id,
 * seat id) under KEY_SESSION_INFO. The witness ends when the seat leaves the room (videoFlag "0"), or
 * when the user hangs up or the link drops (videoFlag "1"); the page gets the flag as message
 * VIDEO_RESULT_MSG_NO, as after the one-way video.
 */
public class TwoWayVideoActivity extends OpenAcBaseActivity implements AnyChatBaseEvent {

    private AnyChatCoreSDK anyChatSdk;
    private OpenPhotoView cameraView;
    private TextView hangUpButton;
    private TextView noticeText;
    private TextView csNameText;
    private TextView waitNoticeText;
    /**
     * Set by the first endWitness so a later trigger, such as a link close after hang-up, sends no
     * second result and leaves the room only once.
     */
    private boolean resultSent = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_apply_witness_video;
    }

    @Override
    protected void findViews() {
        hangUpButton = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        noticeText = (TextView) findViewById(R.id.fxc_kh_two_way_video_notice);
        cameraView = (OpenPhotoView) findViewById(R.id.fxc_kh_apply_surface);
        csNameText = (TextView) findViewById(R.id.fxc_kh_apply_cs_name);
        waitNoticeText = (TextView) findViewById(R.id.fxc_kh_apply_wait_notice);
    }

    @Override
    protected void initData() {
        super.initData();
        anyChatSdk = AnyChatCoreSDK.getInstance(this);
        anyChatSdk.SetBaseEvent(this);
    }

    @Override
    protected void initViews() {
        // Set before the surface exists, so the front camera is the one opened.
        cameraView.setCamera_Orientation(OpenPhotoView.CAMERA_ORIENTATION);
        waitNoticeText.setVisibility(View.INVISIBLE);
        hangUpButton.setText("挂断");
        noticeText.setText("视频见证中，请按坐席提示操作");
        // The seat's title replaces the layout text only when the session supplies one.
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getCustomTitleName())) {
            csNameText.setText(sessionInfo.getCustomTitleName());
        }
    }

    @Override
    protected void setListeners() {
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endWitness("1");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sessionInfo == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Leaves the room, tells the page the flag once and closes.
     */
    private void endWitness(String videoFlag) {
        // With a null session the SDK calls and message are skipped, but the screen still
        // finishes.
        if (!resultSent && sessionInfo != null) {
            resultSent = true;
            anyChatSdk.LeaveRoom(sessionInfo.getmRoomId());
            anyChatSdk.Logout();
            JSONObject params = new JSONObject();
            try {
                params.put("videoFlag", videoFlag);
                params.put("rejectReason", "rejectReason");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The message goes to the module named in the session, carrying videoFlag and
            // rejectReason.
            MessageManager.getInstance(this).sendMessage(
                    new AppMessage(sessionInfo.getModuleName(), AppConstants.VIDEO_RESULT_MSG_NO, params));
        }
        finish();
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e("asos", "OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    /**
     * Only a leave event for the session's seat id ends the witness; enter events and other users
     * are ignored.
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // The seat leaving the room ends the witness.
        if (!bEnter && dwUserId == sessionInfo.getSeatId()) {
            Toast.makeText(this, "视频见证已结束", Toast.LENGTH_SHORT).show();
            endWitness("0");
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // A dropped link is reported like a hang-up, with flag "1".
        Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
        endWitness("1");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ends the witness like hang-up, so the room is left before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endWitness("1");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Camera released while stopped and reopened by restartCamera on return.
        cameraView.releaseCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // restartCamera releases any held camera first, then reopens with the front facing set in
        // initViews.
        cameraView.restartCamera();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the SDK stops delivering events to this activity once it is destroyed.
        anyChatSdk.SetBaseEvent(null);
        super.onDestroy();
    }
}

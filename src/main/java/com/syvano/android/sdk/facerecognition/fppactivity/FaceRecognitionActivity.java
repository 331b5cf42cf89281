/*
 * Gates a liveness check behind license verification and routes the outcome to a success or an
 * error screen. On setup the activity registers for EventBus events, reads a device uuid and
 * starts a background license fetch, whose result sets isChecked on the main thread. Tapping the
 * start button records a click and calls startLiveness. That launches LivenessActivity with
 * request code 100 once licensed; otherwise it shows a progress dialog and fetches again. The
 * isClick flag lets a fetch that finishes later start the check the user asked for, while the
 * returned JSON picks the next screen.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.facepp.util.UuidUtil;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fppmodel.StartFaceLiveCount;
import com.syvano.android.sdk.facerecognition.fpputil.ClickHelper;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;
import com.syvano.android.sdk.facerecognition.fpputil.StatisticTimer;
import com.syvano.android.sdk.facerecognition.fpputil.AppUtil;
import com.syvano.android.sdk.facerecognition.fpputil.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class FaceRecognitionActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Set on a start tap and cleared when a successful license fetch uses it, so the tap is
     * honoured once authorization finishes.
     */
    boolean isClick;
    /**
     * True only after the latest license fetch found both licenses cached. startLiveness reads it
     * to choose between launching the check and fetching again.
     */
    boolean isChecked;
    String uuid;
    /**
     * Slot 0 is the liveness license and slot 1 the ID-card quality license; 1 means the latest
     * fetch found that license cached. Written on the background thread in netWorkWarranty.
     */
    int[] isAllCheck = {0, 0};
    /**
     * Gets one entry per start tap from saveClickCount; nothing in this class removes entries.
     */
    List<StartFaceLiveCount> listSFLC = new ArrayList<>();

    @Override
    public void initBefore() {
        super.initBefore();
        // Paired with unregister in onDestroy, so onEvent receives posts for the lifetime of this
        // activity.
        EventBus.getDefault().register(FaceRecognitionActivity.this);
    }

    @Override
    public void initData() {
        // The uuid has to be set before netWorkWarranty starts, because the fetch thread passes it
        // to takeLicenseFromNetwork.
        uuid = UuidUtil.getUuid(FaceRecognitionActivity.this);
        netWorkWarranty();
        StatisticTimer.getInstance().start("key_statistic_idcard_all_flow_time");
    }

    @Override
    public void initViews() {
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets ClickHelper's state before leaving, as the back key does too.
                ClickHelper.reset();
                finish();
            }
        }, "人脸识别");
        setContent(R.layout.activity_face_recognition);
        findViewById(R.id.bt_startLiveness).setOnClickListener(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used in startLiveness; cancelled and other results are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            Log.e("TAG", "result:::" + result);
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                int resultcode = json.getInt("resultcode");
                Intent intent;
                // The result JSON carries a string resource id as its code, so success is detected
                // by comparing it with R.string.verify_success. Any other value, for example an
                // error resource id, leads to LivenessErrorActivity.
                if (resultcode == R.string.verify_success) {// 活体检测成功
                    intent = new Intent(this, LivenessSuccessActivity.class);
                } else {// 其它失败情况
                    intent = new Intent(this, LivenessErrorActivity.class);
                }

                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds one click record and appends it to listSFLC. The record holds fixed identifiers, the
     * stored user gid, the channel and the current time in milliseconds.
     */
    private void saveClickCount() {
        StartFaceLiveCount startFaceLiveCount = new StartFaceLiveCount();
        startFaceLiveCount.setMid("BCC01");
        startFaceLiveCount.setZuid(ClickHelper.getZuid());
        startFaceLiveCount.setAppid("jfand01");
        startFaceLiveCount.setCtime(String.valueOf(System.currentTimeMillis()));
        startFaceLiveCount.setUgid(PrefsUtil.getString("nanjinguser_gid"));
        startFaceLiveCount.setLatitude(PrefsUtil.getString(""));
        startFaceLiveCount.setLongitude(PrefsUtil.getString(""));
        startFaceLiveCount.setCh_biz("jk");
        startFaceLiveCount.setCh_sub("2");
        startFaceLiveCount.setCh(AppUtil.getChannel());
        startFaceLiveCount.setCheckAliveButtonId("BJFA000001");
        listSFLC.add(startFaceLiveCount);
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000L);
    }

    /**
     * Runs the license work on a new thread. Both license managers are registered on one Manager,
     * so a single takeLicenseFromNetwork call covers the liveness and ID-card licenses.
     */
    private void netWorkWarranty() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(FaceRecognitionActivity.this);
                LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(FaceRecognitionActivity.this);
                manager.registerLicenseManager(livenessLicenseManager);
                IDCardQualityLicenseManager idCardQualityLicenseManager = new IDCardQualityLicenseManager(FaceRecognitionActivity.this);
                manager.registerLicenseManager(idCardQualityLicenseManager);
                manager.takeLicenseFromNetwork(uuid);
                long licenseTime = livenessLicenseManager.checkCachedLicense();
                Log.e("TAG", "licenseManager.checkCachedLicense()===" + licenseTime + ", \nuuid===" + uuid);
                // A cached-license value above 0 counts as licensed. It is this check after the
                // fetch, not the fetch call itself, that decides each slot.
                if (livenessLicenseManager.checkCachedLicense() > 0) {
                    isAllCheck[0] = 1;
                } else {
                    isAllCheck[0] = 0;
                }
                if (idCardQualityLicenseManager.checkCachedLicense() > 0) {
                    isAllCheck[1] = 1;
                } else {
                    isAllCheck[1] = 0;
                }

                // Chooses one of two runnables on the background thread but runs it on the main
                // thread, so isChecked, isClick and the dialog are only touched there. Both slots
                // must be 1; for example {1,0} takes the failure branch.
                UIUtils.runInMainThread(
                        isAllCheck[0] > 0 && isAllCheck[1] > 0 ?
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgressDialog();
                                        isChecked = true;
                                        // Finishes a tap that came in while unlicensed. Clearing
                                        // isClick first keeps a later successful fetch from
                                        // launching a second check.
                                        if (isClick) {
                                            isClick = false;
                                            startLiveness();
                                        }
                                    }
                                } : new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgressDialog();
                                        showErrorToast("授权失败，请退出重新加载");
                                        isChecked = false;
                                    }
                                }
                );
            }
        }).start();
    }

    private void startLiveness() {
        if (isChecked) {
            // Counts each launch of the liveness screen in a shared static counter.
            Constants.STATISTIC_FACE_RECOGNITION_COUNT++;
            Intent intent = new Intent(this, LivenessActivity.class);
            startActivityForResult(intent, 100);
        } else {
            // Not licensed yet: shows the dialog that the main-thread callback in netWorkWarranty
            // dismisses on either outcome, then fetches again.
            startProgressDialog(this, "正在联网授权中...");
            netWorkWarranty();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickHelper judges too fast, before any flag is set or any click is
        // recorded.
        if (ClickHelper.isFastClick()) return;
        if (v.getId() == R.id.bt_startLiveness) {
            isClick = true;
            saveClickCount();
            startLiveness();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventUI eventUI) {
        // Only status 200 is handled, and it closes this screen; other statuses do nothing.
        switch (eventUI.getStaus()) {
            case 200:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ClickHelper.reset();
                finish();
                // Returning false after finish reports the key as unhandled and skips the
                // superclass's back handling.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Provides the shared frame for the pay screens. onCreate builds a full-screen FrameLayout that
 * holds a bottom-aligned vertical LinearLayout. It then measures the screen, creates the TitleBar
 * and checks NFC support, and only after that calls the subclass's init. setContentView puts the
 * TitleBar above the subclass view in that column, sized contentWidth by contentHeight. Because
 * finish() is empty, the screen is left through finishWithResult, which broadcasts the pay state
 * inside this app's package and then closes the activities in ActivityStack.
 */
package com.rennemex.dspsdk.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennemex.dspsdk.ui.TitleBar;
import com.rennemex.dspsdk.util.ScreenUtil;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.swipecard.loading.BaseLoadingView;
import com.rennemex.dspsdk.task.PayState;
import com.rennemex.dspsdk.voice.VoiceMedia;
import com.nfcgo.ext.NFCPay;

/**
 * Places subclass content in a bottom-aligned column under a TitleBar. finish() does nothing
 * here, so the screen is left through finishWithResult, which broadcasts the pay result first.
 */
public abstract class BaseThemeActivity extends Activity {

    /**
     * When false, onKeyDown ignores every key, back included, but still returns true as if it had
     * handled it.
     */
    public boolean voiceEnabled = true;
    //设备是否支持NFC刷卡
    protected boolean nfcSupported = false;
    /**
     * 宿主Activity
     */
    protected Activity hostActivity;

    private View contentView;
    private FrameLayout rootLayout;
    private LinearLayout contentLayout;

    protected int contentWidth;
    protected int contentHeight;


    private TitleBar headerView;

    /**
     * Passes a null KeyEvent, so any subclass override of onKeyDown must accept a null event.
     */
    public void pressKey(int keyCode) {
        onKeyDown(keyCode, null);
    }

    public void registerActivity(Activity activity) {
        ActivityStack.getInstance().push(activity);
    }

    protected abstract void init(Bundle savedInstanceState);

    /**
     * The action is the package name plus ".payresult.ACTION", and setPackage limits delivery to
     * this app. The broadcast is sent before the activities close, and super.finish is needed
     * because this class's own finish() does nothing.
     */
    public void finishWithResult(PayState payState, String msg) {
        Intent intent = new Intent(getPackageName() + ".payresult.ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("payResponse", msg);
        intent.putExtra("PayState", payState);
        hostActivity.sendBroadcast(intent);

        removeActivityClass(null);
        super.finish();

    }

    void removeActivityClass(Class<?> activityClass) {
        ActivityStack.getInstance().finishAllExcept(activityClass);
    }

    /**
     * With killSelg true, the toast is followed by goBack, which takes the back-key path and
     * broadcasts a cancel.
     */
    public void showToast(String msg, boolean killSelg) {
        Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
        if (killSelg) {
            goBack();
        }
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public TitleBar getHeaderView() {
        return headerView;
    }

    public int getHeaderHeight() {
        return headerView.headerHeight;
    }

    private BaseLoadingView loadingView;

    /**
     * Calling hideLoading first takes the reused loading view off rootLayout before it is added
     * again, because adding a View that already has a parent throws IllegalStateException.
     */
    protected void showLoading() {
        hideLoading();
        if (loadingView == null) {
            loadingView = new BaseLoadingView(this);
            loadingView.setScrimSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        loadingView.startLoading();
        rootLayout.addView(loadingView);
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            rootLayout.removeView(loadingView);
        }
    }


    /**
     * Searches only the view passed to setContentView, so the TitleBar is not searched, and null
     * is returned until setContentView has been called.
     */
    @Override
    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }


    /**
     * Does nothing, so a plain finish() leaves the screen open; closing goes through
     * finishWithResult or super.finish.
     */
    @Override
    @Deprecated
    public void finish() {
    }


    public void goBack() {
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hostActivity must be set before buildRootLayout, which uses it as the Context. init runs
        // last, so the header, sizes and NFC flag are ready for subclasses.
        hostActivity = this;
        super.onCreate(savedInstanceState);
        super.setContentView(buildRootLayout());
        ScreenUtil.initScreenSize(this);
        contentWidth = ScreenUtil.screenWidth;
        computeContentHeight();
        headerView = new TitleBar(hostActivity);
        nfcSupported = NFCPay.getInstance().isSupportNfc(this);
        init(savedInstanceState);
    }

    private View buildRootLayout() {
        rootLayout = new FrameLayout(hostActivity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(hostActivity);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setGravity(Gravity.BOTTOM);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout);
        return rootLayout;
    }

    /**
     * 计算内容高度
     * 默认占屏幕高度 4/7
     */
    protected void computeContentHeight() {
        // Multiplies before dividing in integer arithmetic, so a 1920-pixel screen gives 1920 * 4
        // / 7 = 1097. Subclasses may override this; it runs in onCreate before init.
        contentHeight = ScreenUtil.screenHeight * 4 / 7;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Once ActivityStack reports no entries, a cancel result is broadcast so the receiver
        // still gets an outcome.
        if (ActivityStack.getInstance().size() <= 0) {
            finishWithResult(PayState.RESULT_PAY_CANCLE, "支付取消");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (voiceEnabled) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                VoiceMedia.getInstance(this).playVoice("sdk_voice_cancel.wav");
                VoiceMedia.startVoice = false;
                finishWithResult(PayState.RESULT_PAY_CANCLE, "支付取消");
            } else if (keyCode == 45058) {
                super.finish();
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nfcSupported)
            NFCPay.getInstance().disableNFC(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        // A second call clears the old header and content, then adds the same TitleBar first so it
        // sits above the new view.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.getLayoutParams().height = contentHeight;
        contentLayout.getLayoutParams().width = contentWidth;
        contentLayout.setLayoutParams(contentLayout.getLayoutParams());

        contentLayout.addView(headerView);
        contentLayout.addView(view);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        headerView.setTitle(title);
    }
}

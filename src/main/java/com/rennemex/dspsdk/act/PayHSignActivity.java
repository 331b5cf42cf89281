/*
 * Captures a handwritten signature on a GestureOverlayView and then completes the card payment
 * with two chained requests. init reads the order and card extras passed by the reader screen and
 * builds the portrait layout; the header action toggles landscape by rebuilding the view and
 * rotating the content 90 degrees. Confirm needs a finished stroke longer than 400; it then
 * renders the overlay to a compressed image and hex-encodes it. uploadSignature posts that
 * encoding, and submitSignPath posts the returned path with order and card data. Success opens the
 * sales slip with the image bytes, while a payment failure finishes with RESULT_CARD_PAY_FAIL.
 */
package com.rennemex.dspsdk.act;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.model.CardPayInfo;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dspsdk.payresult.PayResponseCallback;
import com.rennemex.dspsdk.request.PayRequestBuilder;
import com.rennemex.dspsdk.request.ResponseParser;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.task.PayState;
import com.rennemex.dspsdk.ui.ScrollContainer;
import com.rennemex.dspsdk.ui.TabBar;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.ApiConfig;
import com.rennemex.dspsdk.util.BitmapUtil;
import com.rennemex.dspsdk.util.ScreenUtil;
import com.rennemex.debug.log.Logger;

import org.json.JSONObject;

/**
 * 手写签名
 */

public class PayHSignActivity extends VoiceBaseActivity implements GestureOverlayView.OnGesturingListener {

    /**
     * signed is set when a stroke ends and cleared on rewrite and on submit; rotated records
     * whether the content is currently turned, so that going back to portrait undoes it.
     */
    private ScrollContainer signLayout;
    private GestureOverlayView signView;
    private Bitmap signBitmap;
    private boolean portraitMode = true;
    private OrderAuthInfo orderInfo;
    private ResultInfo cardInfo;
    private boolean rotated;
    private byte[] signImageBytes;
    private boolean signed = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        registerActivity(this);
        setTitle("请签名");
        getHeaderView().addActions("横屏");
        getHeaderView().actionButtons[0].setTextColor(SdkResources.ColorPalette.accentBlue);
        getHeaderView().backView.setOnClickListener(buttonClickListener);
        getHeaderView().actionButtons[0].setOnClickListener(buttonClickListener);
        // These keys must match the extras put by PayBluetoothSCardActivity before it starts this
        // screen.
        orderInfo = (OrderAuthInfo) getIntent().getExtras().get("OrderAuthInfo");
        cardInfo = (ResultInfo) getIntent().getExtras().get("cardinfo");
        // rotated starts false, so the first call only builds and sets the portrait view.
        switchOrientation(portraitMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        signView.removeOnGesturingListener(this);
        signView.clear(true);
    }

    @Override
    public void onGesturingStarted(GestureOverlayView overlay) {
    }

    @Override
    public void onGesturingEnded(GestureOverlayView overlay) {
        // Only the end of a stroke marks the pad as signed; the confirm tab also checks the stroke
        // length.
        signed = true;
    }

    /**
     * 提交手写签名
     */
    private void uploadSignature(String imageBase64) {
        // Loading stays shown through both requests: it is hidden here only on failure, and
        // otherwise after the payment request finishes.
        String requestData = new PayRequestBuilder().buildSignedBody(orderInfo, imageBase64);
        showLoading();
        HttpRequester.getInstance().post(ApiConfig.Endpoints.uploadUrl, requestData, new PayResponseCallback() {

            @Override
            protected void onSuccess2(String result) {
                Logger.debug("result == %s", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-JSON reply or a missing path key throws, and the user is asked to
                    // retry.
                    String path = jsonObject.get("path").toString();
                    submitSignPath(path);
                } catch (Exception e) {
                    Logger.debug("Exception == %s", e.toString());
                    hideLoading();
                    showToast("签名上传失败，请重试", true);
                }
            }

            @Override
            protected void onFailure(String errorCode, String msg) {
                hideLoading();
                showToast(msg, true);
            }

        });
    }

    /**
     * 转换横竖屏
     */
    private void switchOrientation(boolean portraitMode) {
        if (portraitMode) {
            // Portrait uses 4/7 of the screen, e.g. 1200 on a 2100 screen. Building a new overlay
            // drops any strokes drawn so far.
            contentHeight = ScreenUtil.screenHeight * 4 / 7;
            View keypadView = createSignView();
            setContentView(keypadView);
            // Undoes the landscape sizing: header and overlay return to contentWidth, the overlay
            // height subtracts header and two status bars as in createSignView, and rotation goes
            // back to 0.
            if (rotated) {
                rotated = false;
                //横屏转竖屏
                getHeaderView().getLayoutParams().width = contentWidth;
                getHeaderView().setLayoutParams(getHeaderView().getLayoutParams());
                signView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, contentHeight - getHeaderHeight() - 2 * ScreenUtil.statusBarHeight));

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentLayout().getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                layoutParams.leftMargin = 0;
                getContentLayout().setLayoutParams(layoutParams);
                getContentLayout().setRotation(0);
            }
        } else {
            //竖屏转横屏
            contentHeight = ScreenUtil.screenHeight - ScreenUtil.statusBarHeight;

            signView.removeAllOnGestureListeners();
            setContentView(createSignView());

            // Sizes are swapped for the 90-degree turn: with contentHeight 2000, width 1080,
            // header 150 and status bar 60, the overlay is 2000 wide and 810 tall.
            getHeaderView().getLayoutParams().width = contentHeight;
            getHeaderView().setLayoutParams(getHeaderView().getLayoutParams());
            signView.setLayoutParams(new LinearLayout.LayoutParams(contentHeight, contentWidth - getHeaderHeight() - 2 * ScreenUtil.statusBarHeight));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentLayout().getLayoutParams();
            layoutParams.width = contentHeight;
            getContentLayout().setLayoutParams(layoutParams);
            getContentLayout().setRotation(90);
            rotated = true;
        }
    }

    /**
     * 提交签名及其他参数
     */
    private void submitSignPath(String path) {
        // Sends the uploaded image path with order and card data under a new transaction number.
        String requestData = new PayRequestBuilder().buildPayRequest(orderInfo, cardInfo, ActivityStack.getInstance().nextTransactionNo(hostActivity, false), path);
        showLoading();
        HttpRequester.getInstance().post(ApiConfig.Endpoints.payUrl, requestData, new PayResponseCallback() {

            @Override
            protected void onSuccess2(String result) {
                playSuccessVoice();
                CardPayInfo cardPayInfo = new ResponseParser().parseCardInfo(result);
                Intent intent = new Intent(PayHSignActivity.this, PaySalesSlipActivity.class);
                intent.putExtra("salesSlipModel", cardPayInfo);
                // The compressed signature bytes go along so the sales slip can show the
                // signature.
                intent.putExtra("handSignBitmap", signImageBytes);
                startActivity(intent);
                hideLoading();
            }

            @Override
            protected void onFailure(String errorCode, String msg) {
                Logger.debug("errorCode == %s  msg ==%s ", errorCode, msg);
                hideLoading();
                playFailedVoice();
                // The error code and message are joined as "code: msg" in the result.
                finishWithResult(PayState.RESULT_CARD_PAY_FAIL, errorCode + ": " + msg);
            }
        });
    }

    private View createSignView() {
        signLayout = new ScrollContainer(hostActivity);
        signView = new GestureOverlayView(hostActivity);
        // A one-hour fade offset keeps strokes on screen while signing.
        signView.setFadeOffset(3600000L);
        signView.setGestureColor(SdkResources.ColorPalette.black);
        // Starting with an empty Gesture lets the confirm check read getLength without a null
        // gesture.
        signView.setGesture(new Gesture());
        signView.setBackgroundColor(SdkResources.ColorPalette.white);
        signView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        // -1 is MATCH_PARENT width; the height leaves room for the header and twice the status
        // bar.
        signView.setLayoutParams(new ViewGroup.LayoutParams(-1, contentHeight
                - getHeaderHeight()
                - 2 * ScreenUtil.statusBarHeight));
        signLayout.addView(signView);
        // The first tab (position 0) rewrites and the second (position 1) confirms in onTabClick.
        signLayout.addView(new TabBar(hostActivity, "重写", "确定").setListener(gestureButtonListener));
        signView.addOnGesturingListener(this);
        return signLayout;
    }

    /**
     * 页面按钮监听器
     */
    SafeClickListener buttonClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int viewId = v.getId();
            if (viewId == getHeaderView().backView.getId()) {
                goBack();
            } else if (viewId == getHeaderView().actionButtons[0].getId()) {
                // Flips the mode and relabels the action with the orientation it will switch to
                // next.
                if (portraitMode) {
                    portraitMode = false;
                } else {
                    portraitMode = true;
                }
                getHeaderView().actionButtons[0].setText(portraitMode ? "横屏" : "竖屏");
                switchOrientation(portraitMode);
            }
        }
    };

    /**
     * 签名重写和提交监听
     */
    TabBar.OnTabClickListener gestureButtonListener = new TabBar.OnTabClickListener() {
        @Override
        public void onTabClick(View sender, int position, String title) {
            if (position == 0) {
                // A 10 ms offset makes clear fade out quickly; the one-hour offset is then
                // restored for new strokes.
                signView.setFadeOffset(10L);
                signView.clear(true);
                signView.setFadeOffset(3600000L);
                signed = false;
            } else if (position == 1) {
                // Confirm needs a completed stroke and a total gesture length over 400. signed is
                // reset before upload, so submitting again needs another stroke.
                if (signView != null && signed && signView.getGesture().getLength() > 400) {
                    signed = false;
                    String handSignBase64 = "";
                    // If capture or encoding throws, handSignBase64 keeps its initial value and
                    // that value is uploaded.
                    try {
                        signBitmap = BitmapUtil.captureView(signView);
                        signImageBytes = BitmapUtil.toCompressedBytes(signBitmap);
                        handSignBase64 = ActivityStack.bytesToHex(signImageBytes);
                    } catch (Exception e) {
                    }
                    uploadSignature(handSignBase64);
                } else {
                    showToast("请重新签名！",false);
                }
            }
        }
    };
}

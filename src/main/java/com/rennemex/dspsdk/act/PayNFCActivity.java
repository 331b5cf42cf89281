/*
 * Runs the NFC card step of a payment. On start it checks that the device supports NFC, then posts
 * an order authorization request. On success it starts an expiry countdown, shows the tap-card
 * screen and sets waitingForCard. Tag intents that reach onNewIntent go to NFCPay only while that
 * flag is set, and a card read with no errors hands the order and card info to PayPwdActivity for
 * PIN entry. Failures and the countdown end the flow through finishWithResult, and onDestroy stops
 * the timer and resets the shared NFCPay state.
 */
package com.rennemex.dspsdk.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.debug.log.Logger;
import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dspsdk.payresult.PayResponseCallback;
import com.rennemex.dspsdk.request.PayRequestBuilder;
import com.rennemex.dspsdk.request.ResponseParser;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.task.PayState;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.ApiConfig;
import com.rennemex.dspsdk.util.DensityUtil;
import com.rennemex.dspsdk.util.PollTimer;
import com.rennemex.dspsdk.util.ScreenUtil;
import com.nfcgo.ext.Card;
import com.nfcgo.ext.NFCPay;

public class PayNFCActivity extends BaseThemeActivity {

    /**
     * Created in init and cancelled in onDestroy; startExpiryCountdown uses it to run the order
     * expiry callback.
     */
    private PollTimer countdownTimer;
    /** Flag indicating that the NFC view is visible and waiting for a card. */
    private boolean waitingForCard = false;
    /**
     * Handles only the header back view; clicks on any other view do nothing.
     */
    SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == getHeaderView().backView.getId()) {
                goBack();
            }
        }
    };
    /**
     * Order passed in by the caller under the OrderAuthInfo extra. It is used to build the auth
     * request, to parse its response and to get the trade amount, and it is forwarded to the PIN
     * screen.
     */
    private OrderAuthInfo orderAuthInfo;

    /**
     * Converts the validity period from seconds to milliseconds for the timer, so 120 seconds
     * gives a 120000 ms delay. When the stop condition runs, it reports the order as cancelled,
     * leaves the screen and returns true.
     */
    private void startExpiryCountdown(int expirySeconds) {
        showToast("订单将在" + expirySeconds + "秒后过期！请尽快完成交易！", false);
        countdownTimer.schedule(new PollTimer.StopCondition() {
            @Override
            public boolean shouldStop() {
                finishWithResult(PayState.RESULT_PAY_CANCLE, "订单过有效期！");
                goBack();
                return true;
            }
        }, expirySeconds * 1000, 1000000L);
    }

    /**
     * Needs contentHeight, which init sets first, and also wires the header back view to
     * clickListener. The image is added without layout params, so it fills the frame. Both texts
     * are offset from the top and bottom by half the height left beside the image: content 1800
     * and image 600 give 600 px on each side, passed through pxToDp.
     */
    private View buildRootLayout() {
        getHeaderView().backView.setOnClickListener(clickListener);
        FrameLayout nfcRootLayout = new FrameLayout(hostActivity);
        nfcRootLayout.setBackgroundColor(SdkResources.ColorPalette.white);
        nfcRootLayout.setPadding(DensityUtil.dpToPx(hostActivity, 20), 0, 20, 0);
        nfcRootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView bgImageView = new ImageView(hostActivity);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), SdkResources.DrawableIds.getDrawableId(hostActivity, "pay_sdk_nfc_bg"));
        BitmapDrawable bitmapDrawable1 = new BitmapDrawable(getResources(), bitmap);
        final int bgImageHeight = bitmapDrawable1.getIntrinsicHeight();
        bgImageView.setImageDrawable(bitmapDrawable1);

        TextView nfcStatusText = new TextView(hostActivity);
        nfcStatusText.setText("请将银行卡置于手机背面\nNFC感应区");
        nfcStatusText.setTextColor(SdkResources.ColorPalette.accentBlueAlt);
        nfcStatusText.setGravity(Gravity.CENTER);
        nfcStatusText.setTextSize(16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.pxToDp(hostActivity, (contentHeight - bgImageHeight) / 2);
        nfcStatusText.setLayoutParams(params);

        TextView nfcBottomText = new TextView(hostActivity);
        nfcBottomText.setText("输入密码前请不要移开卡片");
        nfcBottomText.setTextColor(SdkResources.ColorPalette.slateBlue);
        nfcBottomText.setGravity(Gravity.CENTER);
        nfcBottomText.setTextSize(16);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.BOTTOM;
        params1.bottomMargin = DensityUtil.pxToDp(hostActivity, (contentHeight - bgImageHeight) / 2);
        nfcBottomText.setLayoutParams(params1);

        nfcRootLayout.addView(bgImageView);
        nfcRootLayout.addView(nfcStatusText);
        nfcRootLayout.addView(nfcBottomText);
        return nfcRootLayout;
    }

    /**
     * Shows loading, then posts the order request to the auth endpoint; both callbacks hide the
     * loading indicator before doing anything else.
     */
    private void requestOrderAuth() {
        showLoading();
        String authRequestBody = new PayRequestBuilder().buildOrderRequest(orderAuthInfo,
                ActivityStack.getInstance().nextTransactionNo(hostActivity, true));
        HttpRequester.getInstance().post(ApiConfig.Endpoints.authUrl, authRequestBody, new PayResponseCallback() {
            @Override
            protected void onSuccess2(String responseJson) {
                hideLoading();
                OrderAuthInfo authResult = new ResponseParser().parseOrderDetail(responseJson, orderAuthInfo);
                // A null parse result is routed through onFailure, so loading is hidden again and
                // the flow ends with REFUSE_PAY.
                if (authResult == null) {
                    onFailure("-1", "数据异常");
                    return;
                }
                // Integer.parseInt throws NumberFormatException if the validity period is not a
                // plain decimal integer. The countdown starts before the layout is set, and
                // waitingForCard is set last so card taps count only once the card screen is
                // showing.
                startExpiryCountdown(Integer.parseInt(authResult.getOrderValidityPeriod()));
                setContentView(buildRootLayout());
                waitingForCard = true;
            }

            @Override
            protected void onFailure(String responseJson, String errorMessage) {
                hideLoading();
                finishWithResult(PayState.REFUSE_PAY, "授权失败:" + errorMessage);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        registerActivity(this);
        // Must be set here, before requestOrderAuth can lead to buildRootLayout, which reads it.
        contentHeight = ScreenUtil.screenHeight - ScreenUtil.statusBarHeight;
        setTitle("NFC支付");
        countdownTimer = new PollTimer();
        // getExtras() returning null throws NullPointerException here, so the caller must supply
        // the OrderAuthInfo extra.
        orderAuthInfo = (OrderAuthInfo) getIntent().getExtras().get("OrderAuthInfo");
        // Clears any state left in the shared NFCPay instance before support is checked; onDestroy
        // resets it again.
        NFCPay.getInstance().reset();
        boolean isNfcSupported = NFCPay.getInstance().isSupportNfc(this);
        // Without NFC support the activity reports RESULT_PAY_ERROR and sends no auth request.
        if (!isNfcSupported) {
            finishWithResult(PayState.RESULT_PAY_ERROR, "您的设备不支持NFC功能,请选择其他方式支付");
        } else {
            requestOrderAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownTimer.cancelTimer();
        NFCPay.getInstance().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Acts only on tech-discovered intents and only while waitingForCard is true. Taps that
        // come before authorization finishes, or after a good read, are ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) && waitingForCard) {
            // The amount goes through padTo12. The transaction number comes from a separate
            // nextTransactionNo call, not the one made in requestOrderAuth.
            String amount = ActivityStack.getInstance().padTo12(orderAuthInfo.getAmount());
            String transactionNo = ActivityStack.getInstance().nextTransactionNo(hostActivity, true);
            NFCPay.getInstance().NfcTrade(intent, "0000000000000000", amount, transactionNo, new NFCPay.ReadCardCallback() {
                @Override
                public void result(Card card) {
                    // A null card ends the callback without changing waitingForCard, so the next
                    // tap is handled again.
                    if (card == null) return;
                    // An empty string from checkValues takes the success branch. Any other text is
                    // logged as the error while waitingForCard stays true, so the user can tap the
                    // card again.
                    String error = card.checkValues();
                    if (error.equals("")) {
                        Logger.info("%s", "刷卡成功");
                        ResultInfo nfcResult = new ResultInfo();
                        nfcResult.setMessage(card.getCardInfo());
                        // Wraps the card info in a ResultInfo marked disabled and passes it with
                        // the order to the PIN screen.
                        nfcResult.setEnabled(false);
                        final Intent next = new Intent(hostActivity, PayPwdActivity.class);
                        next.putExtra("OrderAuthInfo", orderAuthInfo);
                        next.putExtra("cardinfo", nfcResult);
                        startActivity(next);
                        // Cleared after PayPwdActivity is started, so further taps do not start a
                        // second trade.
                        waitingForCard = false;
                    } else {
                        Logger.error("传入参数有误，请重新贴卡！", "error:" + error);
                    }
                }
            }, NFCPay.PayType.TRADE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so NFC is opened again each time the screen returns to the
        // foreground.
        NFCPay.getInstance().openNfc(this);
    }
}

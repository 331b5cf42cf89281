/*
 * Asks for order authorisation as soon as the screen is created and shows a loading overlay
 * meanwhile. On success it starts an expiry countdown from the returned validity period and opens
 * PayBluetoothSCardActivity with the returned order info. On a failure or unparsable data it
 * broadcasts REFUSE_PAY. The countdown is cancelled in onDestroy.
 */
package com.rennemex.dspsdk.act;

import android.content.Intent;
import android.os.Bundle;

import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.payresult.PayResponseCallback;
import com.rennemex.dspsdk.request.PayRequestBuilder;
import com.rennemex.dspsdk.request.ResponseParser;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.ApiConfig;
import com.rennemex.dspsdk.util.PollTimer;
import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.task.PayState;

/**
 * 授权付款
 */

public final class CardPayActivity extends BaseThemeActivity {
    private OrderAuthInfo orderInfo;
    private PollTimer countdownTimer;

    @Override
    protected void init(Bundle savedInstanceState) {
        registerActivity(this);

        orderInfo = (OrderAuthInfo) getIntent().getSerializableExtra("OrderAuthInfo");
        countdownTimer = new PollTimer();
        showLoading();
        buildRootLayout();
    }

    /**
     * 启动定时器
     */
    private void startCountdown(int timeSec) {
        String msg = "订单将在" + timeSec + "秒后过期！请尽快完成交易！";

        showToast(msg, false);

        // The condition ends the order with a cancel broadcast and returns true. timeSec * 1000
        // converts seconds to milliseconds, so a period of "60" gives 60000.
        countdownTimer.schedule(new PollTimer.StopCondition() {
            @Override
            public boolean shouldStop() {
                finishWithResult(PayState.RESULT_PAY_CANCLE, "订单过有效期！");
                goBack();
                return true;
            }
        }, timeSec * 1000, 1000000L);
    }

    /**
     * Not the base class's private method of the same name; it builds the order request and posts
     * it to the authorisation endpoint.
     */
    private void buildRootLayout() {

        PayRequestBuilder payRequestBuilder = new PayRequestBuilder();
        String payParams = payRequestBuilder.buildOrderRequest(orderInfo, ActivityStack.getInstance().nextTransactionNo(hostActivity, true));
        HttpRequester.getInstance().post(ApiConfig.Endpoints.authUrl, payParams, new PayResponseCallback() {
            @Override
            protected void onSuccess2(String body) {
                ResponseParser responseParser = new ResponseParser();
                OrderAuthInfo authOrderInfo = responseParser.parseOrderDetail(body, orderInfo);
                // A null parse result is sent to onFailure, which hides the loading overlay and
                // broadcasts REFUSE_PAY, the same as a network failure.
                if (authOrderInfo == null) {
                    onFailure("-1", "数据异常");
                    return;
                }
                // parseInt throws NumberFormatException if the validity period is not a plain
                // integer.
                startCountdown(Integer.parseInt(authOrderInfo.getOrderValidityPeriod()));

                Intent intent = new Intent(hostActivity, PayBluetoothSCardActivity.class);
                intent.putExtra("OrderAuthInfo", authOrderInfo);

                startActivity(intent);
                hideLoading();
            }

            @Override
            protected void onFailure(String errorCode, String body) {
                hideLoading();
                finishWithResult(PayState.REFUSE_PAY, "授权失败:" + body);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy, which may broadcast a cancel of its own.
        countdownTimer.cancelTimer();
        super.onDestroy();
    }

}

/*
 * Sends a goods payment request without a card as soon as the screen is created, showing only the
 * loading overlay meanwhile. The decoded response body is broadcast as RESULT_ACCOUNT_PAY_SUCCESS,
 * and any failure is broadcast as RESULT_ACCOUNT_PAY_FAIL with the body appended. Unlike
 * CardPayActivity, it never calls registerActivity.
 */
package com.rennemex.dspsdk.act;

import android.os.Bundle;

import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.payresult.PayResponseCallback;
import com.rennemex.dspsdk.request.PayRequestBuilder;
import com.rennemex.dspsdk.request.ResponseParser;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.ApiConfig;
import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.task.PayState;

public final class NoCardPayActivity extends BaseThemeActivity {
    private OrderAuthInfo orderInfo;

    @Override
    protected void init(Bundle savedInstanceState) {
        orderInfo = (OrderAuthInfo) getIntent().getSerializableExtra("OrderAuthInfo");
        showLoading();
        buildRootLayout();
    }

    private void buildRootLayout() {
        PayRequestBuilder payRequestBuilder = new PayRequestBuilder();
        String payParams = payRequestBuilder.buildGoodsRequest(orderInfo, ActivityStack.getInstance().nextTransactionNo(hostActivity, true));
        HttpRequester.getInstance().post(ApiConfig.Endpoints.noCardAuthUrl, payParams, new PayResponseCallback() {
            @Override
            protected void onSuccess2(String body) {
                // The overlay is removed before finishWithResult closes the activities.
                hideLoading();
                ResponseParser responseParser = new ResponseParser();
                String payResponse = responseParser.decodeBody(body);
                finishWithResult(PayState.RESULT_ACCOUNT_PAY_SUCCESS, payResponse);
            }

            @Override
            protected void onFailure(String errorCode, String body) {
                hideLoading();
                finishWithResult(PayState.RESULT_ACCOUNT_PAY_FAIL, "授权失败:" + body);
            }
        });
    }
}

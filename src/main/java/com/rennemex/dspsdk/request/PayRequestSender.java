/*
 * Runs the user-detail and record-list queries. Each builds an encrypted body with
 * PayRequestBuilder and posts it through the HttpRequester singleton to an ApiConfig endpoint. The
 * PayResponseCallback outcome is then mapped onto the caller's PayCallback: RESULT_SUCCESS with
 * the result string, or RESULT_FAIL with the message.
 */
package com.rennemex.dspsdk.request;

import android.content.Context;

import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.payresult.PayResponseCallback;
import com.rennemex.dspsdk.task.PayCallback;
import com.rennemex.dspsdk.task.PayState;
import com.rennemex.dspsdk.util.ApiConfig;

public final class PayRequestSender {
    public void submitUserQuery(final Context context,
                                final String id, final String mobileNo,
                                final PayCallback callback) {
        PayRequestBuilder userRequestBuilder = new PayRequestBuilder();
        String body = userRequestBuilder.buildUserRequest(id, mobileNo);
        HttpRequester.getInstance().post(ApiConfig.Endpoints.transFlowDetailUrl, body, new PayResponseCallback() {
            @Override
            protected void onSuccess2(String result) {
                callback.result(PayState.RESULT_SUCCESS, result);
            }

            @Override
            protected void onFailure(String code, String msg) {
                // The failure code is dropped; transport errors also arrive here through onError,
                // with only the message kept.
                callback.result(PayState.RESULT_FAIL, msg);

            }

        });

    }

    public void submitRecordQuery(final Context context,
                                  final String mobileNo, String fromMobileNo,
                                  String pageIndex, String pageSize,
                                  final PayCallback callback) {
        PayRequestBuilder recordRequestBuilder = new PayRequestBuilder();
        String body = recordRequestBuilder.buildRecordListRequest(mobileNo, fromMobileNo, pageIndex, pageSize);
        // Same flow as submitUserQuery but against the list endpoint, passing the paging values
        // through unchanged.
        HttpRequester.getInstance().post(ApiConfig.Endpoints.transFlowListUrl, body, new PayResponseCallback() {
            @Override
            protected void onSuccess2(String result) {
                // Success hands on the "result" string as is, without parsing it.
                callback.result(PayState.RESULT_SUCCESS, result);
            }

            @Override
            protected void onFailure(String code, String msg) {
                callback.result(PayState.RESULT_FAIL, msg);
            }

        });
    }

}

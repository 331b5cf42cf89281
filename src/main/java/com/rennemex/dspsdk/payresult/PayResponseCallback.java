/*
 * Turns the HTTP layer's success and error callbacks into two outcomes for subclasses: onSuccess2
 * with the response's "result" string when mate.code is "0000", otherwise onFailure with a code
 * and message.
 */
package com.rennemex.dspsdk.payresult;

import org.json.JSONObject;

import com.rennemex.dspsdk.http.HttpCallback;

public abstract class PayResponseCallback extends HttpCallback {
    private String errorCode = "-1";

    protected abstract void onSuccess2(String result);

    protected abstract void onFailure(String code, String msg);

    /**
     * Transport errors and unreadable envelopes reach onFailure with code "-1".
     */
    @Override
    protected void onError(Throwable error, String msg) {
        onFailure(errorCode, msg);
    }

    @Override
    protected void onSuccess(String response) {
        // Set once a handler is called, so an exception thrown inside it is not reported again.
        boolean delivered = false;
        try {
            JSONObject resJson = new JSONObject(response);
            JSONObject mate = resJson.getJSONObject("mate");
            String code = mate.getString("code");
            // Only the exact string "0000" counts as success; any other code, such as "0", takes
            // the failure branch.
            if ("0000".equals(code)) {
                String result = resJson.getString("result");
                delivered = true;
                onSuccess2(result);
            } else {
                String msg = mate.getString("msg");
                delivered = true;
                onFailure(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing "result" or "msg" key throws before delivered is set, so that case reaches
            // onFailure with "-1" and the parser's message.
            if (!delivered) {
                onFailure(errorCode, e.getMessage());
            }
        }
    }
}

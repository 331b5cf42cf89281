package com.jalvirex.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.mobile.account.request.PostRequest;

import java.util.HashMap;

/**
 * 上报见证步骤: form post of the params to params["url"], funcNo 501303.
 */
public class ReportStepRequest extends PostRequest {

    public ReportStepRequest(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener, "501303", false);
    }
}

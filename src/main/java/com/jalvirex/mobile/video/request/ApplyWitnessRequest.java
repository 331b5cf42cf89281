package com.jalvirex.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.mobile.account.request.PostRequest;

import java.util.HashMap;

/**
 * 申请视频见证排队: form post of the params to params["url"], funcNo 501301.
 */
public class ApplyWitnessRequest extends PostRequest {

    public ApplyWitnessRequest(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener, "501301", false);
    }
}

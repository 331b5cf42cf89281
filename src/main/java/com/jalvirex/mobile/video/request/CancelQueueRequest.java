package com.jalvirex.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.mobile.account.request.PostRequest;

import java.util.HashMap;

/**
 * 取消排队: form post of the params to params["url"], funcNo 501302.
 */
public class CancelQueueRequest extends PostRequest {

    public CancelQueueRequest(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener, "501302", false);
    }
}

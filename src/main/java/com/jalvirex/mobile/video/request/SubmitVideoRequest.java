package com.jalvirex.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.mobile.account.request.PostRequest;

import java.util.HashMap;

/**
 * 提交单向视频: form post of the params to params["url"], funcNo 501304.
 */
public class SubmitVideoRequest extends PostRequest {

    public SubmitVideoRequest(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener, "501304", false);
    }
}

package com.jalvirex.mobile.account.request;

import com.android.thinkive.framework.network.ResponseListener;

import java.util.HashMap;

/**
 * 上传文件: funcNo 501300, multipart post of params["filePath"] with the other params to params["url"]; the answer's
 * results[0] carries the file's secret and filepath on the server.
 */
public class UploadFileRequest extends PostRequest {

    public UploadFileRequest(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener, "501300", true);
    }
}

package com.jalvirex.mobile.account.task;

import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.mobile.account.request.UploadFileRequest;

import java.util.HashMap;

/**
 * 影像上传: the same upload as UploadFileRequest, for the photo screens.
 */
public class FileUploadTask extends UploadFileRequest {

    public FileUploadTask(HashMap<String, String> params, ResponseListener listener) {
        super(params, listener);
    }
}

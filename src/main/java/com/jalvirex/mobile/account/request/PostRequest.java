package com.jalvirex.mobile.account.request;

import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ResponseListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts the params to params["url"] (the "url" entry itself is not sent) and answers the listener on
 * the main thread with the JSON object {error_no, error_info, results[]}, or with the error. The
 * field "funcNo" names the server function. When uploadFile is set, params["filePath"] is sent as the
 * multipart part "file" instead of a field.
 */
public class PostRequest implements Runnable {

    private final HashMap<String, String> params;
    private final ResponseListener listener;
    private final boolean uploadFile;
    private final String funcNo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PostRequest(HashMap<String, String> params, ResponseListener listener, String funcNo, boolean uploadFile) {
        this.params = params;
        this.funcNo = funcNo;
        this.listener = listener;
        this.uploadFile = uploadFile;
    }

    @Override
    public void run() {
        HashMap<String, String> fields = new HashMap<String, String>(params);
        String url = fields.remove("url");
        fields.put("funcNo", funcNo);
        File file = null;
        if (uploadFile) {
            String filePath = fields.remove("filePath");
            file = filePath == null ? null : new File(filePath);
        }
        try {
            if (uploadFile && (file == null || !file.exists())) {
                throw new java.io.FileNotFoundException("文件不存在: " + file);
            }
            String body = NetWorkService.getInstance().post(url, fields, "file", file);
            final JSONObject json = new JSONObject(body);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(json);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorResponse(e);
                }
            });
        }
    }
}

/*
 * Pipe HTTP request that sends licai parameters as a signed form, with a SignPlugin added when the
 * request is built. get and post both take the "data" entry from the param map, sign it with
 * LicaiUtils.frontSign, resolve relative urls against baseUrl and pass a PipeParam to excute. They
 * differ only in the payload field name ("reqContent" or "req") and the log level, and both set
 * the method to PUT.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Context;

import com.rennemex.dianshua.activity.mine.licai.JfLicaiRequestParams;
import com.rennemex.dianshua.activity.mine.licai.LicaiUtils;
import com.rennemex.dianshua.activity.mine.licai.SignPlugin;
import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.request.AsyncHttpRequest;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeRequest;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.PipeResponseHandler;
import com.dramevex.pipe.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class RequestWithWeb extends AsyncHttpRequest implements PipeRequest<JfLicaiRequestParams> {

    /**
     * 构造函数，添加签名插件
     * <p/>
     * * @param context 上下文
     */
    public RequestWithWeb(Context context, String url) {
        super(context, url);
        // Added once per instance in the constructor, before any request is sent.
        addPlugin(new SignPlugin());
    }

    @Override
    public void get(JfLicaiRequestParams param, PipeResponse callBack) {
        String url = param.getUrl();
        ConcurrentHashMap<String, String> map = param.getParamMap();
        List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
        // Only the "data" entry is sent and other map entries are ignored; a missing key yields
        // null, which is still passed to frontSign.
        String reqContent = map.get("data");
        Log.d("reqContent", "reqContent=" + reqContent);
        parms.add(new BasicNameValuePair("reqContent", reqContent));
        String sign = LicaiUtils.frontSign(reqContent);
        parms.add(new BasicNameValuePair("sign", sign));
        PipeParam pipeParam = new PipeParam();
        if (!url.contains("http://") && !url.contains("https://")) {
            pipeParam.setUrl(baseUrl + url);
        } else {
            pipeParam.setUrl(url);
        }
        pipeParam.setList(parms);
        pipeParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
        pipeParam.setCallBack(callBack);
        pipeParam.setContext(getContext());
        // The cache key is the url as given, before any baseUrl prefix.
        pipeParam.setCacheKey(url);
        pipeParam.setResHandler(new PipeResponseHandler());
        excute(pipeParam);


    }

    @Override
    public void post(JfLicaiRequestParams param, PipeResponse callBack) {
        String url = param.getUrl();
        ConcurrentHashMap<String, String> map = param.getParamMap();
        List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
        String reqLoginInAuthContent = map.get("data");
        Log.e("reqContent", "new_login_reqContent=" + reqLoginInAuthContent);
        // The payload goes under the field name "req" here, while get uses "reqContent".
        parms.add(new BasicNameValuePair("req", reqLoginInAuthContent));
        String sign = LicaiUtils.frontSign(reqLoginInAuthContent);
        parms.add(new BasicNameValuePair("sign", sign));

        PipeParam pipeParam = new PipeParam();
        if(!url.contains("http://")&& !url.contains("https://")){
            pipeParam.setUrl(baseUrl+url);
        }else{
            pipeParam.setUrl(url);
        }
        pipeParam.setList(parms);
        pipeParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
        pipeParam.setCallBack(callBack);
        pipeParam.setCacheKey(url);
        pipeParam.setContext(getContext());
        pipeParam.setResHandler(new PipeResponseHandler());
        excute(pipeParam);

    }

}

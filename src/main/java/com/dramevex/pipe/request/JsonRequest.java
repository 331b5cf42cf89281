/*
 * Sends JsonRequestParams through the base pipeline, and both methods use the POST method. get
 * sends the parameter list as form pairs. post sends the raw string held by the params as the
 * body, with a JSON content type header. Both key the cache by the unresolved sub-url alone.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;

import java.util.concurrent.ConcurrentHashMap;

public class JsonRequest extends AsyncHttpRequest implements PipeRequest<JsonRequestParams>{

    public JsonRequest(Context context,String baseUrl){
        super(context,baseUrl);
    }

    @Override
    public void get(JsonRequestParams params, PipeResponse response) {
        String url = params.getSubUrl();
        PipeParam<Object> p = new PipeParam<Object>();
        if (url.contains("http://") || url.contains("https://"))
            p.setUrl(url);
        else
            p.setUrl(baseUrl +url);

        // Left empty, so get adds no headers of its own.
        ConcurrentHashMap<String, String> head = new ConcurrentHashMap<String, String>();
        p.setList(params.getParamsList());
        // get still uses POST, so the server sees a POST carrying the form pairs.
        p.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        p.setCallBack(response);
        p.setCacheKey(url);
        p.setmHeader(head);

        p.setResHandler(new PipeResponseHandler());
        excute(p);
    }

    @Override
    public void post(JsonRequestParams params, PipeResponse response) {
        String url = params.getSubUrl();
        PipeParam<Object> p = new PipeParam<Object>();
        if (url.contains("http://") || url.contains("https://"))
            p.setUrl(url);
        else
            p.setUrl(baseUrl +url);
        ConcurrentHashMap<String, String> head = new ConcurrentHashMap<String, String>();
        head.put("Content-Type", "application/json;charset=UTF-8");

        // The body is the single string stored by JsonRequestParams.put; no parameter list is set
        // here.
        p.setParams(params.getParam());
        p.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        p.setCallBack(response);
        p.setCacheKey(url);
        p.setmHeader(head);
        p.setResHandler(new PipeResponseHandler());
        excute(p);
    }
}

/*
 * Holds one request as it moves through the pipe. ConnectHelper reads the URL, method, headers,
 * form list and raw params to send it, then writes the code and response text back.
 * AsyncHttpClient then passes the same object to its resHandler.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

/**
 * Everything one request carries through the pipe: where and how it is sent, its plugins and
 * callback, and, once answered, the status code and the response text.
 */
public class PipeParam<T> {
    private Context context;
    private String url;
    /**
     * These form pairs are sent by ConnectHelper as the query string for GET and PUT, or as the
     * url-encoded body for POST.
     */
    private List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
    private String params;
    /**
     * Each entry is copied onto the connection. If a null map is set here, it is skipped rather
     * than causing a failure.
     */
    private ConcurrentHashMap<String, String> mHeader = new ConcurrentHashMap<String, String>();
    /**
     * Defaults to POST, and ConnectHelper also treats null as POST.
     */
    private ConnectHelper.REQUESTMETHOD mothod = ConnectHelper.REQUESTMETHOD.POST;
    private PipeResponse callBack;
    /**
     * AsyncHttpClient calls sendResponseMessageNew on this handler right after connect, so it has
     * to be set before the request is sent.
     */
    private PipeResponseHandler resHandler;
    private List<PipePlugin> plugins = new ArrayList<PipePlugin>();
    private String cacheKey;
    private Class<?> claz;
    /**
     * Stays 0 until the request is answered, and is also set to 0 when the connection fails, so 0
     * cannot tell the two cases apart.
     */
    private int code;
    /**
     * Null until the request is answered; an empty string when an error status came without a
     * body.
     */
    private String responseStr;
    private HttpResponse response;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<BasicNameValuePair> getList() {
        return list;
    }

    public void setList(List<BasicNameValuePair> list) {
        this.list = list;
    }

    /**
     * Raw request body; when set it is sent instead of the form list.
     */
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public ConcurrentHashMap<String, String> getmHeader() {
        return mHeader;
    }

    public void setmHeader(ConcurrentHashMap<String, String> mHeader) {
        this.mHeader = mHeader;
    }

    public ConnectHelper.REQUESTMETHOD getMothod() {
        return mothod;
    }

    public void setMothod(ConnectHelper.REQUESTMETHOD mothod) {
        this.mothod = mothod;
    }

    public PipeResponse getCallBack() {
        return callBack;
    }

    public void setCallBack(PipeResponse callBack) {
        this.callBack = callBack;
    }

    public PipeResponseHandler getResHandler() {
        return resHandler;
    }

    public void setResHandler(PipeResponseHandler resHandler) {
        this.resHandler = resHandler;
    }

    public List<PipePlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<PipePlugin> plugins) {
        this.plugins = plugins;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public Class<?> getClaz() {
        return claz;
    }

    public void setClaz(Class<?> claz) {
        this.claz = claz;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }
}

/*
 * A mutable description of one HTTP call. Callers fill the public fields and pass the object on.
 * params and headers are LinkedHashMaps, so they keep their insertion order.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求描述，交给 HttpClientManager.send 发送
 */
public class Request {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    /** 请求体类型 */
    public enum ContentType {
        JSON
    }

    public Method method = Method.GET;
    public String url;
    public String tag;
    /** JSON 请求体，mediaType 为 JSON 时发送 */
    public String body;
    public ContentType mediaType;
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public Map<String, String> headers = new LinkedHashMap<String, String>();
    /** 结果回调，为空时同步发送并丢弃结果 */
    public ResponseBinder binder;

    /**
     * The GET initializer runs before this constructor, which then overwrites it with the given
     * method, so passing null leaves method null rather than GET.
     */
    public Request(Method method, String url) {
        this.method = method;
        this.url = url;
    }
}

package com.dramevex.pipe.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sub URL plus the name/value pairs sent as form fields (or query string).
 */
public class PipeRequestParams {
    private String subUrl = "";
    protected ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<String, String>();

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }

    public String getSubUrl() {
        return subUrl;
    }

    /**
     * A null value is stored as an empty string.
     */
    public void put(String key, String value) {
        paramMap.put(key, value == null ? "" : value);
    }

    public ConcurrentHashMap<String, String> getParamMap() {
        return paramMap;
    }

    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}

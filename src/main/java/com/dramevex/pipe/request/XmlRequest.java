/*
 * Each method builds a request text from the params' api name and parameter map with CreateRequest
 * and wraps it as the single form field requestXml. It then resolves the url against baseUrl and
 * hands the PipeParam to excute. The cache key is the unresolved url from getUrl. Both post
 * methods send with PUT and attach the Context, and the second also records a target class. get
 * sends with POST and sets no Context.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.utils.Log;
import com.dramevex.pipe.xml.CreateRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class XmlRequest extends AsyncHttpRequest implements PipeRequest<JfXmlRequestParams>{

    public XmlRequest(Context context,String baseUrl){
        super(context,baseUrl);
    }

    @Override
    public void post(JfXmlRequestParams param, PipeResponse r) {
        String url = param.getUrl();
        String content = param.getApi();
        ConcurrentHashMap<String, String> map = param.getParamMap();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        // A CreateRequest is fetched for this object's Context on every call, and the text is
        // built from the api name and the parameter map.
        String reqData = CreateRequest.getInstance(getContext()).createSendData(content, map);
        Log.d("requestXml", "requestXml=" + reqData);
        // The server receives one form pair named requestXml holding the whole generated text, not
        // one pair per map entry.
        list.add(new BasicNameValuePair("requestXml", reqData));
        PipeParam<Object> mHttpParam = new PipeParam<Object>();

        if (url.contains("http://") || url.contains("https://"))
            mHttpParam.setUrl(url);
        else
            mHttpParam.setUrl(baseUrl +url);
        mHttpParam.setList(list);
        // post sends with PUT, while get below uses POST.
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
        mHttpParam.setCallBack(r);
        mHttpParam.setCacheKey(url);
        // Only the post methods set the Context on the PipeParam.
        mHttpParam.setContext(getContext());
        mHttpParam.setResHandler(new PipeResponseHandler());
        excute(mHttpParam);
    }

    @Override
    public void get(JfXmlRequestParams param, PipeResponse r) {
        String url = param.getUrl();
        String content = param.getApi();

        ConcurrentHashMap<String, String> map = param.getParamMap();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        String reqData = CreateRequest.getInstance(getContext()).createSendData(content, map);
        list.add(new BasicNameValuePair("requestXml", reqData));
        PipeParam<Object> mHttpParam = new PipeParam<Object>();

        if (url.contains("http://") || url.contains("https://"))
            mHttpParam.setUrl(url);
        else
            mHttpParam.setUrl(baseUrl +url);
        mHttpParam.setList(list);
        // get uses POST here, so none of the three methods sends a GET.
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        mHttpParam.setCallBack(r);
        mHttpParam.setCacheKey(url);
        mHttpParam.setResHandler(new PipeResponseHandler());
        excute(mHttpParam);
    }

    /**
     * Same as post(param, r), but also stores clazz on the PipeParam through setClaz for later
     * stages to read.
     */
    public <T> void post(JfXmlRequestParams param, Class<T> clazz, PipeResponse r) {
        String url = param.getUrl();
        String content = param.getApi();
        ConcurrentHashMap<String, String> map = param.getParamMap();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        String reqData = CreateRequest.getInstance(getContext()).createSendData(content, map);
        Log.d("requestXml", "requestXml=" + reqData);
        list.add(new BasicNameValuePair("requestXml", reqData));
        PipeParam<Object> mHttpParam = new PipeParam<Object>();

        if (url.contains("http://") || url.contains("https://"))
            mHttpParam.setUrl(url);
        else
            mHttpParam.setUrl(baseUrl +url);
        mHttpParam.setList(list);
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
        mHttpParam.setCallBack(r);
        mHttpParam.setCacheKey(url);
        mHttpParam.setClaz(clazz);
        mHttpParam.setContext(getContext());
        mHttpParam.setResHandler(new PipeResponseHandler());

        excute(mHttpParam);
    }

}

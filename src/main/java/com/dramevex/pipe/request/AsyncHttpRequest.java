/*
 * Base for the request classes. Each doGet or doPost variant resolves the url against baseUrl and
 * fills a PipeParam with the parameters, method, callback, cache key and a new
 * PipeResponseHandler, then hands it to excute. excute attaches the plugin list and runs every
 * plugin's prepare in the order added. Only after that does it pass the PipeParam to the
 * AsyncHttpClient. Plugins added before a call take part in that request.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.AsyncHttpClient;
import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpRequest {
    private Context context;
    private List<PipePlugin> plugins;
    /**
     * Obtained from AsyncHttpClient.getInstance() in the constructor; excute sends every prepared
     * request through it.
     */
    private AsyncHttpClient pool;
    public String baseUrl = "";

    public AsyncHttpRequest(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        pool = AsyncHttpClient.getInstance();
        plugins = new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * add plugin to request, plugin add in order
     */
    public PipeRequest addPlugin(PipePlugin p){
        // Duplicates (by equals) are skipped, so a plugin runs once per request. First-add order
        // fixes the prepare order, and response handling runs the plugins in reverse.
        if(!plugins.contains(p)){
            plugins.add(p);
        }
       // The cast needs the runtime class to implement PipeRequest, as GeneralRequest, JsonRequest
       // and XmlRequest do. It lets calls chain, as in addPlugin(a).addPlugin(b).
       return (PipeRequest)this;
    }

    protected void doGet(String url, List<BasicNameValuePair> list, PipeResponse c) {
        PipeParam<Object> mHttpParam = new PipeParam<Object>();
        // The test is contains, not startsWith, so any url holding a scheme anywhere is used as
        // is.
        if (url.contains("http://") || url.contains("https://"))
            mHttpParam.setUrl(url);
        else
            mHttpParam.setUrl(baseUrl + url);
        mHttpParam.setList(list);
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
        mHttpParam.setCallBack(c);
        // The key is the url as passed plus the parameters, not the resolved url.
        mHttpParam.setCacheKey(list == null ? url : url + list.toString());
        mHttpParam.setResHandler(new PipeResponseHandler());
        excute(mHttpParam);
    }

    protected void doGet(PipeRequestParams params, PipeResponse c) {
        PipeParam<Object> p = new PipeParam<Object>();
        // With null params the request goes to baseUrl with no parameter list and no cache key
        // set.
        if (params != null) {
            String url = params.getSubUrl();
            if (url.contains("http://") || url.contains("https://"))
                p.setUrl(url);
            else
                p.setUrl(baseUrl + url);
            p.setList(params.getParamsList());
            // The key is the sub-url only, so calls that differ only in parameters share a key.
            p.setCacheKey(url);
        }else {
            p.setUrl(baseUrl);
        }
        p.setMothod(ConnectHelper.REQUESTMETHOD.GET);
        p.setCallBack(c);
        p.setResHandler(new PipeResponseHandler());
        excute(p);
    }

    protected void doPost(String url, List<BasicNameValuePair> list, PipeResponse c) {
        PipeParam<Object> mHttpParam = new PipeParam<Object>();
        if (url.contains("http://") || url.contains("https://"))
            mHttpParam.setUrl(url);
        else
            mHttpParam.setUrl(baseUrl + url);
        mHttpParam.setList(list);
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        mHttpParam.setCallBack(c);
        // Unlike doGet with a list, the key ignores the parameters.
        mHttpParam.setCacheKey(url);
        mHttpParam.setResHandler(new PipeResponseHandler());
        excute(mHttpParam);
    }

    protected void doPost(PipeRequestParams params, PipeResponse c) {
        PipeParam<Object> p = new PipeParam<Object>();
        if (params != null) {
            String url = params.getSubUrl();
            if (url.contains("http://") || url.contains("https://"))
                p.setUrl(url);
            else
                p.setUrl(baseUrl + url);
            p.setList(params.getParamsList());
            p.setCacheKey(url);
        }else {
            p.setUrl(baseUrl);
        }
        p.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        p.setCallBack(c);
        p.setResHandler(new PipeResponseHandler());
        excute(p);
    }


    /**
     * let every plugin prepare the request, then send it; a failing plugin cancels it
     */
    protected void excute(PipeParam param){
        // Attached before prepare so the plugins and the response handler see the same list in the
        // same order.
        param.setPlugins(plugins);
        try {
            for(PipePlugin p : plugins){
                p.prepare(param);
            }
        }catch (Exception e){
            // Returns without sending and without calling the callback, so the caller is not told
            // the request was dropped. Plugins that already prepared are not told either.
            return;
        }
        pool.sendRequestPipe(param);
    }

}

/*
 * Turns a JfXmlRequestParams into a PipeParam and hands it to AsyncHttpRequest's excute. Each
 * method builds the request XML from the params' api name and parameter map through CreateRequest,
 * and wraps it as a single requestXml name-value pair. It then resolves the target address against
 * baseUrl and attaches the response callback and a new PipeResponseHandler. The three methods
 * differ in the method constant they set, whether the XML is URL-decoded first, whether the
 * context is attached, and whether a result class is passed on.
 */
package com.rennemex.dianshua.api.login;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.request.AsyncHttpRequest;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeRequest;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.PipeResponseHandler;
import com.dramevex.pipe.utils.Log;
import com.dramevex.pipe.xml.CreateRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class XmlRequest extends AsyncHttpRequest implements PipeRequest<JfXmlRequestParams> {

	public XmlRequest(Context context, String baseUrl){
		super(context,baseUrl);
	}
	@Override
	public void get(JfXmlRequestParams params,PipeResponse response) {
		String url = params.getUrl();
		String api = params.getApi();
		ConcurrentHashMap<String, String> paramMap = params.getParamMap();
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext()).createSendData(api, paramMap); //创建请求数据
		list.add(new BasicNameValuePair("requestXml", sendData));
		
		PipeParam param = new PipeParam();
		if(url.contains("http://")||url.contains("https://")){
			param.setUrl(url);
		}
		else {
			param.setUrl(baseUrl+url);
		}
		param.setList(list);
		param.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		param.setCallBack(response);
		// The cache key is the url as passed, not the resolved address and not the parameters, so
		// calls to one url with different parameters share a key.
		param.setCacheKey(url);
		param.setResHandler(new PipeResponseHandler());
		excute(param);
	}

	@Override
	public void post(JfXmlRequestParams params,PipeResponse response) {
		String url = params.getUrl();
		String api = params.getApi();
		ConcurrentHashMap<String, String> paramMap = params.getParamMap();
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext()).createSendData(api, paramMap); //创建请求数据
		Log.d("requestXml", "requestXml="+sendData);
		// Only this method URL-decodes the XML before adding it; the other two send it exactly as
		// created.
		list.add(new BasicNameValuePair("requestXml", URLDecoder.decode(sendData)));
		
		PipeParam param = new PipeParam();
		if(url.contains("http://")||url.contains("https://")){
			param.setUrl(url);
		}
		else {
			param.setUrl(baseUrl+url);
		}
		param.setList(list);
		param.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
		param.setCallBack(response);
		param.setCacheKey(url);
		// The two post variants attach the context to the PipeParam, while get does not.
		param.setContext(getContext());
		param.setResHandler(new PipeResponseHandler());
		excute(param);
	}
	/**
	 * 数据请求并且返回实体对象
	 */
	public <T> void post(JfXmlRequestParams params,Class<T> claz,PipeResponse response) {
		String url = params.getUrl();
		String api = params.getApi();
		ConcurrentHashMap<String, String> paramMap = params.getParamMap();
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext()).createSendData(api, paramMap); //创建请求数据
		Log.d("requestXml", "requestXml="+sendData);
		list.add(new BasicNameValuePair("requestXml", sendData));
		
		PipeParam param = new PipeParam();
		if(url.contains("http://")||url.contains("https://")){
			param.setUrl(url);
		}
		else {
			param.setUrl(baseUrl+url);
		}
		param.setList(list);
		param.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
		param.setCallBack(response);
		param.setCacheKey(url);
		// Besides leaving the XML undecoded, this is the only difference from the two-argument
		// post: the result class travels with the request.
		param.setClaz(claz);
		param.setContext(getContext());
		param.setResHandler(new PipeResponseHandler());
		excute(param);
	}

	

}

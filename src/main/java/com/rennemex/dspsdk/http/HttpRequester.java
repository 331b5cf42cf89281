/*
 * Runs JSON POST requests asynchronously through one shared Apache HttpClient and reports each
 * result to an HttpCallback. Callers must call initConfig first: it creates the RequestConfig and
 * builds the client from its timeouts and encoding, and post reads both. post checks the URL
 * scheme, sets the config mode, adds the JSON Content-Type and body, and hands a RequestTask to a
 * three-thread pool. The RequestTask is created on the calling thread, so the callbacks are posted
 * back to that thread's Looper while the network call runs on a pool thread. Scheme errors and
 * submission failures go to the same callback through a RequestTask built around the error.
 */
package com.rennemex.dspsdk.http;

import android.content.Context;
import android.text.TextUtils;

import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.SetCookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicExpiresHandler;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.rennemex.debug.log.Logger;

/**
 * 描述:AsyncReq
 */
@SuppressWarnings("all")
public final class HttpRequester {

	/**线程池*/
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** DefaultHttpClient */
    private DefaultHttpClient httpClient;
    /** 异步请求配置 */
    private RequestConfig config;
    /**
     * Lazily created singleton; getInstance and init2 both hand out this one object.
     */
    private static HttpRequester instance;
    /**
     * Shared by every caller; init2 passes it the Context, and validateUrl calls prepare on it
     * whenever isReady reports false.
     */
    public static ContextHelper helper = new ContextHelper();

    private HttpRequester() {
    }
    
    /** 
	* @Description: 获取HttpRequester实例
    */  
    public static HttpRequester getInstance() {
    	
        // Created on the first call and reused after that.
        if (null == instance) {
            instance = new HttpRequester();
        }
        
        return instance;
    }

    private HttpEntityEnclosingRequestBase attachBody(String data, HttpEntityEnclosingRequestBase request) {
        
        // A null body leaves the request without an entity; an exception while building the
        // StringEntity is swallowed, so the request is still sent, but without a body.
        if (null != data) {
        
        	// The body is encoded with config's request encoding, which RequestConfig sets to
        	// UTF-8.
        	try {
        		/**添加body*/
                request.setEntity(new StringEntity(data + "", config.getRequestEncoding()));
                
            } catch (Exception e) {
            	
            }
        }
        
        return request;
    }

    /** 
	* @Description: 验证http或https 
	* @param  url
	* @param  callback   
	* @return void  
	*/ 
    private void validateUrl(String url, HttpCallback callback) {
    	
    	Logger.log("url == %s",url);
    	
        // A bad scheme is reported asynchronously: the RequestTask constructor posts MSG_ERROR to
        // this thread's Looper, so only onError fires, without onStart or onFinish. The return
        // leaves only this method, which is why post repeats the check.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            
        	new RequestTask(new Error(url + " error! check your http or https."), callback);
        	return;
        }
        if (!helper.isReady()) {
        	helper.prepare();
        }
    }

    /**
	 * 异步请求，并回调callback<br/>
	 */
    private void execute(HttpUriRequest request, HttpCallback callback) {
    	
    	// The pool has three threads, so at most three requests run at once and later ones wait in
    	// its queue.
    	try {
    		
    		// If the calling thread is interrupted, nothing is submitted and no callback fires.
    		if (!Thread.currentThread().isInterrupted()) {
            	
    			/** 添加执行任务 */
            	Future<String> f = executor.submit(new RequestTask(httpClient, request, callback, config));
                
            	/** 任务已完成时关闭连接 */
            	shutdownIfDone(httpClient, f);
            }
        } catch (Exception e) {
        	// Any exception from submitting reaches callback.onError on the calling thread's
        	// Looper.
        	new RequestTask(e, callback);
        }
    }

    /**
     * Runs right after submit, so it acts only if the task has already finished; it then closes
     * the finished task's idle connection, and the client shared by all requests stays usable.
     */
    private void shutdownIfDone(DefaultHttpClient client, Future<String> f) {
        if (f.isDone()) {
            client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            f.cancel(true);
        }
    }

    /**
	* @Description: 创建Httpclient 
	* @return DefaultHttpClient  
	*/ 
    private DefaultHttpClient createClient() {
    	
        try {
            if (null == config) {
                throw new NullPointerException("Please first initialize code:AsyncReq.getInstance().init()");
            }
            
            HttpParams params = new BasicHttpParams();
            
            // RequestConfig stores seconds and returns milliseconds, so the default 30 becomes a
            // 30000 ms connect timeout and a 30000 ms read timeout.
            HttpConnectionParams.setConnectionTimeout(params, config.getConnectTimeout());
            HttpConnectionParams.setSoTimeout(params, config.getReadTimeout());
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            
            /** 设置http和https支持  */
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // This KeyStore is never loaded here and is only handed to the TlsSocketFactory
            // superclass; the sockets themselves come from that factory's own SSLContext.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
            
            // The thread-safe connection manager lets the three pool threads share this single
            // client.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            DefaultHttpClient client = new DefaultHttpClient(cm, params);

            client.getParams().setParameter("http.protocol.content-charset", config.getRequestEncoding());
            /**
             * 注册lenient cookie策略，expires为空时不设置过期时间
             */
            client.getCookieSpecs().register("lenient", new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new LenientCookieSpec();
                }
            });
            
            // Without this policy the client would keep its default cookie spec, and the lenient
            // expires handling would not apply.
            HttpClientParams.setCookiePolicy(client.getParams(), "lenient");
            
            return  client;
            
        } catch (Throwable e) {
            // rethrow lets checked exceptions such as KeyStoreException leave without a throws
            // clause; initConfig catches them as Exception.
            throw rethrow(e);
        }
    }

    /**
     * The cast to the inferred T is unchecked and erased, so the original throwable is thrown
     * unchanged; the RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    class LenientCookieSpec extends BrowserCompatSpec {
    	
        public LenientCookieSpec() {
            super();
            
            registerAttribHandler("expires", new BasicExpiresHandler(new String[]{DateUtils.PATTERN_RFC1123, DateUtils.PATTERN_RFC1036, DateUtils.PATTERN_ASCTIME}) {
            	
                @Override
                public void parse(final SetCookie cookie, final String value) throws org.apache.http.cookie.MalformedCookieException {
                	
                    // A null or empty expires value clears the expiry instead of failing to parse;
                    // other values must match the RFC 1123, RFC 1036 or asctime pattern.
                    if (TextUtils.isEmpty(value)) {
                        cookie.setExpiryDate(null);
                    } else {
                        super.parse(cookie, value);
                    }
                }
                
            });
        }
    }

    /**
	* @Description: 初始化上下文
	* @return HttpRequester  
	*/ 
    public HttpRequester init2(Context context) {
    	
    	helper.init(context);
        
    	// Returns the static instance that getInstance creates, so calls can be chained.
    	return instance;
    }

    /**
	 * 异步post请求<br/>
	 *
	 */
    public void post(String url, String json, HttpCallback callback) {
    	
        validateUrl(url, callback);
        // validateUrl has already reported the error; this second check keeps the bad URL from
        // being sent.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        /** 设置模式和类型 */
        config.setMode(7938);
        HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
        /** 添加http消息头：Content-Type  */
        httpPost.addHeader("Content-Type", config.jsonContentType);
        /** 添加post请求JSONBODY数据  */
        execute(attachBody(json, httpPost), callback);
    }

    /**
	* @Description: 初始化请求相关配置 
	* @return RequestConfig  
	*/ 
    public RequestConfig initConfig() {
    	
        // Each call replaces config and rebuilds httpClient; if building fails, the stack trace is
        // printed and httpClient keeps its earlier value (null on the first call), while the new
        // config is still returned.
        config = new RequestConfig();
        try {
            httpClient = createClient();
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
        
        return config;
    }
}

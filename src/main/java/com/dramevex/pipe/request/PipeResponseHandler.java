/*
 * Carries one request's outcome from the thread that finished it to the thread that created this
 * handler, through an Android Handler. Each send method stores the PipeParam in mHttpParam, then
 * posts a message whose what is the status code. handleMessage reads the PipeParam, not the
 * message object, runs the plugins' preform and calls success or error. Only a code of exactly 200
 * counts as success; any other, including 0 for a missing response, goes to error.
 */
package com.dramevex.pipe.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.plugin.PipePluginStopException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class PipeResponseHandler {
    public PipeResponseHandler instance;

    /**
     * Lazily creates a separate handler held in this object's own field; AsyncHttpRequest instead
     * builds a new PipeResponseHandler per request.
     */
    public PipeResponseHandler getInstance() {
        if (instance == null) {
            instance = new PipeResponseHandler();
        }
        return instance;
    }

    protected static final int NO_STATUS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread with a Looper, and callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                try{
                    // Plugins finish in reverse of prepare order. If any throws, success is not
                    // called: a PipePluginStopException ends the pipe silently, any other
                    // exception is reported through error.
                    for(int i=mHttpParam.getPlugins().size()-1;i>=0;i--){
                        ((PipePlugin) mHttpParam.getPlugins().get(i)).preform(mHttpParam);
                    }
                }catch(PipePluginStopException e){
                    return;
                }catch(Exception e){
                    mHttpParam.getCallBack().error(msg.what,
                            mHttpParam.getResponseStr());
                    return;
                }
                mHttpParam.getCallBack().success(msg.what,
                        mHttpParam.getResponseStr());
            } else {
                // On failure only the last-added plugin gets preform, and the callback then
                // receives error whatever that plugin did.
                if (mHttpParam.getPlugins().size() > 0) {
                    ((PipePlugin) mHttpParam.getPlugins().get(mHttpParam.getPlugins().size() - 1)).preform(mHttpParam);
                }
                mHttpParam.getCallBack().error(msg.what,
                        mHttpParam.getResponseStr());
            }
        }
    };

    public void sendMsg(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Written by each send method just before its message is posted and read when the message is
     * handled, so one handler serves one request at a time.
     */
    private PipeParam mHttpParam;

    public void sendCacheStr(PipeParam p) {
        // An empty or null cached string sends nothing. A non-empty one is handled as a 200, so
        // the plugins run and success fires.
        if(!TextUtils.isEmpty(p.getResponseStr())){
            mHttpParam = p;
            sendMsg(200, p.getResponseStr());
        }
    }


    public void sendResponseMessageNew(PipeParam p) {
        mHttpParam = p;
        if(p.getCode() == 0){
            sendMsg(p.getCode(), "连接异常");
        }else{
            sendMsg(p.getCode(), p.getResponseStr());
        }
    }

    public void sendResponseMessage(PipeParam p) {
        HttpResponse response = p.getResponse();
        mHttpParam = p;
        if (response != null) {
            try {
                StatusLine status = p.getResponse().getStatusLine();
                // The body is read as UTF-8 and stored before posting, so both callbacks get it.
                // The status code becomes msg.what, so a 404 goes to error carrying the server's
                // body.
                String str = EntityUtils.toString(p.getResponse().getEntity(), "UTF-8");
                p.setResponseStr(str);
                if (status.getStatusCode() >= 300) {
                    sendMsg(status.getStatusCode(), str);
                } else {
                    sendMsg(status.getStatusCode(), str);
                }
            } catch (ParseException e) {
                // Read failures are reported as code 0, with a fixed error text stored as the
                // response string for the error callback.
                p.setResponseStr("请求连接异常");
                sendMsg(NO_STATUS_MESSAGE, "请求连接异常");
            } catch (IOException e) {
                p.setResponseStr("IO异常");
                sendMsg(NO_STATUS_MESSAGE, "IO异常");
            }
        } else {
            p.setResponseStr("请求连接异常");
            sendMsg(NO_STATUS_MESSAGE, "请求连接异常");
        }
    }
}

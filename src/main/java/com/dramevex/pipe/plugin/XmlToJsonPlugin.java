/*
 * After forwarding, rewrites pipeParam's response string from XML to JSON text in place using
 * XML.toJSONObject; prepare does nothing.
 */
package com.dramevex.pipe.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.xml.XML;

import org.json.JSONException;

/**
 * Xml 转换成json 的插件
 * **/
public class XmlToJsonPlugin extends PipePlugin {



    @Override
    public void prepare(PipeParam pipeParam) {

    }

    @Override
    public void preform(PipeParam pipeParam) {
        String tempString  = pipeParam.getResponseStr();
        Log.d("PIPETAG","--->"+tempString);
        try {
            // A null or empty response is left as is, and on JSONException the original XML string
            // stays in place.
            if (!TextUtils.isEmpty(tempString))
                pipeParam.setResponseStr(XML.toJSONObject(tempString).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

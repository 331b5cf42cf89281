/*
 * Ignores the real response: preform builds a fixed JSON object with name and password, converts
 * it through JsonAdapter.getBaseBean into pipeParam's target class, reports it to the callback as
 * success with code 200, then throws PipePluginStopException to halt the pipe.
 */
package com.dramevex.pipe.plugin;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.utils.JsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回json 时直接替换解析的object
 * 返回JsonObject{name="testuser",password="123456"}
 * **/

public class JsonToObject extends PipePlugin {
    /**
     * 通道转发前执行
     */
    @Override
    public void prepare(PipeParam pipeParam) {

    }

    /**
     * 通道转发结束后执行
     */
    @Override
    public void preform(PipeParam pipeParam) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name","testuser");
            jsonObject.put("password","123456");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pipeParam.getCallBack().success(200,JsonAdapter.getBaseBean(jsonObject.toString(),pipeParam.getClaz()));
        throw  new PipePluginStopException();

    }
}

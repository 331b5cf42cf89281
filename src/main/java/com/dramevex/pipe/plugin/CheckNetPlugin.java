/*
 * prepare only writes a debug log line and preform is empty, so this plugin never reads or changes
 * pipeParam.
 */
package com.dramevex.pipe.plugin;

import android.content.Context;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;

/**
 * 检查网络插件
 *
 * **/
public class CheckNetPlugin extends PipePlugin {


    public CheckNetPlugin(Context context) {
        super(context);
    }

    /**
     * 通道转发前执行
     */
    @Override
    public void prepare(PipeParam pipeParam) {
        Log.d("CheckNetPlugin", "执行了检查网络");

    }

    /**
     * 通道转发结束后执行
     */
    @Override
    public void preform(PipeParam pipeParam) {

    }
}

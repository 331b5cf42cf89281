package com.dramevex.pipe.plugin;

import android.content.Context;

import com.dramevex.pipe.request.PipeParam;

/**
 * A step of the pipe: prepare runs before the request is sent (in the order plugins were added),
 * preform after the answer (in reverse order). Throwing PipePluginStopException ends the pipe.
 */
public abstract class PipePlugin {
    protected Context context;

    public PipePlugin() {
    }

    public PipePlugin(Context context) {
        this.context = context;
    }

    /**
     * 通道转发前执行
     */
    public abstract void prepare(PipeParam pipeParam);

    /**
     * 通道转发结束后执行
     */
    public abstract void preform(PipeParam pipeParam);
}

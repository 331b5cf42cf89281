/*
 * Short-circuits a request from ACache and fills that cache afterwards, both under pipeParam's
 * cache key. prepare hands a non-empty cached string to the result handler as the response;
 * preform stores any non-empty response string.
 */
package com.dramevex.pipe.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.utils.ACache;

/**
 * 展示缓存后的数据并结束当前通道转发的插件
 * ***/
public class CachePlugin extends PipePlugin{
    public CachePlugin(Context context) {
        super(context);
    }

    @Override
    public void prepare(final PipeParam pipeParam) {
        Log.d("CachePlugin", "CachePlugin=====>>>>直接获取缓存数据");
        ACache mCache = ACache.get(context);
        String cacheStr = mCache.getAsString(pipeParam.getCacheKey());
        if (!TextUtils.isEmpty(cacheStr)){
            pipeParam.setResponseStr(cacheStr);
            pipeParam.getResHandler().sendCacheStr(pipeParam);
            // Thrown only after a cache hit; a null or empty cached string falls through so the
            // pipe carries on.
            throw  new PipePluginStopException();
        }

    }

    @Override
    public void preform(final PipeParam pipeParam) {
        Log.d("CachePlugin", "CachePlugin=====>>>>保存接口返回数据");
        String cacheStr = pipeParam.getResponseStr();
        if (!TextUtils.isEmpty(cacheStr))
            ACache.get(context).put(pipeParam.getCacheKey(),cacheStr);

    }
}

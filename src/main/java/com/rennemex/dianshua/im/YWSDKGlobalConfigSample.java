/*
 * Global switches for the IM SDK. getInstance is synchronized and creates one instance lazily,
 * bound to the global-config pointcut. Only the tribe @-mention switch is overridden; every other
 * switch keeps the base class behaviour.
 */
package com.rennemex.dianshua.im;

import com.alibaba.mobileim.YWSDKGlobalConfig;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * SDK全局的控制开关，由CustomHelper绑定到YWSDK_GLOBAL_CONFIG_POINTCUT
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {

    private static YWSDKGlobalConfigSample sInstance;

    public static synchronized YWSDKGlobalConfigSample getInstance() {
        if (sInstance == null) {
            sInstance = new YWSDKGlobalConfigSample(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT);
        }
        return sInstance;
    }

    public YWSDKGlobalConfigSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 开启群@消息相关功能（会话列表的@提醒、聊天标题的@入口）
     */
    @Override
    public boolean enableTheTribeAtRelatedCharacteristic() {
        return true;
    }
}

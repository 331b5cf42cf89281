/*
 * Registers the app's own classes with the IM SDK's advice binder, one per extension point:
 * chatting screen UI and operations, conversation list UI and operations, and the SDK-wide
 * configuration. Nothing is bound until initCustom is called.
 */
package com.rennemex.dianshua.im;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;
import com.rennemex.dianshua.im.custom.CBCustomChattingUI;
import com.rennemex.dianshua.im.custom.CBCustomConversationListOperation;
import com.rennemex.dianshua.im.custom.CBCustomConversationListUI;

/**
 * Holds only the static initCustom and keeps no state, so calling it again issues the same five
 * bindAdvice calls.
 */
public class CustomHelper {
    /**
     * 绑定聊天界面、会话列表及SDK全局配置的自定义实现
     */
    public static void initCustom(){
        //聊天界面ui
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, CBCustomChattingUI.class);
        //聊天界面operation
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, CBCustomChattingOperation.class);
        //会话列表ui
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, CBCustomConversationListUI.class);
        //会话列表operation
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, CBCustomConversationListOperation.class);
        //SDK全局的控制开关
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);
    }
}

/* Stand-in for the IM SDK's message life cycle listener (not served): may replace (or drop, with null) a message before sending. */
package com.alibaba.mobileim.conversation;

public interface IYWMessageLifeCycleListener {
    YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

    void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState sendState);
}

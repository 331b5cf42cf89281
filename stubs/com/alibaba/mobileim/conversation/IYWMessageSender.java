/* Stand-in for the IM SDK's message sender (not served). */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWMessageSender {
    /** callback may be null; onSuccess(YWMessage sent). */
    void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback);
}

/* Stand-in for the IM SDK's message loader (not served). */
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWMessageLoader {
    List<YWMessage> getLoadedMessages();

    void deleteMessage(YWMessage message);
}

/* Stand-in for the IM SDK's unread listener (not served). */
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}

/* Stand-in for the IM SDK's conversation service (not served): conversations, unread counts and push listeners
 * of the logged-in account. */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;

import java.util.List;

public interface IYWConversationService {
    /** Pinned first (latest pin first), then by latest message. */
    List<YWConversation> getConversationList();

    YWConversation getConversationByConversationId(String conversationId);

    YWConversation getP2PConversation(String userId);

    YWConversation getTribeConversation(long tribeId);

    void markReaded(YWConversation conversation);

    void setTopConversation(YWConversation conversation);

    void deleteConversation(YWConversation conversation);

    int getAllUnreadCount();

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    /** Told whenever the list, a conversation's messages or its flags change. */
    void addConversationListener(Runnable listener);

    void removeConversationListener(Runnable listener);

    void addP2PPushListener(IYWP2PPushListener listener);

    void removeP2PPushListener(IYWP2PPushListener listener);

    void addTribePushListener(IYWTribePushListener listener);

    void removeTribePushListener(IYWTribePushListener listener);

    void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

    void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener);
}

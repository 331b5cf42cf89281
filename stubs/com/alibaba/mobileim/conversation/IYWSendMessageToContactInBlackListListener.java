/* Stand-in for the IM SDK's black list send listener (not served): asked before sending to a contact the sender has blocked (receive flag 1); false drops the message. */
package com.alibaba.mobileim.conversation;

public interface IYWSendMessageToContactInBlackListListener {
    boolean sendMessageToContactInBlackList(YWConversation conversation, YWMessage message);
}

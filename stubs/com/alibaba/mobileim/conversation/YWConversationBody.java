/* Stand-in for the IM SDK's conversation body (not served): what a conversation is with. */
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}

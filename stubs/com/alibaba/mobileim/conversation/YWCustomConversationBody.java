/* Stand-in for the IM SDK's custom conversation body (not served): a conversation named by an identity string. */
package com.alibaba.mobileim.conversation;

public class YWCustomConversationBody extends YWConversationBody {
    private final String mIdentity;

    public YWCustomConversationBody(String identity) {
        mIdentity = identity;
    }

    public String getIdentity() {
        return mIdentity;
    }
}

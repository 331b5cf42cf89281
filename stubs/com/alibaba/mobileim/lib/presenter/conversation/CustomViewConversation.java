/* Stand-in for the IM SDK's custom conversation (not served): a named conversation the server posts into
 * (system news and the like); its id is its identity. */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;

public class CustomViewConversation extends YWConversation {
    private String mConversationName;

    public CustomViewConversation(String ownerId, String identity, String conversationName) {
        super(ownerId, identity, YWConversationType.Custom, new YWCustomConversationBody(identity));
        mConversationName = conversationName;
    }

    public String getConversationName() {
        return mConversationName;
    }

    public void setConversationName(String conversationName) {
        mConversationName = conversationName;
    }
}

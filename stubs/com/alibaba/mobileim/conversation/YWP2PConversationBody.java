/* Stand-in for the IM SDK's one-to-one conversation body (not served). */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.contact.IYWContact;

public class YWP2PConversationBody extends YWConversationBody {
    private final String mPeerId;

    public YWP2PConversationBody(String peerId) {
        mPeerId = peerId;
    }

    /** The peer as the server knows it now. */
    public IYWContact getContact() {
        return IMServer.get().getContact(mPeerId);
    }
}

/* Stand-in for the IM SDK's older entry point (not served): the current kit's conversations and contacts. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;

public class WXAPI {
    private static final WXAPI sInstance = new WXAPI();

    public static WXAPI getInstance() {
        return sInstance;
    }

    public IYWConversationService getConversationManager() {
        return YWAPI.getCurrentKit().getConversationService();
    }

    /** No app registers a profile callback in this stand-in; profiles come from the server. */
    public IYWContactProfileCallback getContactProfileCallback() {
        return null;
    }

    public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
        return null;
    }

    public IYWContact getWXIMContact(String userId) {
        return IMServer.get().getContact(userId);
    }
}

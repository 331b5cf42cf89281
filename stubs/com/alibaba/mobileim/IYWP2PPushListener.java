/* Stand-in for the IM SDK's one-to-one push listener (not served). */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {
    void onPushMessage(IYWContact contact, YWMessage message);
}

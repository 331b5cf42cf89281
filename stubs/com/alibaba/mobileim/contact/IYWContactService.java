/* Stand-in for the IM SDK's contact service (not served): profiles and message-receive flags of the logged-in account. */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {
    /** onSuccess(List&lt;YWProfileInfo&gt;) with the known users among userIds. */
    void fetchUserProfiles(List<String> userIds, IWxCallback callback);

    void updateProfileInfoToServer(YWProfileInfo profileInfo, IWxCallback callback);

    /** 1: receive without alert, 2: receive and alert (default). */
    int getMsgRecFlagForContact(String userId, String appKey);

    void setContactMsgRecType(IYWContact contact, int msgRecType, int timeoutSeconds, IWxCallback callback);

    IYWContact getWXIMContact(String userId);

    IYWContact getContactProfileInfo(String userId, String appKey);

    void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener);

    void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener);

    void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

    void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);

    IYWContactHeadClickCallback getContactHeadClickCallback();
}

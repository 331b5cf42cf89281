/* Stand-in for the IM SDK's user profile (not served): nick, head icon and a free JSON "extra", kept per user id. */
package com.alibaba.mobileim.channel.cloud.contact;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.contact.IYWContact;

public class YWProfileInfo implements IYWContact {
    public String userId;
    public String nick;
    public String icon;
    public String extra;

    public YWProfileInfo() {
    }

    public YWProfileInfo(YWProfileInfo other) {
        this.userId = other.userId;
        this.nick = other.nick;
        this.icon = other.icon;
        this.extra = other.extra;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        return YWAPI.getAppKey();
    }

    @Override
    public String getShowName() {
        return nick;
    }
}

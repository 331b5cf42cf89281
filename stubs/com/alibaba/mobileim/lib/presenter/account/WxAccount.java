/* Stand-in for the IM SDK's account handle (not served). */
package com.alibaba.mobileim.lib.presenter.account;

import com.alibaba.mobileim.channel.util.AccountUtils;

public class WxAccount {
    private final String mUserId;

    public WxAccount(String userId) {
        mUserId = userId;
    }

    /** The long form of the account's user id. */
    public String getLid() {
        return AccountUtils.getLongUserID(mUserId);
    }
}

/* Stand-in for the IM SDK's tribe conversation (not served). Its id is "tribe" followed by the tribe id. */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.presenter.account.WxAccount;

public class TribeConversation extends YWConversation {
    public final WxAccount mWxAccount;

    public TribeConversation(String ownerId, YWTribe tribe) {
        super(ownerId, "tribe" + tribe.getTribeId(), YWConversationType.Tribe, new YWTribeConversationBody(tribe));
        mWxAccount = new WxAccount(ownerId);
    }
}

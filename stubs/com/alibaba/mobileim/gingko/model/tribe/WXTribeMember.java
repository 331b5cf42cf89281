/* Stand-in for the IM SDK's tribe member implementation (not served). */
package com.alibaba.mobileim.gingko.model.tribe;

public class WXTribeMember extends YWTribeMember {

    public WXTribeMember(String userId, String tribeNick, String avatarPath, int tribeRole) {
        super(userId, tribeNick, avatarPath, tribeRole);
    }
}

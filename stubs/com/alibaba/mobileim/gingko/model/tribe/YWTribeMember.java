/* Stand-in for the IM SDK's tribe member (not served): a snapshot of one member. */
package com.alibaba.mobileim.gingko.model.tribe;

public abstract class YWTribeMember {
    protected final String mUserId;
    protected final String mTribeNick;
    protected final String mAvatarPath;
    protected final int mTribeRole;

    protected YWTribeMember(String userId, String tribeNick, String avatarPath, int tribeRole) {
        mUserId = userId;
        mTribeNick = tribeNick;
        mAvatarPath = avatarPath;
        mTribeRole = tribeRole;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getTribeNick() {
        return mTribeNick;
    }

    public String getAvatarPath() {
        return mAvatarPath;
    }

    public int getTribeRole() {
        return mTribeRole;
    }
}

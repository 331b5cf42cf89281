/* Stand-in for the IM SDK's tribe (not served): one account's view of a tribe. Name, notice and members are
 * read from the server each time; role and receive type are the viewer's own. */
package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.channel.IMServer;

public class YWTribe {
    private final long mTribeId;
    private final String mViewerId;

    public YWTribe(long tribeId, String viewerId) {
        mTribeId = tribeId;
        mViewerId = viewerId;
    }

    public long getTribeId() {
        return mTribeId;
    }

    public String getTribeName() {
        return IMServer.get().getTribeName(mTribeId);
    }

    public String getTribeNotice() {
        return IMServer.get().getTribeNotice(mTribeId);
    }

    public String getTribeIcon() {
        return IMServer.get().getTribeIcon(mTribeId);
    }

    public YWTribeType getTribeType() {
        return YWTribeType.CHATTING_TRIBE;
    }

    public int getMemberCount() {
        return IMServer.get().getMembers(mTribeId).size();
    }

    /** The host, or null once the tribe is gone. */
    public YWTribeMember getTribeMaster() {
        for (YWTribeMember member : IMServer.get().getMembers(mTribeId)) {
            if (member.getTribeRole() == YWTribeRole.TRIBE_HOST.type) {
                return member;
            }
        }
        return null;
    }

    /** The viewer's role, null when the viewer is not a member. */
    public YWTribeRole getTribeRole() {
        return YWTribeRole.valueOf(IMServer.get().getTribeRole(mTribeId, mViewerId));
    }

    /** The viewer's receive type: 1 receive without alert, 2 receive and alert. */
    public int getMsgRecType() {
        return IMServer.get().getTribeMsgRecType(mViewerId, mTribeId);
    }
}

/* Stand-in for the IM SDK's message (not served). Stamped with id, author, time and conversation when sent. */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWMessage {
    /** atFlag value: the message is for everybody in the tribe. */
    public static final int AT_ALL = 2;

    private final int mSubType;
    private final YWMessageBody mBody;
    private final int mAtFlag;
    private final List<String> mAtMembers;
    private long mMsgId;
    private String mAuthorUserId;
    private String mConversationId;
    private long mTime;

    public YWMessage(int subType, YWMessageBody body, int atFlag, List<String> atMembers) {
        mSubType = subType;
        mBody = body;
        mAtFlag = atFlag;
        mAtMembers = atMembers == null ? new ArrayList<String>() : new ArrayList<String>(atMembers);
    }

    /** The copy one conversation keeps of a sent message. */
    public YWMessage stamp(long msgId, String authorUserId, String conversationId, long time) {
        YWMessage copy = new YWMessage(mSubType, mBody, mAtFlag, mAtMembers);
        copy.mMsgId = msgId;
        copy.mAuthorUserId = authorUserId;
        copy.mConversationId = conversationId;
        copy.mTime = time;
        return copy;
    }

    public int getSubType() {
        return mSubType;
    }

    public YWMessageBody getMessageBody() {
        return mBody;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public String getAuthorUserId() {
        return mAuthorUserId;
    }

    public long getTimeInMillisecond() {
        return mTime;
    }

    /** True when the message is for everybody or names userId. */
    public boolean isAtUser(String userId) {
        return mAtFlag == AT_ALL || mAtMembers.contains(userId);
    }

    /** The line shown for this message in lists and notifications. */
    public String getSummary() {
        if (mBody instanceof YWCustomMessageBody && ((YWCustomMessageBody) mBody).getSummary() != null) {
            return ((YWCustomMessageBody) mBody).getSummary();
        }
        if (mSubType == YWMessageType.SUB_IMAGE) {
            return "[图片]";
        }
        if (mSubType == YWMessageType.SUB_GEO) {
            return "[位置]" + mBody.getContent();
        }
        return mBody.getContent();
    }
}

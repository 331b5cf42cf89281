/* Stand-in for the IM SDK's conversation (not served): one account's view of a chat, with its messages,
 * unread count, pin flag and @-reminder. Changed only through IMServer, under its lock. */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    protected final String mOwnerId;
    private final String mConversationId;
    private final YWConversationType mType;
    private final YWConversationBody mBody;
    private final List<YWMessage> mMessages = new ArrayList<YWMessage>();
    private int mUnreadCount;
    private boolean mUnreadAtMsg;
    private long mTopTime;
    private long mCreateTime = System.currentTimeMillis();

    public YWConversation(String ownerId, String conversationId, YWConversationType type, YWConversationBody body) {
        mOwnerId = ownerId;
        mConversationId = conversationId;
        mType = type;
        mBody = body;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public YWConversationType getConversationType() {
        return mType;
    }

    public YWConversationBody getConversationBody() {
        return mBody;
    }

    public boolean isTop() {
        return mTopTime > 0;
    }

    public long getTopTime() {
        return mTopTime;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public boolean hasUnreadAtMsg() {
        return mUnreadAtMsg;
    }

    public String getLatestContent() {
        synchronized (IMServer.get()) {
            return mMessages.isEmpty() ? "" : mMessages.get(mMessages.size() - 1).getSummary();
        }
    }

    public long getLatestTimeInMillisecond() {
        synchronized (IMServer.get()) {
            return mMessages.isEmpty() ? mCreateTime : mMessages.get(mMessages.size() - 1).getTimeInMillisecond();
        }
    }

    public IYWMessageSender getMessageSender() {
        return new IYWMessageSender() {
            @Override
            public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
                IMServer.get().sendMessage(mOwnerId, YWConversation.this, message, callback);
            }
        };
    }

    public IYWMessageLoader getMessageLoader() {
        return new IYWMessageLoader() {
            @Override
            public List<YWMessage> getLoadedMessages() {
                synchronized (IMServer.get()) {
                    return new ArrayList<YWMessage>(mMessages);
                }
            }

            @Override
            public void deleteMessage(YWMessage message) {
                IMServer.get().deleteMessage(mOwnerId, YWConversation.this, message);
            }
        };
    }

    // ---- changed by IMServer under its lock ----

    public void addMessage(YWMessage message, boolean unread) {
        mMessages.add(message);
        if (unread) {
            mUnreadCount++;
            if (message.isAtUser(mOwnerId)) {
                mUnreadAtMsg = true;
            }
        }
    }

    public boolean removeMessage(YWMessage message) {
        return mMessages.remove(message);
    }

    public void markRead() {
        mUnreadCount = 0;
        mUnreadAtMsg = false;
    }

    public void setTopTime(long topTime) {
        mTopTime = topTime;
    }
}

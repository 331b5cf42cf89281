/* Stand-in for the IM SDK's cloud (not served): the process-wide in-memory store behind every kit. It keeps
 * accounts (password, profile, receive flags, conversations with messages) and tribes (name, notice, members with
 * roles, black list), delivers messages between accounts and tells the kits logged in as the affected accounts.
 * The app's local server stand-in creates tribes, sets profiles and tribe black lists through the public methods
 * at the top. */
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMServer {

    public static final int OK = 0;
    public static final int ERR_NO_TRIBE = 1;
    public static final int ERR_NOT_MEMBER = 2;
    public static final int ERR_NO_RIGHT = 3;
    public static final int ERR_HOST_CANNOT_QUIT = 4;
    public static final int ERR_PASSWORD = 5;
    public static final int ERR_ALREADY_MEMBER = 6;
    public static final int ERR_BLACKLISTED = 7;
    public static final int ERR_NOT_LOGGED_IN = 8;
    public static final int ERR_CANCELED = 9;
    public static final int ERR_NOT_OWN_PROFILE = 10;
    public static final int ERR_NO_ACCOUNT = 11;

    public static final int EVENT_USER_JOIN = 1;
    public static final int EVENT_USER_QUIT = 2;
    public static final int EVENT_USER_REMOVED = 3;
    public static final int EVENT_INFO_UPDATED = 4;

    /** Receive and alert: the default flag for contacts and tribes. */
    public static final int REC_ALERT = 2;
    /** Receive without alert. */
    public static final int REC_NOT_ALERT = 1;

    private static final IMServer sInstance = new IMServer();

    public static IMServer get() {
        return sInstance;
    }

    private static class Account {
        final String userId;
        String password;
        final YWProfileInfo profile = new YWProfileInfo();
        final Map<String, Integer> contactFlags = new HashMap<String, Integer>();
        final Map<Long, Integer> tribeFlags = new HashMap<Long, Integer>();
        final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
        final Map<Long, YWTribe> tribeViews = new HashMap<Long, YWTribe>();

        Account(String userId) {
            this.userId = userId;
            profile.userId = userId;
        }
    }

    private static class Tribe {
        final long id;
        String name;
        String notice;
        String icon;
        /** user id -> role, in joining order */
        final LinkedHashMap<String, Integer> members = new LinkedHashMap<String, Integer>();
        final Set<String> blacklist = new HashSet<String>();

        Tribe(long id) {
            this.id = id;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<Long, Tribe> mTribes = new LinkedHashMap<Long, Tribe>();
    private long mNextTribeId = 10001;
    private long mNextMsgId = 1;
    private long mLastTopTime;

    public static String errorInfo(int code) {
        switch (code) {
            case ERR_NO_TRIBE: return "retCode=" + code + "群不存在";
            case ERR_NOT_MEMBER: return "retCode=" + code + "不是群成员";
            case ERR_NO_RIGHT: return "retCode=" + code + "没有权限";
            case ERR_HOST_CANNOT_QUIT: return "retCode=" + code + "群主不能退群";
            case ERR_PASSWORD: return "retCode=" + code + "账号或密码错误";
            case ERR_ALREADY_MEMBER: return "retCode=" + code + "群内已有该成员";
            case ERR_BLACKLISTED: return "retCode=" + code + "已被加入该群黑名单";
            case ERR_NOT_LOGGED_IN: return "retCode=" + code + "未登录";
            case ERR_CANCELED: return "retCode=" + code + "消息已取消";
            case ERR_NOT_OWN_PROFILE: return "retCode=" + code + "只能修改自己的资料";
            case ERR_NO_ACCOUNT: return "retCode=" + code + "用户不存在";
            default: return "retCode=" + code;
        }
    }

    /** Answers a callback on the main looper, as the SDK does; a null callback is skipped. */
    public void answer(final IWxCallback callback, final int code, final Object... result) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == OK) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code, errorInfo(code));
                }
            }
        });
    }

    // ---------------------------------------------------------------- for the app's server stand-in

    /** Creates a tribe with hostUserId as its host and returns its id. */
    public synchronized long createTribe(String hostUserId, String tribeName, String tribeNotice) {
        Tribe tribe = new Tribe(mNextTribeId++);
        tribe.name = tribeName;
        tribe.notice = tribeNotice;
        account(hostUserId);
        tribe.members.put(shortId(hostUserId), YWTribeRole.TRIBE_HOST.type);
        mTribes.put(tribe.id, tribe);
        return tribe.id;
    }

    /** A black-listed user can't join the tribe. */
    public synchronized void setTribeBlacklisted(long tribeId, String userId, boolean blacklisted) {
        Tribe tribe = mTribes.get(tribeId);
        if (tribe == null) {
            return;
        }
        if (blacklisted) {
            tribe.blacklist.add(shortId(userId));
        } else {
            tribe.blacklist.remove(shortId(userId));
        }
    }

    public synchronized boolean isTribeBlacklisted(long tribeId, String userId) {
        Tribe tribe = mTribes.get(tribeId);
        return tribe != null && tribe.blacklist.contains(shortId(userId));
    }

    /** Sets a user's profile as the app's server knows it; null leaves a field unchanged. */
    public synchronized void setProfile(String userId, String nick, String icon, String extra) {
        YWProfileInfo profile = account(userId).profile;
        if (nick != null) {
            profile.nick = nick;
        }
        if (icon != null) {
            profile.icon = icon;
        }
        if (extra != null) {
            profile.extra = extra;
        }
    }

    /** A text message from one user to another (system notices and the like). */
    public void postP2PMessage(String fromUserId, String toUserId, String text) {
        YWMessage message = new YWMessage(YWMessageType.SUB_TEXT,
                new com.alibaba.mobileim.conversation.YWMessageBody(text), 0, null);
        synchronized (this) {
            YWConversation conversation = p2pConversation(fromUserId, toUserId);
            deliver(shortId(fromUserId), conversation, message);
        }
    }

    /** A message into the user's custom conversation of that identity (system news). */
    public void postCustomConversationMessage(String toUserId, String identity, String conversationName, String content) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        body.setContent(content);
        body.setSummary(content);
        YWMessage message = new YWMessage(YWMessageType.SUB_P2P_CUSTOM, body, 0, null);
        YWConversation conversation;
        synchronized (this) {
            conversation = customConversation(toUserId, identity, conversationName);
            YWMessage stamped = message.stamp(mNextMsgId++, identity, identity, System.currentTimeMillis());
            conversation.addMessage(stamped, true);
            message = stamped;
        }
        for (YWIMKit kit : YWAPI.getKitsOf(shortId(toUserId))) {
            kit.dispatchIncoming(conversation, message);
        }
    }

    /** The account logged in elsewhere: every kit logged in as userId is disconnected with code -3. */
    public void kickOff(String userId) {
        for (YWIMKit kit : YWAPI.getKitsOf(shortId(userId))) {
            kit.kickOff();
        }
    }

    // ---------------------------------------------------------------- accounts and profiles

    private static String shortId(String userId) {
        return AccountUtils.getShortUserID(userId);
    }

    private Account account(String userId) {
        String id = shortId(userId);
        Account account = mAccounts.get(id);
        if (account == null) {
            account = new Account(id);
            mAccounts.put(id, account);
        }
        return account;
    }

    /** The first login of a user id sets its password; later logins must give the same one. */
    public synchronized int login(String userId, String password) {
        if (TextUtils.isEmpty(userId)) {
            return ERR_NO_ACCOUNT;
        }
        Account account = account(userId);
        if (account.password == null) {
            account.password = password;
        } else if (!account.password.equals(password)) {
            return ERR_PASSWORD;
        }
        return OK;
    }

    /** The profiles of the known users among userIds, as copies. */
    public synchronized List<YWProfileInfo> getProfiles(List<String> userIds) {
        List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
        if (userIds == null) {
            return profiles;
        }
        for (String userId : userIds) {
            Account account = userId == null ? null : mAccounts.get(shortId(userId));
            if (account != null) {
                profiles.add(new YWProfileInfo(account.profile));
            }
        }
        return profiles;
    }

    /** The user's profile, or null when the server has never seen the user. */
    public synchronized YWProfileInfo getProfile(String userId) {
        Account account = userId == null ? null : mAccounts.get(shortId(userId));
        return account == null ? null : new YWProfileInfo(account.profile);
    }

    /** The user as a contact: the profile, or just the id when the user is not known yet. */
    public synchronized IYWContact getContact(String userId) {
        YWProfileInfo profile = getProfile(userId);
        if (profile == null) {
            profile = new YWProfileInfo();
            profile.userId = shortId(userId);
        }
        return profile;
    }

    public synchronized int updateProfile(String ownerId, YWProfileInfo info) {
        if (info == null || info.userId == null || !shortId(info.userId).equals(shortId(ownerId))) {
            return ERR_NOT_OWN_PROFILE;
        }
        YWProfileInfo profile = account(ownerId).profile;
        profile.nick = info.nick;
        profile.icon = info.icon;
        profile.extra = info.extra;
        return OK;
    }

    public synchronized int getContactMsgRecFlag(String ownerId, String peerId) {
        Integer flag = account(ownerId).contactFlags.get(shortId(peerId));
        return flag == null ? REC_ALERT : flag;
    }

    public synchronized void setContactMsgRecFlag(String ownerId, String peerId, int flag) {
        account(ownerId).contactFlags.put(shortId(peerId), flag);
    }

    // ---------------------------------------------------------------- tribes

    public synchronized boolean tribeExists(long tribeId) {
        return mTribes.containsKey(tribeId);
    }

    public synchronized String getTribeName(long tribeId) {
        Tribe tribe = mTribes.get(tribeId);
        return tribe == null ? null : tribe.name;
    }

    public synchronized String getTribeNotice(long tribeId) {
        Tribe tribe = mTribes.get(tribeId);
        return tribe == null ? null : tribe.notice;
    }

    public synchronized String getTribeIcon(long tribeId) {
        Tribe tribe = mTribes.get(tribeId);
        return tribe == null ? null : tribe.icon;
    }

    /** Members in joining order, nick and head taken from their profiles. */
    public synchronized List<YWTribeMember> getMembers(long tribeId) {
        List<YWTribeMember> members = new ArrayList<YWTribeMember>();
        Tribe tribe = mTribes.get(tribeId);
        if (tribe == null) {
            return members;
        }
        for (Map.Entry<String, Integer> entry : tribe.members.entrySet()) {
            members.add(member(entry.getKey(), entry.getValue()));
        }
        return members;
    }

    private YWTribeMember member(String userId, int role) {
        YWProfileInfo profile = account(userId).profile;
        String nick = TextUtils.isEmpty(profile.nick) ? userId : profile.nick;
        return new WXTribeMember(userId, nick, profile.icon, role);
    }

    /** The user's role in the tribe, 0 when not a member. */
    public synchronized int getTribeRole(long tribeId, String userId) {
        Tribe tribe = mTribes.get(tribeId);
        Integer role = tribe == null ? null : tribe.members.get(shortId(userId));
        return role == null ? 0 : role;
    }

    public synchronized int getTribeMsgRecType(String userId, long tribeId) {
        Integer flag = account(userId).tribeFlags.get(tribeId);
        return flag == null ? REC_ALERT : flag;
    }

    public synchronized void setTribeMsgRecType(String userId, long tribeId, int flag) {
        account(userId).tribeFlags.put(tribeId, flag);
    }

    /** The account's view of the tribe, null when the tribe does not exist. */
    public synchronized YWTribe getTribeView(String userId, long tribeId) {
        if (!mTribes.containsKey(tribeId)) {
            return null;
        }
        Account account = account(userId);
        YWTribe view = account.tribeViews.get(tribeId);
        if (view == null) {
            view = new YWTribe(tribeId, account.userId);
            account.tribeViews.put(tribeId, view);
        }
        return view;
    }

    public synchronized List<YWTribe> getTribesOf(String userId) {
        List<YWTribe> tribes = new ArrayList<YWTribe>();
        for (Tribe tribe : mTribes.values()) {
            if (tribe.members.containsKey(shortId(userId))) {
                tribes.add(getTribeView(userId, tribe.id));
            }
        }
        return tribes;
    }

    public synchronized int joinTribe(String userId, long tribeId) {
        Tribe tribe = mTribes.get(tribeId);
        String id = shortId(userId);
        if (tribe == null) {
            return ERR_NO_TRIBE;
        }
        if (tribe.members.containsKey(id)) {
            return ERR_ALREADY_MEMBER;
        }
        if (tribe.blacklist.contains(id)) {
            return ERR_BLACKLISTED;
        }
        tribe.members.put(id, YWTribeRole.TRIBE_MEMBER.type);
        tellMembers(tribe, EVENT_USER_JOIN, member(id, YWTribeRole.TRIBE_MEMBER.type), null);
        return OK;
    }

    public synchronized int exitTribe(String userId, long tribeId) {
        Tribe tribe = mTribes.get(tribeId);
        String id = shortId(userId);
        if (tribe == null) {
            return ERR_NO_TRIBE;
        }
        Integer role = tribe.members.get(id);
        if (role == null) {
            return ERR_NOT_MEMBER;
        }
        if (role == YWTribeRole.TRIBE_HOST.type) {
            return ERR_HOST_CANNOT_QUIT;
        }
        YWTribeMember member = member(id, role);
        tribe.members.remove(id);
        removeConversation(id, "tribe" + tribeId);
        tellMembers(tribe, EVENT_USER_QUIT, member, id);
        return OK;
    }

    /** Only the host expels, and never the host. */
    public synchronized int expelMember(String operatorId, long tribeId, String userId) {
        Tribe tribe = mTribes.get(tribeId);
        String id = shortId(userId);
        if (tribe == null) {
            return ERR_NO_TRIBE;
        }
        Integer operatorRole = tribe.members.get(shortId(operatorId));
        Integer role = tribe.members.get(id);
        if (role == null) {
            return ERR_NOT_MEMBER;
        }
        if (operatorRole == null || operatorRole != YWTribeRole.TRIBE_HOST.type || role == YWTribeRole.TRIBE_HOST.type) {
            return ERR_NO_RIGHT;
        }
        YWTribeMember member = member(id, role);
        tribe.members.remove(id);
        removeConversation(id, "tribe" + tribeId);
        tellMembers(tribe, EVENT_USER_REMOVED, member, id);
        return OK;
    }

    /** Only the host changes name and notice; null leaves one unchanged. */
    public synchronized int modifyTribeInfo(String operatorId, long tribeId, String name, String notice) {
        Tribe tribe = mTribes.get(tribeId);
        if (tribe == null) {
            return ERR_NO_TRIBE;
        }
        Integer role = tribe.members.get(shortId(operatorId));
        if (role == null || role != YWTribeRole.TRIBE_HOST.type) {
            return ERR_NO_RIGHT;
        }
        if (name != null) {
            tribe.name = name;
        }
        if (notice != null) {
            tribe.notice = notice;
        }
        tellMembers(tribe, EVENT_INFO_UPDATED, null, null);
        return OK;
    }

    private void tellMembers(Tribe tribe, int event, YWTribeMember member, String alsoUserId) {
        List<String> userIds = new ArrayList<String>(tribe.members.keySet());
        if (alsoUserId != null) {
            userIds.add(alsoUserId);
        }
        for (String userId : userIds) {
            YWTribe view = getTribeView(userId, tribe.id);
            for (YWIMKit kit : YWAPI.getKitsOf(userId)) {
                kit.dispatchTribeChange(event, view, member);
            }
        }
    }

    // ---------------------------------------------------------------- conversations

    /** Pinned first (latest pin first), then by latest message. */
    public synchronized List<YWConversation> getConversations(String ownerId) {
        List<YWConversation> list = new ArrayList<YWConversation>(account(ownerId).conversations.values());
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation a, YWConversation b) {
                if (a.getTopTime() != b.getTopTime()) {
                    return a.getTopTime() > b.getTopTime() ? -1 : 1;
                }
                long ta = a.getLatestTimeInMillisecond();
                long tb = b.getLatestTimeInMillisecond();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    public synchronized YWConversation getConversation(String ownerId, String conversationId) {
        return account(ownerId).conversations.get(conversationId);
    }

    public synchronized YWConversation p2pConversation(String ownerId, String peerId) {
        Account account = account(ownerId);
        String id = AccountUtils.getLongUserID(peerId);
        YWConversation conversation = account.conversations.get(id);
        if (conversation == null) {
            conversation = new YWConversation(account.userId, id, YWConversationType.P2P,
                    new YWP2PConversationBody(shortId(peerId)));
            account.conversations.put(id, conversation);
        }
        return conversation;
    }

    /** The account's conversation of the tribe, null when the tribe does not exist. */
    public synchronized YWConversation tribeConversation(String ownerId, long tribeId) {
        YWTribe tribe = getTribeView(ownerId, tribeId);
        if (tribe == null) {
            return null;
        }
        Account account = account(ownerId);
        YWConversation conversation = account.conversations.get("tribe" + tribeId);
        if (conversation == null) {
            conversation = new TribeConversation(account.userId, tribe);
            account.conversations.put(conversation.getConversationId(), conversation);
        }
        return conversation;
    }

    private YWConversation customConversation(String ownerId, String identity, String conversationName) {
        Account account = account(ownerId);
        YWConversation conversation = account.conversations.get(identity);
        if (conversation == null) {
            conversation = new CustomViewConversation(account.userId, identity, conversationName);
            account.conversations.put(identity, conversation);
        } else if (conversationName != null && conversation instanceof CustomViewConversation) {
            ((CustomViewConversation) conversation).setConversationName(conversationName);
        }
        return conversation;
    }

    private void removeConversation(String ownerId, String conversationId) {
        if (account(ownerId).conversations.remove(conversationId) != null) {
            tellOwner(ownerId, true);
        }
    }

    private void tellOwner(String ownerId, boolean unreadChanged) {
        for (YWIMKit kit : YWAPI.getKitsOf(shortId(ownerId))) {
            kit.dispatchConversationsChanged(unreadChanged);
        }
    }

    public synchronized void deleteConversation(String ownerId, YWConversation conversation) {
        if (conversation != null) {
            removeConversation(ownerId, conversation.getConversationId());
        }
    }

    public synchronized void setTopConversation(String ownerId, YWConversation conversation) {
        long now = Math.max(System.currentTimeMillis(), mLastTopTime + 1);
        mLastTopTime = now;
        conversation.setTopTime(now);
        tellOwner(ownerId, false);
    }

    public synchronized void markRead(String ownerId, YWConversation conversation) {
        if (conversation.getUnreadCount() > 0 || conversation.hasUnreadAtMsg()) {
            conversation.markRead();
            tellOwner(ownerId, true);
        }
    }

    public synchronized int getUnreadCount(String ownerId) {
        int count = 0;
        for (YWConversation conversation : account(ownerId).conversations.values()) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    public synchronized void deleteMessage(String ownerId, YWConversation conversation, YWMessage message) {
        if (conversation.removeMessage(message)) {
            tellOwner(ownerId, false);
        }
    }

    // ---------------------------------------------------------------- messages

    /**
     * Sends as ownerId, who must be logged in on a kit. The kits' life cycle listener may replace or drop the
     * message; a contact the sender blocked (flag 1) is only sent to when the black list listener agrees.
     */
    public void sendMessage(String ownerId, final YWConversation conversation, YWMessage message, IWxCallback callback) {
        List<YWIMKit> kits = YWAPI.getKitsOf(shortId(ownerId));
        if (kits.isEmpty()) {
            answer(callback, ERR_NOT_LOGGED_IN);
            return;
        }
        for (YWIMKit kit : kits) {
            IYWMessageLifeCycleListener listener = kit.getMessageLifeCycleListener();
            if (listener != null && message != null) {
                message = listener.onMessageLifeBeforeSend(conversation, message);
            }
        }
        if (message == null) {
            answer(callback, ERR_CANCELED);
            return;
        }
        if (conversation.getConversationType() == YWConversationType.P2P) {
            String peerId = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
            if (getContactMsgRecFlag(ownerId, peerId) == REC_NOT_ALERT) {
                for (YWIMKit kit : kits) {
                    IYWSendMessageToContactInBlackListListener listener = kit.getSendMessageToContactInBlackListListener();
                    if (listener != null && !listener.sendMessageToContactInBlackList(conversation, message)) {
                        finishSend(kits, message, YWMessageType.SendState.failed);
                        answer(callback, ERR_CANCELED);
                        return;
                    }
                }
            }
        }
        YWMessage sent;
        int code;
        synchronized (this) {
            if (conversation.getConversationType() == YWConversationType.Tribe) {
                long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
                if (getTribeRole(tribeId, ownerId) == 0) {
                    sent = null;
                    code = ERR_NOT_MEMBER;
                } else {
                    sent = deliver(shortId(ownerId), conversation, message);
                    code = OK;
                }
            } else {
                sent = deliver(shortId(ownerId), conversation, message);
                code = OK;
            }
        }
        finishSend(kits, sent != null ? sent : message, code == OK ? YWMessageType.SendState.sended : YWMessageType.SendState.failed);
        if (code == OK) {
            answer(callback, OK, sent);
        } else {
            answer(callback, code);
        }
    }

    private void finishSend(List<YWIMKit> kits, final YWMessage message, final YWMessageType.SendState state) {
        for (YWIMKit kit : kits) {
            final IYWMessageLifeCycleListener listener = kit.getMessageLifeCycleListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessageLifeFinishSend(message, state);
                    }
                });
            }
        }
    }

    /** Stores the message in the sender's conversation and in each recipient's, then tells their kits. */
    private YWMessage deliver(String ownerId, YWConversation conversation, YWMessage message) {
        long msgId = mNextMsgId++;
        long now = System.currentTimeMillis();
        Account owner = account(ownerId);
        if (!owner.conversations.containsKey(conversation.getConversationId())) {
            owner.conversations.put(conversation.getConversationId(), conversation);
        }
        YWMessage mine = message.stamp(msgId, ownerId, conversation.getConversationId(), now);
        conversation.addMessage(mine, false);
        tellOwner(ownerId, false);

        List<String> recipients = new ArrayList<String>();
        if (conversation.getConversationType() == YWConversationType.P2P) {
            recipients.add(((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId());
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
            Tribe tribe = mTribes.get(tribeId);
            if (tribe != null) {
                recipients.addAll(tribe.members.keySet());
            }
        }
        for (String recipient : recipients) {
            if (recipient.equals(ownerId)) {
                continue;
            }
            YWConversation theirs;
            if (conversation.getConversationType() == YWConversationType.P2P) {
                theirs = p2pConversation(recipient, ownerId);
            } else {
                theirs = tribeConversation(recipient,
                        ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
            }
            YWMessage copy = message.stamp(msgId, ownerId, theirs.getConversationId(), now);
            theirs.addMessage(copy, true);
            for (YWIMKit kit : YWAPI.getKitsOf(recipient)) {
                kit.dispatchIncoming(theirs, copy);
            }
        }
        return mine;
    }
}

/* Stand-in for the IM SDK's kit (not served): one user's login, services, listeners and screens. Its services
 * act for the logged-in user id (before login, for the user id the kit was made for) against the in-memory
 * IMServer; callbacks and listeners are answered on the main looper. */
package com.alibaba.mobileim;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one account's login state and listener lists, and routes every service call to
 * IMServer.get() under getAccountId(). Work that answers through a callback is posted to the main
 * looper and answered with IMServer.answer. Login kicks the same account off any other kit, then
 * makes this kit current and saves the auto-login info. IMServer calls the dispatch methods, which
 * post list, unread, push and tribe events to the registered listeners. An incoming message also
 * raises a notification, except when notifications are off, the conversation is open in front, or
 * its receive flag is not REC_ALERT.
 */
public class YWIMKit {
    private static final String NOTIFICATION_CHANNEL = "im_messages";

    private final String mUserId;
    private volatile String mLoginUserId;
    private volatile YWLoginState mLoginState = YWLoginState.idle;
    private volatile boolean mEnableNotification = true;
    private volatile String mOpenConversationId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final YWIMCore mIMCore = new YWIMCore();

    private final List<IYWConversationUnreadChangeListener> mUnreadListeners = new CopyOnWriteArrayList<IYWConversationUnreadChangeListener>();
    private final List<Runnable> mConversationListeners = new CopyOnWriteArrayList<Runnable>();
    private final List<IYWP2PPushListener> mP2PPushListeners = new CopyOnWriteArrayList<IYWP2PPushListener>();
    private final List<IYWTribePushListener> mTribePushListeners = new CopyOnWriteArrayList<IYWTribePushListener>();
    private final List<IYWTribeChangeListener> mTribeListeners = new CopyOnWriteArrayList<IYWTribeChangeListener>();
    private final List<IYWContactOperateNotifyListener> mContactOperateListeners = new CopyOnWriteArrayList<IYWContactOperateNotifyListener>();
    private final List<IYWContactCacheUpdateListener> mContactCacheListeners = new CopyOnWriteArrayList<IYWContactCacheUpdateListener>();
    private volatile IYWContactHeadClickCallback mHeadClickCallback;
    private volatile IYWMessageLifeCycleListener mMessageLifeCycleListener;
    private volatile IYWSendMessageToContactInBlackListListener mBlackListListener;

    YWIMKit(String userId) {
        mUserId = userId;
    }

    /** The user id this kit was made for. */
    public String getUserId() {
        return mUserId;
    }

    /** The user its services act for: the logged-in one, else the one it was made for. */
    public String getAccountId() {
        String loginUserId = mLoginUserId;
        return loginUserId != null ? loginUserId : mUserId;
    }

    public boolean isLoggedIn() {
        return mLoginState == YWLoginState.success;
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    public void setEnableNotification(boolean enable) {
        mEnableNotification = enable;
    }

    public Class<? extends Fragment> getConversationFragmentClass() {
        return ConversationListFragment.class;
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        Intent intent = new Intent(YWAPI.getApplication(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_KIT_USER_ID, mUserId);
        intent.putExtra(ChattingActivity.EXTRA_TARGET_ID, AccountUtils.getShortUserID(userId));
        return intent;
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        Intent intent = new Intent(YWAPI.getApplication(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_KIT_USER_ID, mUserId);
        intent.putExtra(ChattingActivity.EXTRA_TRIBE_ID, tribeId);
        return intent;
    }

    /** The chat screen tells which conversation is in front (null when none), so it gets no notifications. */
    public void setOpenConversationId(String conversationId) {
        mOpenConversationId = conversationId;
    }

    public IYWMessageLifeCycleListener getMessageLifeCycleListener() {
        return mMessageLifeCycleListener;
    }

    public IYWSendMessageToContactInBlackListListener getSendMessageToContactInBlackListListener() {
        return mBlackListListener;
    }

    // ---------------------------------------------------------------- told by IMServer

    public void dispatchConversationsChanged(final boolean unreadChanged) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : mConversationListeners) {
                    listener.run();
                }
                if (unreadChanged) {
                    for (IYWConversationUnreadChangeListener listener : mUnreadListeners) {
                        listener.onUnreadChange();
                    }
                }
            }
        });
    }

    /** A message arrived for this kit's account: push listeners, list and unread listeners, and a notification. */
    public void dispatchIncoming(final YWConversation conversation, final YWMessage message) {
        dispatchConversationsChanged(true);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (conversation.getConversationType() == YWConversationType.Tribe) {
                    YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
                    for (IYWTribePushListener listener : mTribePushListeners) {
                        listener.onPushMessage(tribe, message);
                    }
                } else if (conversation.getConversationType() == YWConversationType.P2P) {
                    IYWContact contact = IMServer.get().getContact(message.getAuthorUserId());
                    for (IYWP2PPushListener listener : mP2PPushListeners) {
                        listener.onPushMessage(contact, message);
                    }
                }
                notifyMessage(conversation, message);
            }
        });
    }

    public void dispatchTribeChange(final int event, final YWTribe tribe, final YWTribeMember member) {
        dispatchConversationsChanged(true);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IYWTribeChangeListener listener : mTribeListeners) {
                    if (event == IMServer.EVENT_USER_JOIN) {
                        listener.onUserJoin(tribe, member);
                    } else if (event == IMServer.EVENT_USER_QUIT) {
                        listener.onUserQuit(tribe, member);
                    } else if (event == IMServer.EVENT_USER_REMOVED) {
                        listener.onUserRemoved(tribe, member);
                    } else if (event == IMServer.EVENT_INFO_UPDATED) {
                        listener.onTribeInfoUpdated(tribe);
                    }
                }
            }
        });
    }

    /** The account logged in elsewhere: logged out here and the connection listeners hear -3. */
    public void kickOff() {
        mLoginState = YWLoginState.disconnect;
        mLoginUserId = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConnectionListener listener : mIMCore.getConnectionListeners()) {
                    listener.onDisconnect(-3, "账号在其他地方登录");
                }
            }
        });
    }

    private void notifyMessage(YWConversation conversation, YWMessage message) {
        Application app = YWAPI.getApplication();
        if (app == null || !mEnableNotification || conversation.getConversationId().equals(mOpenConversationId)) {
            return;
        }
        String title;
        Intent intent;
        String accountId = getAccountId();
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
            if (tribe.getMsgRecType() != IMServer.REC_ALERT) {
                return;
            }
            title = tribe.getTribeName();
            intent = getTribeChattingActivityIntent(tribe.getTribeId());
        } else if (conversation.getConversationType() == YWConversationType.P2P) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            if (IMServer.get().getContactMsgRecFlag(accountId, contact.getUserId()) != IMServer.REC_ALERT) {
                return;
            }
            title = contact.getShowName() != null ? contact.getShowName() : contact.getUserId();
            intent = getChattingActivityIntent(contact.getUserId(), YWAPI.getAppKey());
        } else {
            title = conversation.getConversationId();
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        int requestCode = conversation.getConversationId().hashCode();
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message.getSummary())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(app, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(requestCode, builder.build());
    }

    private void post(final Runnable runnable) {
        mMainHandler.post(runnable);
    }

    // ---------------------------------------------------------------- login

    private final IYWLoginService mLoginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    int code = IMServer.get().login(param.getUserId(), param.getPassword());
                    if (code == IMServer.OK) {
                        String userId = AccountUtils.getShortUserID(param.getUserId());
                        // The same account logged in on another kit is kicked off there.
                        for (YWIMKit other : YWAPI.getKitsOf(userId)) {
                            if (other != YWIMKit.this) {
                                other.kickOff();
                            }
                        }
                        mLoginUserId = userId;
                        mLoginState = YWLoginState.success;
                        IMAutoLoginInfoStoreUtil.saveLoginInfo(userId);
                        YWAPI.setCurrentKit(YWIMKit.this);
                        dispatchConversationsChanged(true);
                    }
                    IMServer.get().answer(callback, code);
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    mLoginUserId = null;
                    mLoginState = YWLoginState.idle;
                    IMAutoLoginInfoStoreUtil.saveLoginInfo(null);
                    dispatchConversationsChanged(true);
                    IMServer.get().answer(callback, IMServer.OK);
                }
            });
        }
    };

    public IYWLoginService getLoginService() {
        return mLoginService;
    }

    // ---------------------------------------------------------------- conversations

    private final IYWConversationService mConversationService = new IYWConversationService() {
        @Override
        public List<YWConversation> getConversationList() {
            return IMServer.get().getConversations(getAccountId());
        }

        @Override
        public YWConversation getConversationByConversationId(String conversationId) {
            return IMServer.get().getConversation(getAccountId(), conversationId);
        }

        @Override
        public YWConversation getP2PConversation(String userId) {
            return IMServer.get().p2pConversation(getAccountId(), userId);
        }

        @Override
        public YWConversation getTribeConversation(long tribeId) {
            return IMServer.get().tribeConversation(getAccountId(), tribeId);
        }

        @Override
        public void markReaded(YWConversation conversation) {
            IMServer.get().markRead(getAccountId(), conversation);
        }

        @Override
        public void setTopConversation(YWConversation conversation) {
            IMServer.get().setTopConversation(getAccountId(), conversation);
        }

        @Override
        public void deleteConversation(YWConversation conversation) {
            IMServer.get().deleteConversation(getAccountId(), conversation);
        }

        @Override
        public int getAllUnreadCount() {
            return IMServer.get().getUnreadCount(getAccountId());
        }

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            if (listener != null && !mUnreadListeners.contains(listener)) {
                mUnreadListeners.add(listener);
            }
        }

        @Override
        public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            mUnreadListeners.remove(listener);
        }

        @Override
        public void addConversationListener(Runnable listener) {
            if (!mConversationListeners.contains(listener)) {
                mConversationListeners.add(listener);
            }
        }

        @Override
        public void removeConversationListener(Runnable listener) {
            mConversationListeners.remove(listener);
        }

        @Override
        public void addP2PPushListener(IYWP2PPushListener listener) {
            if (listener != null && !mP2PPushListeners.contains(listener)) {
                mP2PPushListeners.add(listener);
            }
        }

        @Override
        public void removeP2PPushListener(IYWP2PPushListener listener) {
            mP2PPushListeners.remove(listener);
        }

        @Override
        public void addTribePushListener(IYWTribePushListener listener) {
            if (listener != null && !mTribePushListeners.contains(listener)) {
                mTribePushListeners.add(listener);
            }
        }

        @Override
        public void removeTribePushListener(IYWTribePushListener listener) {
            mTribePushListeners.remove(listener);
        }

        @Override
        public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
            mMessageLifeCycleListener = listener;
        }

        @Override
        public void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener) {
            mBlackListListener = listener;
        }
    };

    public IYWConversationService getConversationService() {
        return mConversationService;
    }

    // ---------------------------------------------------------------- contacts

    private final IYWContactService mContactService = new IYWContactService() {
        @Override
        public void fetchUserProfiles(final List<String> userIds, final IWxCallback callback) {
            final List<String> ids = userIds == null ? new ArrayList<String>() : new ArrayList<String>(userIds);
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.OK, IMServer.get().getProfiles(ids));
                }
            });
        }

        @Override
        public void updateProfileInfoToServer(final YWProfileInfo profileInfo, final IWxCallback callback) {
            final YWProfileInfo copy = profileInfo == null ? null : new YWProfileInfo(profileInfo);
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.get().updateProfile(getAccountId(), copy));
                }
            });
        }

        @Override
        public int getMsgRecFlagForContact(String userId, String appKey) {
            return IMServer.get().getContactMsgRecFlag(getAccountId(), userId);
        }

        @Override
        public void setContactMsgRecType(final IYWContact contact, final int msgRecType, int timeoutSeconds, final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().setContactMsgRecFlag(getAccountId(), contact.getUserId(), msgRecType);
                    IMServer.get().answer(callback, IMServer.OK);
                }
            });
        }

        @Override
        public IYWContact getWXIMContact(String userId) {
            return IMServer.get().getContact(userId);
        }

        @Override
        public IYWContact getContactProfileInfo(String userId, String appKey) {
            return IMServer.get().getProfile(userId);
        }

        @Override
        public void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
            if (listener != null && !mContactOperateListeners.contains(listener)) {
                mContactOperateListeners.add(listener);
            }
        }

        @Override
        public void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
            mContactOperateListeners.remove(listener);
        }

        @Override
        public void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
            if (listener != null && !mContactCacheListeners.contains(listener)) {
                mContactCacheListeners.add(listener);
            }
        }

        @Override
        public void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
            mContactCacheListeners.remove(listener);
        }

        @Override
        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            mHeadClickCallback = callback;
        }

        @Override
        public IYWContactHeadClickCallback getContactHeadClickCallback() {
            return mHeadClickCallback;
        }
    };

    public IYWContactService getContactService() {
        return mContactService;
    }

    // ---------------------------------------------------------------- tribes

    private final IYWTribeService mTribeService = new IYWTribeService() {
        @Override
        public YWTribe getTribe(long tribeId) {
            if (IMServer.get().getTribeRole(tribeId, getAccountId()) == 0) {
                return null;
            }
            return IMServer.get().getTribeView(getAccountId(), tribeId);
        }

        @Override
        public void getAllTribesFromServer(final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.OK, IMServer.get().getTribesOf(getAccountId()));
                }
            });
        }

        @Override
        public void getTribeFromServer(final IWxCallback callback, final long tribeId) {
            post(new Runnable() {
                @Override
                public void run() {
                    YWTribe tribe = IMServer.get().getTribeView(getAccountId(), tribeId);
                    if (tribe == null) {
                        IMServer.get().answer(callback, IMServer.ERR_NO_TRIBE);
                    } else {
                        IMServer.get().answer(callback, IMServer.OK, tribe);
                    }
                }
            });
        }

        @Override
        public void getMembersFromServer(final IWxCallback callback, final long tribeId) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!IMServer.get().tribeExists(tribeId)) {
                        IMServer.get().answer(callback, IMServer.ERR_NO_TRIBE);
                    } else {
                        IMServer.get().answer(callback, IMServer.OK, IMServer.get().getMembers(tribeId));
                    }
                }
            });
        }

        @Override
        public void joinTribe(final IWxCallback callback, final long tribeId) {
            post(new Runnable() {
                @Override
                public void run() {
                    int code = IMServer.get().joinTribe(getAccountId(), tribeId);
                    if (code == IMServer.OK) {
                        IMServer.get().answer(callback, code, IMServer.get().getTribeView(getAccountId(), tribeId));
                    } else {
                        IMServer.get().answer(callback, code);
                    }
                }
            });
        }

        @Override
        public void exitFromTribe(final IWxCallback callback, final long tribeId) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.get().exitTribe(getAccountId(), tribeId));
                }
            });
        }

        @Override
        public void expelMember(final IWxCallback callback, final long tribeId, final String userId) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.get().expelMember(getAccountId(), tribeId, userId));
                }
            });
        }

        @Override
        public void modifyTribeInfo(final IWxCallback callback, final long tribeId, final String tribeName, final String tribeNotice) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().answer(callback, IMServer.get().modifyTribeInfo(getAccountId(), tribeId, tribeName, tribeNotice));
                }
            });
        }

        @Override
        public void receiveNotAlertTribeMsg(final YWTribe tribe, final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().setTribeMsgRecType(getAccountId(), tribe.getTribeId(), IMServer.REC_NOT_ALERT);
                    IMServer.get().answer(callback, IMServer.OK);
                }
            });
        }

        @Override
        public void unblockTribe(final YWTribe tribe, final IWxCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    IMServer.get().setTribeMsgRecType(getAccountId(), tribe.getTribeId(), IMServer.REC_ALERT);
                    IMServer.get().answer(callback, IMServer.OK);
                }
            });
        }

        @Override
        public void addTribeListener(IYWTribeChangeListener listener) {
            if (listener != null && !mTribeListeners.contains(listener)) {
                mTribeListeners.add(listener);
            }
        }

        @Override
        public void removeTribeListener(IYWTribeChangeListener listener) {
            mTribeListeners.remove(listener);
        }
    };

    public IYWTribeService getTribeService() {
        return mTribeService;
    }
}

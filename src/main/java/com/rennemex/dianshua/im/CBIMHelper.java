/*
 * Wraps the IM SDK for the rest of the app as one shared instance. It creates the IM kit for a
 * user id, registers connection and push listeners on it, and handles login and logout. It also
 * offers helpers for opening chats, blocking contacts and tribes, reading the disturb and storeId
 * values kept in a profile's extra JSON, and leaving tribes. The kit lives in a static field set
 * by initIMKit. Most helpers call getIMKit() without a null check, so initIMKit with a non-empty
 * id must run first. Several flows chain asynchronous SDK callbacks with a backend unfollow
 * request before showing UI.
 */
package com.rennemex.dianshua.im;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.im.CBTribeInfo;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.RxBus;
import com.rennemex.dianshua.im.common.Notification;
import com.rennemex.dianshua.utils.PayUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CBIMHelper {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CBIMHelper _instance;
    /**
     * Static and shared by every caller. It stays null until initIMKit receives a non-empty user
     * id, and every guarded method returns early while it is null.
     */
    private static YWIMKit mIMKit;

    // 当前登录用户id
    private String mUserId;
    /**
     * A single listener object for the helper's lifetime, so addConnectionListener can remove and
     * re-add the same instance.
     */
    private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();

    private class YWConnectionListenerImpl implements IYWConnectionListener {
        /**
         * 连接断开回调
         * @param code
         * -3 被踢下线
         */
        @Override
        public void onDisconnect(int code, String info) {
            // Only code -3 is handled; every other disconnect code falls through with no action.
            if (code == -3) {
                // code: -3 被踢下线
                sendAutoLoginState(YWLoginState.disconnect);
                setAutoLoginState(YWLoginState.disconnect);
                Toast.makeText(MyApplication.app(),"被踢下线",Toast.LENGTH_LONG).show();
                YWLog.i("LoginSampleHelper", "被踢下线");
                // The IM session is logged out first. The stored API token is then cleared and the
                // app's screens are closed before the login screen starts.
                loginOut();
                CBAPIHelper.cleanToken(MyApplication.app());
                PayUtil.exitApp2(MyApplication.app());
                // Started from the application context, which has no task of its own, so
                // FLAG_ACTIVITY_NEW_TASK is required for startActivity to work.
                Intent intent=new Intent(MyApplication.app(),LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.app().startActivity(intent);

            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {

        }
    }

    /**
     * Handles one-to-one pushes. Only custom bodies of sub type 66 with transparent flag 1 are
     * shown, and only when their content is JSON containing a text key.
     */
    private IYWP2PPushListener mP2PListener = new IYWP2PPushListener() {

        @Override
        public void onPushMessage(IYWContact contact, YWMessage message) {
            // 自定义消息（subType 66）
            if (message.getSubType() == 66
                    && message.getMessageBody() instanceof YWCustomMessageBody) {
                // 透传消息：取出其中的 text 以提示方式展示
                YWCustomMessageBody customMessageBody = (YWCustomMessageBody) message.getMessageBody();
                if (customMessageBody.getTransparentFlag() == 1) {
                    String content = customMessageBody.getContent();
                    // Content that is not valid JSON is dropped silently by the empty catch.
                    try {
                        JSONObject jObject = new JSONObject(content);
                        if (jObject.has("text")) {
                            String text = jObject.getString("text");
                            Notification.showToastMsgLong(MyApplication.app(), "透传消息，content = " + text);
                        }
                    } catch (JSONException e) { }
                }
            }

        }
    };
    private IYWTribePushListener mTribeListener = new IYWTribePushListener() {

        @Override
        public void onPushMessage(YWTribe tribe, YWMessage message) {

        }

    };

    /**
     * Starts as idle. The kick-off handler sets it to disconnect, and other code reads it through
     * getAutoLoginState.
     */
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState autoLoginState) {
        mAutoLoginState = autoLoginState;
    }

    private CBIMHelper() {

    }

    /**
     * The unlocked read skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static CBIMHelper getInstance() {
        if (_instance == null) {
            synchronized (CBIMHelper.class) {
                if (_instance == null) {
                    _instance = new CBIMHelper();
                }
            }
        }
        return _instance;
    }

    private void sendAutoLoginState(YWLoginState state) {
    }

    /**
     * Stores the user id even when it is empty, but builds a kit only for a non-empty id. The two
     * listener calls that follow return at once when no kit exists.
     */
    public void initIMKit(String userId) {
        mUserId = userId;
        if (!TextUtils.isEmpty(userId)) {
            mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId, "YOUR_IM_APP_KEY");
        }
        // 添加连接状态监听
        addConnectionListener();
        addPushMessageListener();
    }
    public void initSDK(Application application){
        // 已保存有登录用户时先初始化IMKit
        String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();
        // With a stored user id, the kit, app listeners and notifications are set up first.
        // YWAPI.init then runs in every case.
        if (!TextUtils.isEmpty(userid)) {
            initIMKit(userid);
            MyApplication.initIMListener();
            NotificationInitSampleHelper.init();
        }
        YWAPI.init(application, "YOUR_IM_APP_KEY");
        NotificationInitSampleHelper.init();
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }


    /**
     * IM登录
     *
     * @param userid
     * @param password
     * @param callback
     */
    public void login(final String userid, String password, final IWxCallback callback) {
        // Without a kit this returns at once and the callback is never invoked, so a caller
        // waiting on it gets no answer.
        if (mIMKit == null) {
            return;
        }
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userid, password);
        mIMKit.getLoginService().login(loginParam, callback);
    }


    private void addConnectionListener() {
        if (mIMKit == null) {
            return;
        }
        YWIMCore imCore = mIMKit.getIMCore();
        // Removing before adding keeps repeated initIMKit calls from stacking duplicate
        // registrations of the same listener.
        imCore.removeConnectionListener(mYWConnectionListenerImpl);
        imCore.addConnectionListener(mYWConnectionListenerImpl);

    }

    private void addPushMessageListener() {
        if (mIMKit == null) {
            return;
        }
        //设置接受消息的Listener
        IYWConversationService conversationService = mIMKit.getConversationService();
        // Uses the same remove-then-add pattern for both the one-to-one and the tribe push
        // listeners.
        conversationService.removeP2PPushListener(mP2PListener);
        conversationService.addP2PPushListener(mP2PListener);

        //设置群消息的Listener
        conversationService.removeTribePushListener(mTribeListener);
        conversationService.addTribePushListener(mTribeListener);
    }

    /*注销登录*/
    public void loginOut() {
        if (mIMKit == null) {
            return;
        }
        // The logout result is ignored: success, progress and error all land in empty callbacks.
        mIMKit.getLoginService().logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {

            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String arg1) {

            }
        });
    }

    /**
     * 群邀请消息
     */
    private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

    /**
     * Returns the live list itself, so any caller that adds or removes entries changes this
     * helper's shared state.
     */
    public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
        return mTribeInviteMessages;
    }

    /**
     * Static and independent of the kit, so it works before initIMKit. It only copies the id,
     * image resource and label onto a new item.
     */
    public static ReplyBarItem createReplyBatItem(int itemId, int imgId, String label) {
        ReplyBarItem item = new ReplyBarItem();
        item.setItemId(itemId);
        item.setItemImageRes(imgId);
        item.setItemLabel(label);
        return item;
    }

    public void jumpChatting2P2P(final Context context, String shopOwerId) {
        // Needs a kit that already exists. NEW_TASK lets a non-activity context start the chat,
        // and CLEAR_TOP closes any screens stacked above an existing chat screen in that task.
        Intent chattingIntent = getIMKit().getChattingActivityIntent(shopOwerId, "YOUR_IM_APP_KEY");
        chattingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(chattingIntent);
    }

    /**
     * 进群聊天（首先加入群，有些群加入不需要验证 就直接跳转到群聊聊天）
     * @param context
     * @param tribeId
     */
    public void jumpChatting2Tribe(final Context context, final long tribeId) {
        // The join comes first. On success the tribe list is reloaded from the server before the
        // chat opens, and a failed reload leaves the user where they were.
        getIMKit().getTribeService().joinTribe(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // 重新加载群列表
                getIMKit().getTribeService().getAllTribesFromServer(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        Intent chattingIntent = getIMKit().getTribeChattingActivityIntent(tribeId);
                        chattingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(chattingIntent);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {

                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
            }

            @Override
            public void onError(int code,String errorMsg) {
                // 已在群内时直接进入群聊
                if (errorMsg.contains("retCode=6群内已有该成员")) {
                    Intent chattingIntent = getIMKit().getTribeChattingActivityIntent(tribeId);
                    chattingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(chattingIntent);
                } else {
                    ((BaseActivity)context).baseHandler.sendMessage(((BaseActivity)context).baseHandler.obtainMessage(1,
                            "加入失败：" + errorMsg));
                }
            }

            @Override
            public void onProgress(int i) {

            }
        }, tribeId);
    }

    /**
     * 会话置顶
     * @param conversation
     */
    public void setTopConversation(YWConversation conversation)
    {
        getIMKit().getConversationService().setTopConversation(conversation);
    }

    /**
     * 删除会话
     * @param conversation
     */
    public void deleteConversation(YWConversation conversation) {
        getIMKit().getConversationService().deleteConversation(conversation);
    }

    public String getP2PUserId(YWConversation conversation) {
        // Casts to the one-to-one body, so it suits only P2P conversations; a tribe conversation
        // would throw ClassCastException.
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
        conversationBody.getContact().getAppKey();
        return conversationBody.getContact().getUserId();
    }

    /**
     * 检查用户是否未屏蔽
     * @param conversation
     * @return true代表此用户没有屏蔽，false代表此用户已经屏蔽
     */
    public boolean isUnblockConstact(YWConversation conversation) {
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
        String appKey = conversationBody.getContact().getAppKey();
        String userId = conversationBody.getContact().getUserId();
        // Flag 2 means not blocked and flag 1 means blocked. Any other value, such as 0, also
        // counts as not blocked. Example: flag 1 returns false.
        int msgFlag = getIMKit().getContactService().getMsgRecFlagForContact(userId, appKey);
        if (msgFlag == 2) {
            return true;
        } else if (msgFlag == 1) {
            return false;
        }
        return true;
    }

    /**
     * 屏蔽/取消屏蔽 此用户
     * @param conversation
     * @param isBlock true为屏蔽，false为取消
     */
    public void setConstactBlock(YWConversation conversation,boolean isBlock,IWxCallback iWxCallback) {
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
        conversationBody.getContact().getAppKey();
        String userId = conversationBody.getContact().getUserId();
        IYWContact iContact = getIMKit().getContactService().getWXIMContact(userId);
        // Writes receive type 1 to block and 2 to unblock, the same two values isUnblockConstact
        // reads back. The 10 is passed unchanged in both cases.
        if (isBlock) {
            getIMKit().getContactService().setContactMsgRecType(iContact, 1, 10, iWxCallback);
        } else {
            getIMKit().getContactService().setContactMsgRecType(iContact, 2, 10, iWxCallback);
        }
    }

    /**
     * 检查群是否已屏蔽
     * @param conversation
     * @return true代表此群没有屏蔽，false代表此群已经屏蔽
     */
    public boolean isUnBlockTribe(YWConversation conversation) {
        // A conversation whose tribe is null counts as not blocked.
        YWTribe ywTribe = getTribe4Conversation(conversation);
        if (ywTribe != null) {
            int msgRecType = ywTribe.getMsgRecType();
            // Receive types 0 and 1 both count as blocked, and every other type counts as not
            // blocked. Example: type 2 returns true.
            switch (msgRecType) {
                case 0:
                case 1:
                    return false;
                default:
                    break;
            }
        }
        return true;
    }



    /**
     * 屏蔽/取消屏蔽 此群
     * @param conversation
     * @param isBlock true为屏蔽，false为取消
     */
    public void setTribeBlock(YWConversation conversation,boolean isBlock,IWxCallback iWxCallback) {
        // Looks the tribe up again in the tribe service by the conversation's tribe id. Blocking
        // then calls receiveNotAlertTribeMsg, and unblocking calls unblockTribe.
        YWTribe ywTribe = getIMKit().getTribeService().getTribe(getTribe4Conversation(conversation).getTribeId());
        if (isBlock) {
            getIMKit().getTribeService().receiveNotAlertTribeMsg(ywTribe, iWxCallback);
        } else {
            getIMKit().getTribeService().unblockTribe(ywTribe, iWxCallback);
        }
    }

    /**
     * 退群
     * @param conversation
     */
    public void exitTribe(YWConversation conversation, Long storeId) {
        // A non-null store id starts an asynchronous unfollow on the io scheduler, with its result
        // handled on the main thread. Errors are ignored.
        if (storeId != null) {
            //取关
            BBCApi.getIntance()
                    .deleteCollectionDelAtte(String.valueOf(storeId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(BaseBean o) {
                            LogUtils.e("取关成功");
                            // Posts to the rxbus_refresh_home topic so that listening screens
                            // reload after the unfollow.
                            RxBus.getInstance().post("rxbus_refresh_home","refresh home");

                        }
                    });
        }
        // Leaving the tribe does not wait for the unfollow above. Both start together, and the
        // exit passes no callback.
        getIMKit().getTribeService().exitFromTribe(null,getTribe4Conversation(conversation).getTribeId());
    }

    /**
     * 根据会话获取对应群信息
     * @param conversation
     * @return
     */
    public YWTribe getTribe4Conversation(YWConversation conversation) {
        // Valid only for tribe conversations because of the cast.
        YWTribeConversationBody ywConversationBody = (YWTribeConversationBody) conversation.getConversationBody();
        return ywConversationBody.getTribe();
    }


    /**
     * 检查我加入的群列表中有没有我为群主的群
     * @param tribeInfos
     * @return
     */
    public boolean isTribeHost4My(List<CBTribeInfo> tribeInfos) {
        // A null or empty list returns false. Otherwise the method returns true as soon as any
        // entry passes the single-tribe check.
        if (tribeInfos == null || tribeInfos.size() == 0) {
            return false;
        }
        for (CBTribeInfo tribeInfo : tribeInfos) {
            if (isTribeHost4My(tribeInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断群是否为我的群主群
     * @param tribeInfo
     * @return
     */
    public boolean isTribeHost4My(CBTribeInfo tribeInfo) {
        if (tribeInfo == null) {
            return false;
        }
        // A tribe counts as the user's own only when its role is 1 and its userId equals the
        // logged-in IM user name from CBAPIHelper.
        if (tribeInfo.tribeRole == 1 && tribeInfo.userId.equals(CBAPIHelper.getImUserBean().imUserName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取群成员列表中的群主
     * @param tribeMembers
     * @return
     */
    public YWTribeMember getTribeHostMember(List<YWTribeMember> tribeMembers) {
        if (tribeMembers == null || tribeMembers.size() == 0) {
            return null;
        }
        for (YWTribeMember tribeMember:tribeMembers) {
            // Returns the first member with role 1, the same role value isTribeHost4My treats as
            // host. Returns null when there is no such member or the list is null or empty.
            if (tribeMember.getTribeRole()==1) {
                return tribeMember;
            }
        }
        return null;
    }

    /**
     * 检查用户的会话设置中是否打开了免打扰
     * @param profileInfo
     * @return
     */
    public boolean isOpenDisturb(YWProfileInfo profileInfo) {
        // A missing profile, empty extra, missing disturb key or malformed JSON all return false.
        // Example: extra {"disturb":true} returns true.
        if (profileInfo == null) return false;
        if (TextUtils.isEmpty(profileInfo.extra)) return false;
        try {
            JSONObject jsonObject = new JSONObject(profileInfo.extra);
            if (jsonObject.has("disturb")) {
                return (boolean) jsonObject.getBoolean("disturb");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置对方用户的免打扰并同步到服务器
     * @param profileInfo
     * @param isOpenDisturb
     */
    public void setDisturbSetting(YWProfileInfo profileInfo, boolean isOpenDisturb) {
        if (profileInfo == null) return;
        try {
            JSONObject jsonObject;
            // Builds on any existing extra JSON so other keys survive. Example: extra
            // {"storeId":12} with true becomes {"storeId":12,"disturb":true}.
            if (TextUtils.isEmpty(profileInfo.extra)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(profileInfo.extra);
            }
            jsonObject.put("disturb", isOpenDisturb);
            profileInfo.extra = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload runs even when the extra could not be parsed; in that case the profile goes
        // up with its extra unchanged. The result is only logged.
        getInstance().getIMKit().getContactService().updateProfileInfoToServer(profileInfo, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtils.e("update disturb success");
            }

            @Override
            public void onError(int code, String info) {
                LogUtils.e("i:"+code+"     s:"+info);
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * 获取对方用户的storeId
     * @param profileInfo
     * @return
     */
    public Long getP2PStoreId(YWProfileInfo profileInfo) {
        // Returns null for a missing profile, an empty extra, a missing storeId key or JSON that
        // fails to parse, so callers must treat null as "no store".
        if (profileInfo == null)
            return null;
        if (TextUtils.isEmpty(profileInfo.extra))
            return null;
        LogUtils.e("extra:" + profileInfo.extra);
        try {
            JSONObject jsonObject = new JSONObject(profileInfo.extra);
            if (jsonObject.has("storeId")) {
                return jsonObject.getLong("storeId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 远程获取对方用户信息
     * @param uCallback
     * @param targetUser
     */
    public void requestProfileInfo( IWxCallback uCallback,String targetUser) {
        // An empty target returns without ever calling uCallback.
        if(TextUtils.isEmpty(targetUser)){
            return;
        }
        List<String> userIds = new ArrayList<>();
        userIds.add(targetUser);
        // Requests a one-element id list, so uCallback receives the service's answer for that
        // single user.
        getIMKit().getContactService().fetchUserProfiles(userIds,uCallback);
    }

    /**
     * 远程获取当前群群主信息
     * @param tribe
     */
    public void requestTribeHost(final BaseActivity activity, final YWTribe tribe) {
        // First step of a chain: load the tribe's members, pick the host, then fetch the host's
        // profile in requestTribeInfo. If no host is found or the load fails, the chain stops
        // here.
        getInstance().getIMKit().getTribeService().getMembersFromServer(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The first callback argument is taken as the member list; getTribeHostMember
                // handles a null list.
                List<YWTribeMember> ywTribeMembers = (List<YWTribeMember>)objects[0];
                YWTribeMember tribeHostMember = getInstance().getTribeHostMember(ywTribeMembers);
                if (tribeHostMember != null) {
                    requestTribeInfo(activity,tribeHostMember.getUserId(),tribe);
                }
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i) {
            }
        }, tribe.getTribeId());
    }

    /**
     * 远程获取用户信息
     */
    public void requestTribeInfo(final BaseActivity activity, String userId,final YWTribe tribe) {
        List<String> userIds = new ArrayList<>();
        // The id is shortened with AccountUtils before the profile lookup.
        userIds.add(AccountUtils.getShortUserID(userId));
        getInstance().getIMKit().getContactService().fetchUserProfiles(userIds, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Only the first profile is used. A null or empty result ends the flow with no
                // dialog.
                List<YWProfileInfo> ywProfileInfos = (List<YWProfileInfo>) result[0];
                if (ywProfileInfos == null || ywProfileInfos.isEmpty()) {
                    return;
                }
                YWProfileInfo profileInfo = ywProfileInfos.get(0);
                // Parsed from the host's profile extra by the same getP2PStoreId used for
                // one-to-one chats.
                Long storeId = CBIMHelper.getInstance().getP2PStoreId(profileInfo);
                if (storeId == null) {
                    // No store to unfollow: only tell the user.
                    new AlertDialog.Builder(activity)
                            .setMessage("你已被群主移除该群："+tribe.getTribeName())
                            .setPositiveButton("我知道了",null)
                            .create()
                            .show();
                    return;
                }

                BBCApi.getIntance()
                        .deleteCollectionDelAtte(String.valueOf(storeId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            // With a store id, the removal dialog appears once unfollow answers.
                            // Errors at each step are ignored, so no dialog is shown.
                            @Override
                            public void onNext(BaseBean o) {
                                LogUtils.e("取关成功");
                                // Listening screens are told to refresh before the notice appears.
                                RxBus.getInstance().post("rxbus_refresh_home","refresh home");

                                new AlertDialog.Builder(activity)
                                        .setMessage("你已被群主移除该群："+tribe.getTribeName())
                                        .setPositiveButton("我知道了",null)
                                        .create()
                                        .show();
                            }
                        });


            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }
}

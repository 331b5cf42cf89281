/*
 * Customizes the IM kit's conversation list with a title bar that holds a do-not-disturb toggle,
 * custom row layouts for custom and tribe conversations, and automatic pinning of system,
 * service-tribe and notice conversations. Building the title starts requestDisturbInfo. It fetches
 * the current user's profile, keeps it in mProfileInfo, and on the main thread derives
 * mIsOpenDisturb and sets the icon. Each click flips that flag, updates kit notifications and the
 * icon, then hands profile and flag to the helper for storage. getCustomItemViewType picks a row
 * type and pins conversations as a side effect, and getCustomItemView builds a row for that type
 * or defers to the superclass.
 */
package com.rennemex.dianshua.im.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.im.CBIMHelper;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CBCustomConversationListUI extends IMConversationListUI {

    public static final String TAG = "CBCustomConversationListUI";
    /**
     * True means notifications are switched off and the open-disturb icon is shown. It is set from
     * the fetched profile through isOpenDisturb and flipped on each title click.
     */
    public boolean mIsOpenDisturb ;
    /**
     * Assigned only when the title is built, and both updateUIDisturbUIAndSett variants
     * dereference it, so the title must exist before either runs.
     */
    public ImageView mDisturbIV;
    /**
     * Bound to the main looper so the profile callback can post its view updates onto the UI
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * First profile returned by fetchUserProfiles. isOpenDisturb reads it, and setDisturbSetting
     * receives it on every click.
     */
    public YWProfileInfo mProfileInfo;

    public CBCustomConversationListUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomConversationListTitle(Fragment fragment, final Context context, LayoutInflater LayoutInflater) {
        // A fresh RelativeLayout is passed as the parent with attachToRoot false, so the layout's
        // root params resolve against a RelativeLayout without the view being attached to it.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.inflate(R.layout.view_action_title, new RelativeLayout(context), false);
        TextView left = (TextView) layout.findViewById(R.id.view_action_left_tv);
        TextView right = (TextView) layout.findViewById(R.id.view_action_right_tv);
        TextView title = (TextView) layout.findViewById(R.id.view_action_title_tv);
        mDisturbIV = (ImageView) layout.findViewById(R.id.view_action_left_iv);

        mDisturbIV.setVisibility(View.VISIBLE);
        left.setVisibility(View.GONE);

        title.setText(context.getString(R.string.chats));
        right.setVisibility(View.GONE);//隐藏右侧按钮
        requestDisturbInfo();
        mDisturbIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsOpenDisturb = !mIsOpenDisturb;
                updateUIDisturbUIAndSett(context);
                CBIMHelper.getInstance().setDisturbSetting(mProfileInfo,mIsOpenDisturb);
            }
        });
        return layout;
    }

    /**
     * Toast-free variant, used when the state is restored from the fetched profile, so opening the
     * screen shows no toast. With the flag true it disables notifications and shows
     * icon_disturb_open; with it false it does the reverse.
     */
    public void updateUIDisturbUIAndSett() {
        if (mIsOpenDisturb) {
            CBIMHelper.getInstance().getIMKit().setEnableNotification(false);
            mDisturbIV.setImageResource(R.drawable.icon_disturb_open);
        }else {
            CBIMHelper.getInstance().getIMKit().setEnableNotification(true);
            mDisturbIV.setImageResource(R.drawable.icon_disturb_close);
        }
    }

    /**
     * Click variant: same switching as the toast-free one, plus a toast. It casts context to
     * BaseActivity, so the title must be created with such a context.
     */
    public void updateUIDisturbUIAndSett(Context context) {
        if (mIsOpenDisturb) {
            CBIMHelper.getInstance().getIMKit().setEnableNotification(false);
            mDisturbIV.setImageResource(R.drawable.icon_disturb_open);
            ((BaseActivity)context).showToast("提醒已关闭");
        }else {
            CBIMHelper.getInstance().getIMKit().setEnableNotification(true);
            mDisturbIV.setImageResource(R.drawable.icon_disturb_close);
            ((BaseActivity)context).showToast("提醒已开启");
        }
    }

    /**
     * Runs only when an IM user bean exists; otherwise nothing is fetched and mIsOpenDisturb keeps
     * its default of false. The profile list is requested for exactly that one user name.
     */
    public void requestDisturbInfo() {
        ArrayList<String> userIds = new ArrayList<>();
        if (CBAPIHelper.getImUserBean() != null){
            userIds.add(CBAPIHelper.getImUserBean().imUserName);
            CBIMHelper.getInstance().getIMKit().getContactService().fetchUserProfiles(userIds, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    if (objects != null){
                        // The first callback argument is taken as the profile list; if it is null
                        // or empty the method returns, leaving mProfileInfo and the icon
                        // unchanged.
                        List<YWProfileInfo> list = (List<YWProfileInfo>) objects[0];
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        mProfileInfo = list.get(0);
                        // Posting to the main-looper handler means the flag and icon are set on
                        // the UI thread, whichever thread delivers the callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("disturb:"+mProfileInfo.extra);
                                mIsOpenDisturb = CBIMHelper.getInstance().isOpenDisturb(mProfileInfo);
                                updateUIDisturbUIAndSett();
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.e("i:"+i+"  s:"+s);
                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }


    @Override
    public boolean enableSearchConversations(Fragment fragment) {
        // Returning false turns off conversation search in the list.
        return false;
    }

    @Override
    public View getCustomView(Context context, YWConversation conversation, View convertView,
            ViewGroup parent) {
        // Rows are recycled through the tag, but both TextViews are looked up again on every bind
        // rather than cached in the holder.
        ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.demo_conversation_custom_view_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.conversationName = (TextView) convertView.findViewById(R.id.conversation_name);
        holder.conversationContent = (TextView) convertView.findViewById(R.id.conversation_content);
        //当然，您可以判断conversation的实例，如果是您的自定义类型，可以做相应处理示例
        CustomViewConversation customViewConversation = (CustomViewConversation) conversation;
        // An empty conversation name falls back to a fixed label, so the row never shows a blank
        // title.
        if (TextUtils.isEmpty(customViewConversation.getConversationName())) {
            holder.conversationName.setText("可自定义View布局的会话");
        } else {
            holder.conversationName.setText(customViewConversation.getConversationName());
        }
        holder.conversationContent.setText(customViewConversation.getLatestContent());
        return convertView;
    }
    static class ViewHolder {
        TextView conversationName;
        TextView conversationContent;
    }

    @Override
    public void onDestroy(Fragment fragment) {
        super.onDestroy(fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
        super.onActivityCreated(savedInstanceState, fragment);
    }

    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }

    @Override
    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }

    @Override
    public void setCustomTitleProgressBar(Fragment fragment, View progressBar, boolean loading) {
    }

    @Override
    public int getCustomBackgroundResId() {
        return R.color.color_cb_default_bg;
    }

    @Override
    public void onResume(Fragment fragment) {
        super.onResume(fragment);
    }

    @Override
    public int getTribeConversationHead(Fragment fragment, YWConversation conversation) {
        return R.drawable.create_tribe_icon;
    }

    @Override
    public View getCustomEmptyViewInConversationUI(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_empty_chat, null);
    }

    @Override
    public int getCustomItemViewType(YWConversation conversation) {
        // Returning customConversationType or tribeConversationType picks a layout in getCustomItemView. Every other type falls
        // through to the default view.
        if (conversation.getConversationType() == YWConversationType.Custom) {
            // A custom conversation whose id contains conversation_system_news is pinned. The
            // isTop check means setTopConversation runs only while it is still unpinned, not on
            // every bind.
            if (conversation.getConversationId().contains("conversation_system_news") && !conversation.isTop()){
                CBIMHelper.getInstance().setTopConversation(conversation);
            }
            return customConversationType;
        } else if (conversation.getConversationType() == YWConversationType.Tribe){ // 置顶客服群组
            YWTribe tribe4Conversation = CBIMHelper.getInstance().getTribe4Conversation(conversation);
            // The tribe matching the user's configured imTribeInfo is pinned. Only tribe
            // conversations get tribeConversationType, which getCustomItemView relies on when it casts the body
            // to YWTribeConversationBody.
            if (CBAPIHelper.getImUserBean().imTribeInfo != null && tribe4Conversation.getTribeId() == CBAPIHelper.getImUserBean().imTribeInfo.tribeId && !conversation.isTop()){
                CBIMHelper.getInstance().setTopConversation(conversation);
            }
            return tribeConversationType;
        } else if (conversation.getConversationType() == YWConversationType.P2P){
            // A P2P conversation whose peer id equals SYSTEM_NOTICER, ignoring case, is pinned
            // too, but it still uses the default row from the superclass.
            String p2PUserId = CBIMHelper.getInstance().getP2PUserId(conversation);
            if ("SYSTEM_NOTICER".equalsIgnoreCase(p2PUserId) && !conversation.isTop()){
                CBIMHelper.getInstance().setTopConversation(conversation);
            }
        }
        return super.getCustomItemViewType(conversation);
    }

    @Override
    public int getCustomItemViewTypeCount() {
        return typeCount;
    }
    /**
     * typeCount counts the two custom types below, 0 and 1, which getCustomItemViewCount reports
     * to the list.
     */
    private final int typeCount = 2;
    private final int customConversationType = 0;
    private final int tribeConversationType = 1;

    @Override
    public View getCustomItemView(Fragment fragment, YWConversation conversation,
            View convertView, int viewType, YWContactHeadLoadHelper contactHeadLoadHelper,final ViewGroup listView) {
        YWLog.i(TAG,"getCustomItemView, type = " + viewType);
        ViewHolder1 viewHolder1 = null;
        // Only type 0 or 1 is handled here. Any other value returns the superclass view directly
        // and skips the return at the end.
        if (viewType == customConversationType) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
                viewHolder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.demo_custom_conversation_item_1,
                        listView, false);
                viewHolder1.head = (ImageView) convertView.findViewById(R.id.head);
                viewHolder1.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder1.unread = (TextView) convertView.findViewById(R.id.unread);
                convertView.setTag(viewHolder1);
                YWLog.i(TAG,"convertView == null");
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
                YWLog.i(TAG, "convertView != null");
            }

            // showName stays empty unless the custom body identity is conversation_system_news. In
            // that case the row gets the default tribe head and the system_msg string. setHeadView
            // then runs for every custom row regardless.
            String showName = "";
            if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
                YWCustomConversationBody conversationBody = (YWCustomConversationBody) conversation.getConversationBody();
                if (conversationBody.getIdentity().equals("conversation_system_news")) {
                    //此处设置默认会话头像
                    contactHeadLoadHelper.setTribeDefaultHeadView(viewHolder1.head);
                    showName = fragment.getString(R.string.system_msg);
                }
            }
            contactHeadLoadHelper.setHeadView(viewHolder1.head,conversation);
            viewHolder1.name.setText(showName);
            // The badge is hidden first so a recycled row never keeps an old count. Above 99 it
            // reads 99+, so 150 shows 99+ while 42 shows 42.
            viewHolder1.unread.setVisibility(View.GONE);
            int unread = conversation.getUnreadCount();
            if (unread > 0) {
                viewHolder1.unread.setVisibility(View.VISIBLE);
                if(unread > 99){
                    viewHolder1.unread.setText("99+");
                }else {
                    viewHolder1.unread.setText(String.valueOf(unread));
                }
            }
        } else if (viewType == tribeConversationType) {
            ViewHolder2 viewHolder2 = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
                viewHolder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.demo_custom_conversation_item_2,
                        listView, false);
                viewHolder2.head = (ImageView) convertView.findViewById(R.id.head);
                viewHolder2.unread = (TextView) convertView.findViewById(R.id.unread);
                viewHolder2.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder2.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder2.atMsgNotify = (TextView) convertView.findViewById(R.id.at_msg_notify);
                viewHolder2.time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(viewHolder2);
                YWLog.i(TAG,"convertView == null");
            } else {
                try {
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                } catch (Exception e) {
                    Log.e("alreza","Exception:"+ e.toString());
                }
            }
            // Same reset and 99+ cap as the customConversationType badge.
            viewHolder2.unread.setVisibility(View.GONE);
            int unread = conversation.getUnreadCount();
            if (unread > 0) {
                viewHolder2.unread.setVisibility(View.VISIBLE);
                if(unread > 99){
                    viewHolder2.unread.setText("99+");
                }else {
                    viewHolder2.unread.setText(String.valueOf(unread));
                }
            }

            // The cast holds because getCustomItemViewType returns tribeConversationType only for
            // Tribe conversations.
            YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation
                    .getConversationBody();
            YWTribe tribe = conversationBody.getTribe();
            String name = tribe.getTribeName();
            viewHolder2.name.setText(name);

            final YWIMKit imKit = CBIMHelper.getInstance().getIMKit();
            // A new head loader is created for each bind instead of the one passed in. Chatting
            // tribes load their icon with create_tribe_icon as the default, and every other tribe
            // type gets the room default head.
            YWContactHeadLoadHelper mHeadLoadHelper = new YWContactHeadLoadHelper(fragment.getActivity(), null);
            // 设置群头像
            if (tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                mHeadLoadHelper.setCustomHeadView(viewHolder2.head, R.drawable.create_tribe_icon, conversationBody.getTribe().getTribeIcon());
            } else {
                // 设置讨论组头像
                mHeadLoadHelper.setRoomDefaultHeadView(viewHolder2.head);
            }
            // The @ badge appears only when the SDK global config enables tribe-@ features and the
            // conversation has an unread @ message; in every other case it is hidden, which also
            // clears it on recycled rows.
            if(YWAPI.getYWSDKGlobalConfig().enableTheTribeAtRelatedCharacteristic()){
                // 显示群消息 @ 相关提醒
                if (conversation.hasUnreadAtMsg()) {
                    viewHolder2.atMsgNotify.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.atMsgNotify.setVisibility(View.GONE);
                }
            } else {
                viewHolder2.atMsgNotify.setVisibility(View.GONE);
            }
            String latestContent = conversation.getLatestContent();
            viewHolder2.content.setText(latestContent);
            // The latest message time is formatted relative to the server time reported by the kit
            // core, not the device clock.
            viewHolder2.time.setText(IMUtil.getFormatTime(conversation.getLatestTimeInMillisecond(), imKit.getIMCore().getServerTime()));
        } else {
            return super.getCustomItemView(fragment, conversation, convertView, viewType, contactHeadLoadHelper, listView);
        }
        return convertView;
    }

    public class ViewHolder1 {
        ImageView head;
        TextView unread;
        TextView name;
    }

    public class ViewHolder2 {
        ImageView head;
        TextView unread;
        TextView name;
        TextView content;
        TextView atMsgNotify;
        TextView time;
    }

    /**
     * Set once by initSmilyManager; the size and width fields below are filled at the same moment.
     */
    IMSmilyCache smilyManager;
    int defaultSmilySize = 0;
    private int contentWidth;
    /**
     * Maps raw message text to its rendered smiley span. This class puts no size limit on it, so
     * it grows with each distinct content string.
     */
    private Map<String, CharSequence> mSmilyContentCache = new HashMap<String, CharSequence>();

    /**
     * Text is looked up in the cache by its raw content first. On a miss with a non-null content
     * and paint, it is ellipsized to contentWidth with the view's ellipsize mode, turned into a
     * smiley span and cached under the raw text. Without content or paint it is spanned without
     * ellipsizing.
     */
    private void setSmilyContent(Context context, String content, ViewHolder2 viewHolder) {
        initSmilyManager(context);

        if (content != null && viewHolder.content.getPaint() != null) {

            CharSequence newContenctCache = mSmilyContentCache.get(content);
            if (newContenctCache != null) {
                viewHolder.content.setText(newContenctCache);
            } else {
                // Ellipsizing happens before spanning so the width limit applies to the plain text
                // the user would see.
                CharSequence ellipsized = TextUtils.ellipsize(content, viewHolder.content.getPaint(), contentWidth, viewHolder.content.getEllipsize());
                newContenctCache = smilyManager.getSmilySpan(context, String.valueOf(ellipsized), defaultSmilySize, false);
                mSmilyContentCache.put(content, newContenctCache);
                viewHolder.content.setText(newContenctCache);
            }
        } else {
            CharSequence newContenctCache = mSmilyContentCache.get(content);
            if (newContenctCache != null) {
                viewHolder.content.setText(newContenctCache);
            } else {
                newContenctCache = smilyManager.getSmilySpan(context, content, defaultSmilySize, false);
                mSmilyContentCache.put(content, newContenctCache);
                viewHolder.content.setText(newContenctCache);
            }
        }

    }

    /**
     * Runs its body only on the first call, while smilyManager is null, so the sizes come from the
     * first context passed in. contentWidth is screen width minus twice the column margin, the
     * head size and the right content margin. For example, 1080 px with margins 24 and 30 and a
     * head of 120 gives 1080 - 48 - 120 - 30 = 882 px.
     */
    private void initSmilyManager(Context context){
        if (smilyManager ==null){
            smilyManager = IMSmilyCache.getInstance();
            defaultSmilySize = (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            contentWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin) *2
                    - context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size)
                    - context.getResources().getDimensionPixelSize(R.dimen.aliwx_message_content_margin_right);
        }
    }

    @Override
    public String getCustomTopConversationColor() {
        // Background color for pinned rows, given as a hex color string.
        return "#edeff7";
    }

    /**
     * 页面下拉刷新使用
     */
    @Override
    public boolean getPullToRefreshEnabled(){
        //true代表允许下拉刷新，false代表禁用下拉刷新
        return true;
    }
}

/*
 * Customizes the IM SDK's conversation list: it supplies names, avatar paths and default avatar
 * resources per conversation type, and reacts to taps and long presses. A long press on a P2P
 * conversation opens a delete confirmation. On a tribe it opens the manager screen when the tribe
 * is the one recorded in the user's IM bean, and otherwise a delete confirmation. On the
 * system-news custom conversation it shows an item list in which any choice deletes.
 * requestTribeHost and requestProfileInfo form a two-step asynchronous chain: find the tribe host,
 * fetch the host's profile, then exit the tribe. The class keeps no fields of its own; shared
 * state lives in the CBIMHelper and CBAPIHelper singletons.
 */
package com.rennemex.dianshua.im.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.im.CBIMHelper;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义会话列表操作点
 */
public class CBCustomConversationListOperation extends IMConversationListOperation {

    public CBCustomConversationListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Only a conversation whose body is a YWCustomConversationBody with identity
     * "conversation_system_news" gets a name, taken from the system_msg string resource; every
     * other conversation, custom or not, gets null.
     */
    @Override
    public String getConversationName(Fragment fragment, final YWConversation conversation) {
        if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
            YWCustomConversationBody conversationBody = (YWCustomConversationBody) conversation
                    .getConversationBody();
            String identity = conversationBody.getIdentity();
            // 如果是系统消息会话
            if (identity.equals("conversation_system_news")) {
                // 设置系统会话名称  R.string.system_msg   获取_字符串
                return fragment.getString(R.string.system_msg);
            }
            return null;
        }
        return null;
    }

    /**
     * Custom conversations show the avatar of the master of the tribe that CBIMHelper maps to
     * them. Every Tribe conversation gets one fixed image URL, whichever tribe it is. All other
     * types get an empty string.
     */
    @Override
    public String getConversationHeadPath(Fragment fragment,final YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.Custom) {//如果是自定义会话类型
            YWTribe tribe = CBIMHelper.getInstance().getTribe4Conversation(conversation);
            // The avatar path is logged at error level before the same value is returned.
            LogUtils.e(tribe.getTribeMaster().getAvatarPath());
            return  tribe.getTribeMaster().getAvatarPath();
        }  else if (conversation.getConversationType() == YWConversationType.Tribe) {
            String tribeId_Master = conversation.getConversationId();
            return "http://tp2.sinaimg.cn/1721410501/50/40033657718/0";
        }
        return "";
    }


    /**
     * Returns a drawable resource id: the launcher icon for the system-news custom conversation,
     * the generic default head for any other custom conversation, and 0 for non-custom types. The
     * cast assumes a Custom-type conversation always carries a YWCustomConversationBody.
     */
    @Override
    public int getConversationDefaultHead(Fragment fragment,
                                          YWConversation conversation) {

        if (conversation.getConversationType() == YWConversationType.Custom) {
            YWCustomConversationBody conversationBody = (YWCustomConversationBody) conversation
                    .getConversationBody();
            String identity = conversationBody.getIdentity();
            if (identity
                    .equals("conversation_system_news")) {
                // 设置系统默认头像
                return R.drawable.ic_launcher;
            }
            // 设置默认头像
            return R.drawable.icon_default_head;
        }
        return 0;
    }

    /**
     * Returns false for every conversation type.
     */
    @Override
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.Custom) {
            YWCustomConversationBody conversationBody = (YWCustomConversationBody) conversation
                    .getConversationBody();
            String identity = conversationBody.getIdentity();
            // 自定义会话类型对话单击
        }
        return false;
    }

    /**
     * A new empty list is built on each call, so no custom long-press menu entries are offered.
     */
    @Override
    public ArrayList<String> getLongClickMenuList(Fragment fragment,YWConversation conversation) {
        ArrayList<String> list = new ArrayList<String>();

        // 返回空列表,不添加自定义长按菜单项
        return list;
    }

    /**
     * Shows a long toast with the chosen item's text, prefixed by "onLongClick ".
     */
    @Override
    public void onConversationItemLongClick(Fragment fragment, YWConversation conversation,
                                            String menuItem) {

        // 长按事件响应
        Toast.makeText(fragment.getActivity(), "onLongClick " + menuItem,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Chooses a dialog from the conversation type and returns true on every path, including types
     * that get no dialog.
     */
    @Override
    public boolean onConversationItemLongClick(final Fragment fragment, final YWConversation conversation) {
        YWConversationType type = conversation.getConversationType();
        if (type == YWConversationType.P2P){

           // Only the OK button deletes the conversation through CBIMHelper. Cancel has a null
           // listener, so it just dismisses the dialog.
           new AlertDialog.Builder(fragment.getActivity()).setTitle("会话记录")
                   .setMessage("是否删除会话记录")
                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog,int which) {
                           CBIMHelper.getInstance().deleteConversation(conversation);
                       }
                   })
                   .setNegativeButton(R.string.cancel, null)
                   .show();
           return true;

       }else if(type == YWConversationType.Tribe){

           YWTribe tribe = CBIMHelper.getInstance().getTribe4Conversation(conversation);
           // A tribe counts as the user's own when the IM user bean has tribe info and its tribeId
           // matches this tribe's id. Without tribe info, every tribe falls through to the delete
           // dialog.
           if(CBAPIHelper.getImUserBean().imTribeInfo!=null&&tribe.getTribeId()==CBAPIHelper.getImUserBean().imTribeInfo.tribeId){
               new AlertDialog.Builder(fragment.getActivity()).setTitle("群管理")
                       .setMessage("是否进行群管理")
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog,int which) {
                               Bundle bundle = new Bundle();
                               // The tribe id is parsed from the conversation id after its first
                               // five characters, so the id must continue with a decimal number
                               // from the sixth character. For example, a five-character prefix
                               // followed by 12345 yields 12345L; anything else throws
                               // NumberFormatException inside the click handler.
                               bundle.putLong("type_im_tribe_id",Long.parseLong(conversation.getConversationId().substring(5)));
                               // CommonActivity picks the tribe manager screen from
                               // TYPE_IM_TRIBE_MANAGER and receives the tribe id in the bundle.
                               fragment.startActivity(
                                       CommonActivity.getLaunchIntent(fragment.getActivity(),CommonActivity.TYPE_IM_TRIBE_MANAGER,bundle));
                           }
                       })
                       .setNegativeButton(R.string.cancel, null)
                       .show();
           }else {
               // 删除
               new AlertDialog.Builder(fragment.getActivity()).setTitle("会话记录")
                       .setMessage("是否删除会话记录")
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog,int which) {
                               CBIMHelper.getInstance().deleteConversation(conversation);
                           }
                       })
                       .setNegativeButton(R.string.cancel, null)
                       .show();
           }
           return true;

       }else if(type == YWConversationType.Custom  && "conversation_system_news".equals(conversation.getConversationId())){

           // The system-news conversation is matched here by conversation id, not by the body
           // identity used in the other methods. Choosing any item of the conversation_common
           // array deletes the conversation, whatever its index.
           String[] arrays = fragment.getResources().getStringArray(R.array.conversation_common);
           new AlertDialog.Builder(fragment.getActivity()).setItems(arrays,new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog,int which) {
                   CBIMHelper.getInstance().deleteConversation(conversation);
               }
           }).setNegativeButton(R.string.cancel,null).show();
           return true;
       }

        // Any other type is consumed as well, without a dialog.
        return true;
    }


    /**
     * First step of the exit chain. It fetches the tribe's members from the server and lets
     * CBIMHelper pick the host. If a host is found, its user id goes to requestProfileInfo; if
     * none is found the chain stops silently, and onError and onProgress do nothing.
     */
    public void requestTribeHost(final YWConversation conversation){
        CBIMHelper.getInstance().getIMKit().getTribeService()
                .getMembersFromServer(new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        // The first callback argument is cast without a check to a list of tribe
                        // members.
                        List<YWTribeMember> members = (List<YWTribeMember>) arg0[0];
                        YWTribeMember tribeMember = CBIMHelper.getInstance().getTribeHostMember(members);
                        if(tribeMember!=null){
                            requestProfileInfo(tribeMember.getUserId(),conversation);
                        }

                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                    }
                }, CBIMHelper.getInstance().getTribe4Conversation(conversation).getTribeId());
    }

    /**
     * Second step of the chain. The uid is shortened with AccountUtils.getShortUserID and a single
     * profile is requested. CBIMHelper derives a P2P store id from the first profile returned and
     * then exits the conversation's tribe with it. An empty result ends the chain; an error is
     * only logged.
     */
    public void requestProfileInfo(String uid,final YWConversation conversation){
        List<String> uids = new ArrayList<>();
        String uid2 = AccountUtils.getShortUserID(uid);
        uids.add(uid2);
        CBIMHelper.getInstance().getIMKit().getContactService().fetchUserProfiles(uids,new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                List<YWProfileInfo> list = (List<YWProfileInfo>) arg0[0];
                if (list != null && !list.isEmpty()) {
                    // Only one uid was requested, so only the first profile is used.
                    YWProfileInfo profileInfo = list.get(0);
                    CBIMHelper.getInstance().exitTribe(conversation,CBIMHelper.getInstance().getP2PStoreId(profileInfo));
                }
            }
            @Override
            public void onProgress(int arg0) {

            }
            @Override
            public void onError(int arg0, String arg1) {
                LogUtils.e("fetchUserProfiles error " + arg0 + " " + arg1);
            }
        });
    }


}

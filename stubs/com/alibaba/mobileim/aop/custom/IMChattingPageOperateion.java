/* Stand-in for the IM SDK's chat screen behaviour advice (not served): reply bar, clicks and custom message
 * views; the defaults keep the screen's own behaviour. */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;

public class IMChattingPageOperateion extends Advice {

    public IMChattingPageOperateion(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * @param itemList the screen's own items: album first, camera second
     * @return the items to show
     */
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> itemList) {
        return itemList;
    }

    /** Clicks on items other than album and camera. */
    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation) {
    }

    /** The camera item, or null for the screen's own. */
    public ReplyBarItem getCustomPhotoReplyBarItem() {
        return null;
    }

    /** The album item, or null for the screen's own. */
    public ReplyBarItem getCustomAlbumReplyBarItem() {
        return null;
    }

    /** True when the click was handled. */
    public boolean onMessageClick(Fragment fragment, YWMessage message) {
        return false;
    }

    /** True when the long click was handled. */
    public boolean onMessageLongClick(Fragment fragment, YWMessage message) {
        return false;
    }

    /** True when the click on a link in a message was handled. */
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return false;
    }

    /** A view for a message holding a link, or null. */
    public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return null;
    }

    /** A goods card for a message holding a link, or null. */
    public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return null;
    }

    public boolean useInCallMode(Fragment fragment, YWMessage message) {
        return false;
    }

    /** Text sent when the chat opens, or null. */
    public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /** A message sent when the chat opens, or null. */
    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /** True when the click on the face button was handled. */
    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** The face button's image, 0 for none. */
    public int getFastReplyResId(YWConversation conversation) {
        return 0;
    }

    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public int getRecordResId(YWConversation conversation) {
        return 0;
    }

    /** 0 .. getCustomViewTypeCount()-1 for a message drawn by getCustomView, -1 for the screen's own view. */
    public int getCustomViewType(YWMessage message) {
        return -1;
    }

    public int getCustomViewTypeCount() {
        return 0;
    }

    public boolean needHideHead(int viewType) {
        return false;
    }

    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType, YWContactHeadLoadHelper headLoadHelper) {
        return null;
    }

    public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {
        return false;
    }
}

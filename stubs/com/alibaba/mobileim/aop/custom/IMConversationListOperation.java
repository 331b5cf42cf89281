/* Stand-in for the IM SDK's conversation list behaviour advice (not served); the defaults keep the list's own
 * behaviour. */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;

public class IMConversationListOperation extends Advice {

    public IMConversationListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    /** The row's name, or null for the list's own. */
    public String getConversationName(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /** The row's head image address, or null/empty for the list's own. */
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /** The row's default head drawable, 0 for the list's own. */
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    /** True when the click was handled; otherwise the chat opens. */
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** True when the long click was handled; otherwise getLongClickMenuList is offered. */
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public ArrayList<String> getLongClickMenuList(Fragment fragment, YWConversation conversation) {
        return new ArrayList<String>();
    }

    public void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuItem) {
    }
}

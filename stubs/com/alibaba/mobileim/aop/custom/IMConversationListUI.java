/* Stand-in for the IM SDK's conversation list look advice (not served); the defaults keep the list's own look. */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

public class IMConversationListUI extends Advice {

    public IMConversationListUI(Pointcut pointcut) {
        super(pointcut);
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    }

    public void onResume(Fragment fragment) {
    }

    public void onDestroy(Fragment fragment) {
    }

    /** A title view, or null for the list's own title. */
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }

    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }

    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }

    public void setCustomTitleProgressBar(Fragment fragment, View progressBar, boolean loading) {
    }

    public boolean enableSearchConversations(Fragment fragment) {
        return false;
    }

    public boolean getPullToRefreshEnabled() {
        return false;
    }

    /** The list's background, 0 for none. */
    public int getCustomBackgroundResId() {
        return 0;
    }

    /** Shown when there are no conversations, or null. */
    public View getCustomEmptyViewInConversationUI(Context context) {
        return null;
    }

    /** Background colour of pinned rows ("#rrggbb"), or null. */
    public String getCustomTopConversationColor() {
        return null;
    }

    /** Default head of tribe rows, 0 for the list's own. */
    public int getTribeConversationHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    /** 0 .. getCustomItemViewTypeCount()-1 for a row drawn by getCustomItemView, -1 for the list's own row. */
    public int getCustomItemViewType(YWConversation conversation) {
        return -1;
    }

    public int getCustomItemViewTypeCount() {
        return 0;
    }

    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int viewType,
                                  YWContactHeadLoadHelper headLoadHelper, ViewGroup parent) {
        return null;
    }

    /** The row of a custom-view conversation, or null for the list's own row. */
    public View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent) {
        return null;
    }
}

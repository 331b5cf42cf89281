/*
 * Fetches the logged-in IM user's own profile and uses its do-not-disturb setting to switch the
 * kit's notification-bar alerts: off when the setting is on, on otherwise. The profile arrives
 * through an asynchronous callback, so the setting changes only after the fetch succeeds.
 */
package com.rennemex.dianshua.im;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化IM消息通知：按登录用户资料中的免打扰设置打开或关闭通知栏提醒
 */
public class NotificationInitSampleHelper {

    public static void init() {
        final YWIMKit imKit = CBIMHelper.getInstance().getIMKit();
        String userId = IMAutoLoginInfoStoreUtil.getLoginUserId();
        // No kit or no stored login user yet: notifications stay at the SDK default (on).
        if (imKit == null || userId == null) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        imKit.getContactService().fetchUserProfiles(userIds, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The first callback argument is taken as the profile list. Only its first entry,
                // the single requested user, is used.
                List<YWProfileInfo> list = (List<YWProfileInfo>) objects[0];
                if (list == null || list.isEmpty()) {
                    return;
                }
                imKit.setEnableNotification(!CBIMHelper.getInstance().isOpenDisturb(list.get(0)));
            }

            // A failed fetch leaves the notification setting as it was.
            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }
}

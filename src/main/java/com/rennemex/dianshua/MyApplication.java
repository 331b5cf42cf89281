package com.rennemex.dianshua;

import android.widget.ImageView;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.InitHelper;
import com.rennemex.dspsdk.task.PaySdkTask;
import com.alreza.lib.base.AndApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：启动支付SDK与IMSDK
 */
public class MyApplication extends AndApplication {

    /**
     * MainActivity clears it when another tab than "圈子" is chosen; Order4SingleActivity opens the
     * payment menu only while it is false.
     */
    public static boolean isNewOrder = false;

    @Override
    public void onCreate() {
        super.onCreate();
        PaySdkTask.getInstance().initialize(this);
        InitHelper.initIMSDK(this);
    }

    /**
     * Called by CBIMHelper once the IM kit of a stored user exists: tribe invitations are kept in
     * CBIMHelper's invite list (tribe -> the member who invited).
     */
    public static void initIMListener() {
        CBIMHelper.getInstance().getIMKit().getTribeService().addTribeListener(new IYWTribeChangeListener() {
            @Override
            public void onInvite(YWTribe tribe, YWTribeMember member) {
                Map<YWTribe, YWTribeMember> invite = new HashMap<YWTribe, YWTribeMember>();
                invite.put(tribe, member);
                CBIMHelper.getInstance().getTribeInviteMessages().add(invite);
            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember member) {
            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember member) {
            }

            @Override
            public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {
            }

            @Override
            public void onTribeInfoUpdated(YWTribe tribe) {
            }

            @Override
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
            }
        });
    }

    /**
     * Product images are served in sizes: the suffix (e.g. "!app.220") names the size.
     */
    public static void imageProductImg(String url, ImageView imageView, String size) {
        app().image(url + size, imageView);
    }

    public static void imageBannanImg(String url, ImageView imageView, String size) {
        app().image(url + size, imageView);
    }
}

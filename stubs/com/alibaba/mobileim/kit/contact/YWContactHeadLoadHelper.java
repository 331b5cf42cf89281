/* Stand-in for the IM SDK's head loader (not served): sets default heads and loads head images of users and
 * tribes into ImageViews. */
package com.alibaba.mobileim.kit.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.kit.common.ImageLoader;

public class YWContactHeadLoadHelper {
    public static final int DEFAULT_USER_HEAD = android.R.drawable.sym_contact_card;
    public static final int DEFAULT_TRIBE_HEAD = android.R.drawable.ic_menu_myplaces;

    private final IYWContactService mContactService;

    /**
     * @param context        the screen the heads are shown in
     * @param contactService where user heads are looked up; null for the current kit's
     */
    public YWContactHeadLoadHelper(Context context, IYWContactService contactService) {
        mContactService = contactService;
    }

    private IYWContactService contactService() {
        return mContactService != null ? mContactService : YWAPI.getCurrentKit().getContactService();
    }

    public void setTribeDefaultHeadView(ImageView imageView) {
        ImageLoader.load(imageView, null, null);
        imageView.setImageResource(DEFAULT_TRIBE_HEAD);
    }

    public void setRoomDefaultHeadView(ImageView imageView) {
        setTribeDefaultHeadView(imageView);
    }

    /** The default drawable first, then the image at url if there is one. */
    public void setCustomHeadView(ImageView imageView, int defaultResId, String url) {
        imageView.setImageResource(defaultResId);
        ImageLoader.load(imageView, url, null);
    }

    /** The peer's head for one-to-one chats, the tribe's icon for tribes; other heads stay as they are. */
    public void setHeadView(ImageView imageView, YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.P2P) {
            String userId = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
            setUserHeadView(imageView, userId, DEFAULT_USER_HEAD);
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            setCustomHeadView(imageView, DEFAULT_TRIBE_HEAD,
                    ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeIcon());
        }
    }

    public void setUserHeadView(ImageView imageView, String userId, int defaultResId) {
        IYWContact contact = contactService().getContactProfileInfo(userId, YWAPI.getAppKey());
        String icon = contact instanceof YWProfileInfo ? ((YWProfileInfo) contact).icon : null;
        setCustomHeadView(imageView, defaultResId != 0 ? defaultResId : DEFAULT_USER_HEAD, TextUtils.isEmpty(icon) ? null : icon);
    }
}

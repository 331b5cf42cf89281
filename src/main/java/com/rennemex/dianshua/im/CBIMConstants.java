/*
 * Holds string keys and integer codes for custom card messages and chat menu actions, plus a
 * helper that turns a custom chat message into a typed object. The helper parses in two passes.
 * The message content is a JSON envelope whose data field is itself JSON text, and that inner text
 * is what gets mapped onto the requested class.
 */
package com.rennemex.dianshua.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.conversation.YWMessage;
import com.rennemex.dianshua.im.custom.CustomCardInfo;

public class CBIMConstants {
    // 系统消息id
    public static final String CONVERSATION_SYSTEM_NEWS = "conversation_system_news";
    // 聊天自定义消息类型--商品卡片，收款卡片，系统文本消息
    public static final String CHATTING_CUSTOM_CARD_TYPE_PRODUCT = "chatting_custom_card_value_product";
    public static final String ChATTING_CUSTOM_CARD_TYPE_PAY_PRODUCT = "chatting_custom_card_value_pay_product";
    public static final String CHATTING_CUSTOM_SYSTEM_TEXT_MSG = "chatting_custom_system_text_msg";

    // 聊天窗口ui加号点击事件类型---商信，商品列表，商家私聊，免打扰，群管理，退出群聊，收款
    public static final int CHATTING_ITEM_SHANGXIN = 1;
    public static final int CHATTING_ITEM_PRODUCT_LIST = 2;
    public static final int CHATTING_ITEM_PRIVATE_SHOPOWNER = 3;
    public static final int CHATTING_ITEM_DO_NOT_DISTURB = 4;
    public static final int CHATTING_ITEM_TRIBE_MANAGER = 5;
    public static final int CHATTING_ITEM_OUT_TRIBE = 6;
    public static final int CHATTING_ITEM_COLLECT_MONEY = 7;

    // 自定义类型：商品卡片、文本消息、收款卡片
    public static final int CUSTOM_TYPE_PRODUCT = 0;
    public static final int CUSTOM_TYPE_TEXT_MSG = 1;
    public static final int CUSTOM_TYPE_PAY_PRODUCT = 2;
    // 统计自定义消息类型总数
    public static final int CUSTOM_TYPE_COUNT = 3;

    //解析自定义消息json
    public static final <T> T parseCustomYMessage(YWMessage message, Class<T> cls) {
        // A null message, body or content, or empty content, returns null before any parsing is
        // tried.
        if (message == null || message.getMessageBody() == null || message.getMessageBody().getContent() == null || message.getMessageBody().getContent().isEmpty()) {
            return null;
        }
        CustomCardInfo customCardInfo = JSON.parseObject(message.getMessageBody().getContent(), CustomCardInfo.class);
        // An envelope with empty data also returns null, so callers must null-check the result.
        if (customCardInfo == null || TextUtils.isEmpty(customCardInfo.data)) {
            return null;
        }
        // Example: content {"data":"{\"id\":5}"} first gives a CustomCardInfo whose data is
        // {"id":5}, and that inner string is then mapped onto cls.
        return JSON.parseObject(customCardInfo.data, cls);
    }
}

/* Stand-in for the IM SDK's "@ me" list (not served): the messages of a tribe conversation that name the user
 * or everybody, newest last. Extras in "bundle": conversationId, extraTribeId, extraUserId (long id, or null for
 * the current account). */
package com.alibaba.mobileim.ui.atmessage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.List;

public class AtMsgListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("暂无@我的消息");
        listView.setEmptyView(empty);
        setContentView(listView);
        addContentView(empty, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        Bundle bundle = getIntent().getBundleExtra("bundle");
        YWIMKit kit = YWAPI.getCurrentKit();
        List<String> lines = new ArrayList<String>();
        if (bundle != null && kit != null) {
            String userId = bundle.getString("extraUserId");
            userId = userId != null ? AccountUtils.getShortUserID(userId) : kit.getAccountId();
            YWConversation conversation = kit.getConversationService().getConversationByConversationId(bundle.getString("conversationId"));
            if (conversation != null) {
                for (YWMessage message : conversation.getMessageLoader().getLoadedMessages()) {
                    if (message.isAtUser(userId)) {
                        IYWContact author = kit.getContactService().getWXIMContact(message.getAuthorUserId());
                        String name = author.getShowName() != null ? author.getShowName() : author.getUserId();
                        lines.add(name + "  " + IMUtil.getFormatTime(message.getTimeInMillisecond(), kit.getIMCore().getServerTime())
                                + "\n" + message.getSummary());
                    }
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}

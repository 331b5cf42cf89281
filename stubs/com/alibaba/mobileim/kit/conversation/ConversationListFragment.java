/* Stand-in for the IM SDK's conversation list screen (not served): lists the current kit's conversations
 * (pinned first), opens one on click and asks the app's bound list advices for title, rows, names, heads, clicks
 * and long clicks. Views are built in code. */
package com.alibaba.mobileim.kit.conversation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private YWIMKit mIMKit;
    private IMConversationListUI mUI;
    private IMConversationListOperation mOperation;
    private YWContactHeadLoadHelper mHeadLoadHelper;
    private final List<YWConversation> mConversations = new ArrayList<YWConversation>();
    private BaseAdapter mAdapter;
    private ListView mListView;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIMKit = YWAPI.getCurrentKit();
        mUI = (IMConversationListUI) AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        if (mUI == null) {
            mUI = new IMConversationListUI(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        }
        mOperation = (IMConversationListOperation) AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT);
        if (mOperation == null) {
            mOperation = new IMConversationListOperation(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        mHeadLoadHelper = new YWContactHeadLoadHelper(context, mIMKit == null ? null : mIMKit.getContactService());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mUI.getCustomBackgroundResId() != 0) {
            root.setBackgroundResource(mUI.getCustomBackgroundResId());
        }
        if (!mUI.needHideTitleView(this)) {
            View title = mUI.getCustomConversationListTitle(this, context, inflater);
            if (title == null) {
                TextView titleTV = new TextView(context);
                titleTV.setText("消息");
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleTV.setPadding(0, dp(12), 0, dp(12));
                title = titleTV;
            }
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout frame = new FrameLayout(context);
        mListView = new ListView(context);
        frame.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View empty = mUI.getCustomEmptyViewInConversationUI(context);
        if (empty == null) {
            TextView emptyTV = new TextView(context);
            emptyTV.setText("暂无会话");
            emptyTV.setGravity(Gravity.CENTER);
            empty = emptyTV;
        }
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setEmptyView(empty);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mAdapter = new ConversationAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openConversation(mConversations.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClickConversation(mConversations.get(position));
                return true;
            }
        });
        if (mIMKit != null) {
            mIMKit.getConversationService().addConversationListener(mRefresh);
        }
        refresh();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUI.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUI.onResume(this);
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mIMKit != null) {
            mIMKit.getConversationService().removeConversationListener(mRefresh);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUI.onDestroy(this);
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        mConversations.clear();
        if (mIMKit != null) {
            mConversations.addAll(mIMKit.getConversationService().getConversationList());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void openConversation(YWConversation conversation) {
        if (mOperation.onItemClick(this, conversation) || mIMKit == null) {
            return;
        }
        Intent intent;
        if (conversation.getConversationType() == YWConversationType.P2P) {
            intent = mIMKit.getChattingActivityIntent(
                    ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId(), YWAPI.getAppKey());
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            intent = mIMKit.getTribeChattingActivityIntent(
                    ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
        } else {
            intent = new Intent(getActivity(), ChattingActivity.class);
            intent.putExtra(ChattingActivity.EXTRA_KIT_USER_ID, mIMKit.getUserId());
            intent.putExtra(ChattingActivity.EXTRA_CONVERSATION_ID, conversation.getConversationId());
        }
        startActivity(intent);
    }

    private void longClickConversation(final YWConversation conversation) {
        if (mOperation.onConversationItemLongClick(this, conversation)) {
            return;
        }
        final ArrayList<String> menu = mOperation.getLongClickMenuList(this, conversation);
        if (menu == null || menu.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(menu.toArray(new String[menu.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOperation.onConversationItemLongClick(ConversationListFragment.this, conversation, menu.get(which));
                    }
                })
                .show();
    }

    private String defaultName(YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.P2P) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            return TextUtils.isEmpty(contact.getShowName()) ? contact.getUserId() : contact.getShowName();
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            return ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
        } else if (conversation instanceof CustomViewConversation
                && !TextUtils.isEmpty(((CustomViewConversation) conversation).getConversationName())) {
            return ((CustomViewConversation) conversation).getConversationName();
        }
        return conversation.getConversationId();
    }

    private static class Holder {
        ImageView head;
        TextView name;
        TextView content;
        TextView time;
        TextView unread;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** The advice's types first, then the list's own row, then custom-view conversations. */
        @Override
        public int getViewTypeCount() {
            return Math.max(mUI.getCustomItemViewTypeCount(), 0) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            YWConversation conversation = mConversations.get(position);
            int count = Math.max(mUI.getCustomItemViewTypeCount(), 0);
            int type = mUI.getCustomItemViewType(conversation);
            if (type >= 0 && type < count) {
                return type;
            }
            return conversation instanceof CustomViewConversation ? count + 1 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YWConversation conversation = mConversations.get(position);
            int count = Math.max(mUI.getCustomItemViewTypeCount(), 0);
            int type = getItemViewType(position);
            View view = null;
            if (type < count) {
                view = mUI.getCustomItemView(ConversationListFragment.this, conversation, convertView, type, mHeadLoadHelper, parent);
            } else if (type == count + 1) {
                view = mUI.getCustomView(getActivity(), conversation, convertView, parent);
            }
            if (view == null) {
                view = defaultRow(conversation, convertView != null && convertView.getTag() instanceof Holder ? convertView : null);
            }
            String topColor = mUI.getCustomTopConversationColor();
            if (conversation.isTop() && !TextUtils.isEmpty(topColor)) {
                view.setBackgroundColor(Color.parseColor(topColor));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }

        private View defaultRow(YWConversation conversation, View convertView) {
            Holder holder;
            if (convertView == null) {
                Context context = getActivity();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(8), dp(12), dp(8));
                holder = new Holder();
                holder.head = new ImageView(context);
                row.addView(holder.head, new LinearLayout.LayoutParams(dp(44), dp(44)));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(dp(10), 0, dp(10), 0);
                holder.name = new TextView(context);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.name.setSingleLine(true);
                holder.content = new TextView(context);
                holder.content.setSingleLine(true);
                texts.addView(holder.name);
                texts.addView(holder.content);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                LinearLayout right = new LinearLayout(context);
                right.setOrientation(LinearLayout.VERTICAL);
                right.setGravity(Gravity.END);
                holder.time = new TextView(context);
                holder.unread = new TextView(context);
                holder.unread.setTextColor(Color.WHITE);
                holder.unread.setBackgroundColor(Color.RED);
                holder.unread.setPadding(dp(4), 0, dp(4), 0);
                right.addView(holder.time);
                right.addView(holder.unread);
                row.addView(right);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (Holder) convertView.getTag();
            }
            String name = mOperation.getConversationName(ConversationListFragment.this, conversation);
            holder.name.setText(TextUtils.isEmpty(name) ? defaultName(conversation) : name);
            holder.content.setText(conversation.getLatestContent());
            holder.time.setText(IMUtil.getFormatTime(conversation.getLatestTimeInMillisecond(),
                    mIMKit == null ? System.currentTimeMillis() : mIMKit.getIMCore().getServerTime()));
            int unread = conversation.getUnreadCount();
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

            int defaultHead = mOperation.getConversationDefaultHead(ConversationListFragment.this, conversation);
            if (defaultHead == 0 && conversation.getConversationType() == YWConversationType.Tribe) {
                defaultHead = mUI.getTribeConversationHead(ConversationListFragment.this, conversation);
            }
            String headPath = mOperation.getConversationHeadPath(ConversationListFragment.this, conversation);
            if (!TextUtils.isEmpty(headPath)) {
                mHeadLoadHelper.setCustomHeadView(holder.head,
                        defaultHead != 0 ? defaultHead : YWContactHeadLoadHelper.DEFAULT_USER_HEAD, headPath);
            } else if (defaultHead != 0) {
                mHeadLoadHelper.setCustomHeadView(holder.head, defaultHead, null);
            } else {
                holder.head.setImageResource(YWContactHeadLoadHelper.DEFAULT_USER_HEAD);
                mHeadLoadHelper.setHeadView(holder.head, conversation);
            }
            return convertView;
        }
    }
}

/* Stand-in for the IM SDK's chat screen (not served): shows one conversation's messages, sends text, album and
 * camera pictures, and asks the app's bound chat advices for the title, reply bar items, clicks and custom
 * message views. Views are built in code. */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.common.ImageLoader;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChattingFragment extends Fragment {
    private static final int REQUEST_ALBUM = 0x4d01;
    private static final int REQUEST_CAMERA = 0x4d02;
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://[^\\s]+)");

    private YWIMKit mIMKit;
    private YWConversation mConversation;
    private IMChattingPageUI mUI;
    private IMChattingPageOperateion mOperation;
    private YWContactHeadLoadHelper mHeadLoadHelper;
    private final List<YWMessage> mMessages = new ArrayList<YWMessage>();
    private BaseAdapter mAdapter;
    private ListView mListView;
    private EditText mInput;
    private LinearLayout mReplyBar;
    private List<ReplyBarItem> mReplyBarItems = new ArrayList<ReplyBarItem>();
    private ReplyBarItem mAlbumItem;
    private ReplyBarItem mPhotoItem;
    private boolean mResumed;
    private long mLastTextClickTime;
    private YWMessage mLastTextClickMessage;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mIMKit = YWAPI.getKit(args.getString(ChattingActivity.EXTRA_KIT_USER_ID));
        if (mIMKit == null) {
            mIMKit = YWAPI.getCurrentKit();
        }
        if (mIMKit != null) {
            if (args.containsKey(ChattingActivity.EXTRA_TARGET_ID)) {
                mConversation = mIMKit.getConversationService().getP2PConversation(args.getString(ChattingActivity.EXTRA_TARGET_ID));
            } else if (args.containsKey(ChattingActivity.EXTRA_TRIBE_ID)) {
                mConversation = mIMKit.getConversationService().getTribeConversation(args.getLong(ChattingActivity.EXTRA_TRIBE_ID));
            } else if (args.containsKey(ChattingActivity.EXTRA_CONVERSATION_ID)) {
                mConversation = mIMKit.getConversationService().getConversationByConversationId(args.getString(ChattingActivity.EXTRA_CONVERSATION_ID));
            }
        }
        mUI = (IMChattingPageUI) AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
        if (mUI == null) {
            mUI = new IMChattingPageUI(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
        }
        mOperation = (IMChattingPageOperateion) AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
        if (mOperation == null) {
            mOperation = new IMChattingPageOperateion(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        if (mConversation == null) {
            Toast.makeText(context, "会话不存在", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return new View(context);
        }
        mHeadLoadHelper = new YWContactHeadLoadHelper(context, mIMKit.getContactService());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mUI.getChattingBackgroundResId() != 0) {
            root.setBackgroundResource(mUI.getChattingBackgroundResId());
        }
        if (!mUI.needHideTitleView(this, mConversation)) {
            View title = mUI.getCustomTitleView(this, context, inflater, mConversation);
            if (title == null) {
                TextView titleTV = new TextView(context);
                titleTV.setText(conversationTitle());
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleTV.setPadding(0, dp(12), 0, dp(12));
                title = titleTV;
            }
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setStackFromBottom(true);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(dp(6), dp(4), dp(6), dp(4));
        mInput = new EditText(context);
        inputRow.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplyBar.setVisibility(mReplyBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        inputRow.addView(more);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                mInput.setText("");
                sendMessage(YWMessageChannel.createTextMessage(text));
            }
        });
        inputRow.addView(send);
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView barScroll = new HorizontalScrollView(context);
        mReplyBar = new LinearLayout(context);
        mReplyBar.setOrientation(LinearLayout.HORIZONTAL);
        mReplyBar.setVisibility(View.GONE);
        barScroll.addView(mReplyBar);
        root.addView(barScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildReplyBarItems();
        showReplyBar();

        mIMKit.getConversationService().addConversationListener(mRefresh);
        refresh();
        if (savedInstanceState == null) {
            String text = mOperation.messageToSendWhenOpenChatting(this, mConversation);
            if (!TextUtils.isEmpty(text)) {
                sendMessage(YWMessageChannel.createTextMessage(text));
            }
            YWMessage message = mOperation.ywMessageToSendWhenOpenChatting(this, mConversation);
            if (message != null) {
                sendMessage(message);
            }
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (mConversation != null) {
            mIMKit.setOpenConversationId(mConversation.getConversationId());
            mIMKit.getConversationService().markReaded(mConversation);
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        if (mConversation != null) {
            mIMKit.setOpenConversationId(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mIMKit != null) {
            mIMKit.getConversationService().removeConversationListener(mRefresh);
        }
    }

    private String conversationTitle() {
        if (mConversation.getConversationType() == YWConversationType.P2P) {
            IYWContact contact = ((YWP2PConversationBody) mConversation.getConversationBody()).getContact();
            return TextUtils.isEmpty(contact.getShowName()) ? contact.getUserId() : contact.getShowName();
        } else if (mConversation.getConversationType() == YWConversationType.Tribe) {
            return ((YWTribeConversationBody) mConversation.getConversationBody()).getTribe().getTribeName();
        } else if (mConversation instanceof CustomViewConversation) {
            return ((CustomViewConversation) mConversation).getConversationName();
        }
        return mConversation.getConversationId();
    }

    private void refresh() {
        if (mAdapter == null || mConversation == null) {
            return;
        }
        if (mResumed && mConversation.getUnreadCount() > 0) {
            mIMKit.getConversationService().markReaded(mConversation);
        }
        mMessages.clear();
        mMessages.addAll(mConversation.getMessageLoader().getLoadedMessages());
        mAdapter.notifyDataSetChanged();
    }

    private void sendMessage(YWMessage message) {
        final Context context = getActivity().getApplicationContext();
        mConversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onError(int code, String info) {
                Toast.makeText(context, "发送失败：" + info, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    // ---------------------------------------------------------------- reply bar

    private void buildReplyBarItems() {
        mAlbumItem = mOperation.getCustomAlbumReplyBarItem();
        if (mAlbumItem == null) {
            mAlbumItem = new ReplyBarItem();
            mAlbumItem.setItemLabel("相册");
            mAlbumItem.setItemImageRes(android.R.drawable.ic_menu_gallery);
        }
        mPhotoItem = mOperation.getCustomPhotoReplyBarItem();
        if (mPhotoItem == null) {
            mPhotoItem = new ReplyBarItem();
            mPhotoItem.setItemLabel("拍照");
            mPhotoItem.setItemImageRes(android.R.drawable.ic_menu_camera);
        }
        List<ReplyBarItem> items = new ArrayList<ReplyBarItem>();
        items.add(mAlbumItem);
        items.add(mPhotoItem);
        List<ReplyBarItem> custom = mOperation.getCustomReplyBarItemList(this, mConversation, items);
        mReplyBarItems = custom != null ? custom : items;
    }

    private void showReplyBar() {
        Context context = getActivity();
        mReplyBar.removeAllViews();
        for (final ReplyBarItem item : mReplyBarItems) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(dp(10), dp(6), dp(10), dp(6));
            ImageView icon = new ImageView(context);
            if (item.getItemImageRes() != 0) {
                icon.setImageResource(item.getItemImageRes());
            }
            cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView label = new TextView(context);
            label.setText(item.getItemLabel());
            cell.addView(label);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplyBarItemClick(item);
                }
            });
            mReplyBar.addView(cell);
        }
    }

    private void onReplyBarItemClick(ReplyBarItem item) {
        if (item == mAlbumItem) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (item == mPhotoItem) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            mOperation.onReplyBarItemClick(this, item, mConversation);
            // The advice may have changed the item (e.g. its image).
            showReplyBar();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            sendMessage(YWMessageChannel.createImageMessage(data.getData().toString()));
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(getActivity().getCacheDir(), "im_photo_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                sendMessage(YWMessageChannel.createImageMessage(file.getAbsolutePath()));
            } catch (IOException e) {
                Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ---------------------------------------------------------------- messages

    private String findUrl(YWMessage message) {
        if (message.getSubType() != YWMessageType.SUB_TEXT || message.getMessageBody().getContent() == null) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(message.getMessageBody().getContent());
        return matcher.find() ? matcher.group(1) : null;
    }

    private void onMessageClick(YWMessage message) {
        if (mOperation.onMessageClick(this, message)) {
            return;
        }
        String url = findUrl(message);
        if (url != null) {
            if (!mOperation.onUrlClick(this, message, url, mConversation)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return;
        }
        if (message.getSubType() == YWMessageType.SUB_TEXT && mOperation.enableDoubleClickEnlargeMessageText(this)) {
            long now = System.currentTimeMillis();
            if (message == mLastTextClickMessage && now - mLastTextClickTime < 400) {
                TextView big = new TextView(getActivity());
                big.setText(message.getMessageBody().getContent());
                big.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                big.setPadding(dp(16), dp(16), dp(16), dp(16));
                new AlertDialog.Builder(getActivity()).setView(big).show();
                mLastTextClickMessage = null;
            } else {
                mLastTextClickMessage = message;
                mLastTextClickTime = now;
            }
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMessages.get(position).getMsgId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final YWMessage message = mMessages.get(position);
            Context context = getActivity();
            final boolean isMine = mIMKit.getAccountId().equals(message.getAuthorUserId());
            RelativeLayout row = new RelativeLayout(context);
            row.setPadding(dp(10), dp(6), dp(10), dp(6));

            int viewType = mOperation.getCustomViewType(message);
            boolean custom = viewType >= 0 && viewType < mOperation.getCustomViewTypeCount();
            View content = null;
            if (custom) {
                content = mOperation.getCustomView(ChattingFragment.this, message, null, viewType, mHeadLoadHelper);
            }
            if (content == null) {
                custom = false;
                content = defaultContent(message, isMine);
            }
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageClick(message);
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOperation.onMessageLongClick(ChattingFragment.this, message);
                }
            });

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setGravity(isMine ? Gravity.END : Gravity.START);
            body.setId(View.generateViewId());
            if (!isMine && mConversation.getConversationType() == YWConversationType.Tribe) {
                TextView name = new TextView(context);
                IYWContact author = mIMKit.getContactService().getWXIMContact(message.getAuthorUserId());
                name.setText(TextUtils.isEmpty(author.getShowName()) ? author.getUserId() : author.getShowName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                body.addView(name);
            }
            body.addView(content);

            if (!(custom && mOperation.needHideHead(viewType))) {
                ImageView head = new ImageView(context);
                head.setId(View.generateViewId());
                mHeadLoadHelper.setUserHeadView(head, message.getAuthorUserId(), mUI.getDefaultHeadImageResId());
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IYWContactHeadClickCallback callback = mIMKit.getContactService().getContactHeadClickCallback();
                        if (callback != null) {
                            Intent intent = callback.onDisposeProfileHeadClick(getActivity(), message.getAuthorUserId(), YWAPI.getAppKey());
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
                RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(dp(40), dp(40));
                headParams.addRule(isMine ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                row.addView(head, headParams);
                RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bodyParams.addRule(isMine ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, head.getId());
                bodyParams.setMargins(dp(6), 0, dp(6), 0);
                row.addView(body, bodyParams);
            } else {
                RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bodyParams.addRule(isMine ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                row.addView(body, bodyParams);
            }
            if (isMine) {
                mUI.modifyRightItemParentViewAfterSetValue(message, row, ChattingFragment.this, mConversation);
            } else {
                mUI.modifyLeftItemParentViewAfterSetValue(message, row, ChattingFragment.this, mConversation);
            }
            return row;
        }

        private View defaultContent(YWMessage message, final boolean isMine) {
            Context context = getActivity();
            if (message.getSubType() == YWMessageType.SUB_IMAGE) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setMaxWidth(dp(160));
                image.setMaxHeight(dp(160));
                image.setImageResource(android.R.drawable.ic_menu_gallery);
                ImageLoader.load(image, message.getMessageBody().getContent(), new ImageLoader.BitmapFilter() {
                    @Override
                    public Bitmap apply(Bitmap bitmap) {
                        return isMine ? mUI.processBitmapOfRightImageMsg(bitmap) : mUI.processBitmapOfLeftImageMsg(bitmap);
                    }
                });
                return image;
            }
            String url = findUrl(message);
            if (url != null) {
                View urlView = mOperation.getCustomUrlView(ChattingFragment.this, message, url, mConversation);
                if (urlView != null) {
                    return urlView;
                }
                GoodsInfo goods = mOperation.getGoodsInfoFromUrl(ChattingFragment.this, message, url, mConversation);
                if (goods != null) {
                    LinearLayout card = new LinearLayout(context);
                    card.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView picture = new ImageView(context);
                    ImageLoader.load(picture, goods.picUrl, null);
                    card.addView(picture, new LinearLayout.LayoutParams(dp(60), dp(60)));
                    TextView text = new TextView(context);
                    text.setText(goods.title + "\n" + goods.price);
                    card.addView(text);
                    return card;
                }
            }
            TextView text = new TextView(context);
            text.setText(message.getSummary());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(dp(10), dp(8), dp(10), dp(8));
            text.setMaxWidth(dp(240));
            int background = mUI.getMsgBackgroundResId(mConversation, message, isMine);
            if (background != 0) {
                text.setBackgroundResource(background);
            } else {
                text.setBackgroundColor(isMine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.rgb(0xee, 0xee, 0xee));
            }
            return text;
        }
    }
}

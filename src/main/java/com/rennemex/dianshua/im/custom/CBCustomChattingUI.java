/*
 * Customizes the IM SDK chat page. Image message bitmaps are scaled and clipped to nine-patch
 * bubble shapes, and items of subtypes 1 and 4 lose their side padding. getCustomTitleView builds
 * a title bar whose right button opens a shop detail page. For P2P chats the shop is found by
 * fetching the peer's profile. For tribe chats the members are fetched first, the host is picked
 * from them, and then the host's profile is fetched. Both paths end in mRequestProfileCB, which
 * writes mStoreId. The static mTitleTV and isEnableTitle let refreshTribeTitle rewrite the member
 * count in the most recently built title.
 */
package com.rennemex.dianshua.im.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.alibaba.mobileim.utility.YWIMImageUtils;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.YWSDKGlobalConfigSample;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CBCustomChattingUI extends IMChattingPageUI {

    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared by all instances; each getCustomTitleView call replaces it, so
     * refreshTribeTitle edits only the newest title bar.
     */
    public static TextView mTitleTV;
    public TextView mTitleRightTV;

    /**
     * Has three states: null means no store id is known yet and a profile request will be made, -1
     * means the profile held no store id, and 0 or more is the id to open.
     */
    public Long mStoreId;

    /**
     * Index-aligned with ROUND_RADIUS_MULTIPLE: the pixel count nearest to THUMNAIL_SIZE[i]
     * selects the multiplier at the same index.
     */
    private static final int[] THUMNAIL_SIZE = { 91700, 367500 };
    private static final int[] ROUND_RADIUS_MULTIPLE = { 2, 1 };

    public CBCustomChattingUI(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 自定义聊天界面左侧图片的气泡样式
     *
     * 本方法需与getLeftImageMsgBackgroundResId配合使用
     * @param originalBitmap
     * @return 绘制了气泡背景的新bitmap
     */
    @Override
    public Bitmap processBitmapOfLeftImageMsg(Bitmap originalBitmap) {
        // The image is enlarged by 1 or 2 before clipping. For example, a 300x300 image has 90000
        // pixels, which is nearest 91700, so it becomes 600x600.
        int multipleTimes = getBestMultipleTimes(originalBitmap.getWidth()
                * originalBitmap.getHeight());
        int width = originalBitmap.getWidth() * multipleTimes;
        int height = originalBitmap.getHeight() * multipleTimes;
        // The filter argument is false, so the enlarged copy is built by nearest-neighbour
        // sampling without smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width,
                height, false);
        Bitmap output = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The nine-patch chunk stretches this bubble to the full output size, so its shape fits
        // any image dimensions.
        Bitmap bubbleBitmap = YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.demo_left_custom_product);
        NinePatch drawable = new NinePatch(bubbleBitmap,
                bubbleBitmap.getNinePatchChunk(), null);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        // 画气泡背景
        drawable.draw(canvas, new RectF(0, 0, width, height));
        canvas.drawARGB(0, 0, 0, 0);
        // SRC_ATOP keeps the destination alpha, so the result takes the bubble's outline and is
        // transparent outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Source and destination rects are the same because the scaled bitmap already matches the
        // output size.
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        return output;
    }

    /**
     * 自定义聊天界面右侧图片的气泡样式
     *
     * 本方法需与getRightImageMsgBackgroundResId配合使用
     * @param originalBitmap
     * @return 绘制了气泡背景的新bitmap
     */
    @Override
    public Bitmap processBitmapOfRightImageMsg(Bitmap originalBitmap) {
        int multipleTimes = getBestMultipleTimes(originalBitmap.getWidth()
                * originalBitmap.getHeight());
        int width = originalBitmap.getWidth() * multipleTimes;
        int height = originalBitmap.getHeight() * multipleTimes;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width,
                height, false);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Same steps as the left-side method, with the right bubble drawable as the clipping
        // shape.
        Bitmap bubbleBitmap = YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.demo_right_custom_product);
        NinePatch drawable = new NinePatch(bubbleBitmap,
                bubbleBitmap.getNinePatchChunk(), null);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        // 画气泡背景
        drawable.draw(canvas, new RectF(0, 0, width, height));
        canvas.drawARGB(0, 0, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        return output;

    }

    /**
     * 按像素数选取最接近的缩略图尺寸，返回对应的放大倍数
     */
    public static int getBestMultipleTimes(int pixels) {
        int index = 0;
        // Starts from index 0. A later size wins only if it is strictly closer, so a tie goes to
        // the earlier size. For example, at 229600 pixels both distances are 137900, and the
        // result is 2.
        int delta = Math.abs(pixels - THUMNAIL_SIZE[0]);
        for (int i = 1; i < THUMNAIL_SIZE.length; i++) {
            if (Math.abs(pixels - THUMNAIL_SIZE[i]) < delta) {
                delta = Math.abs(pixels - THUMNAIL_SIZE[i]);
                index = i;
            }
        }
        // Example: 500x500 = 250000 pixels. The distance to 91700 is 158300 and to 367500 is
        // 117500, so index 1 is chosen and the multiplier is 1.
        return ROUND_RADIUS_MULTIPLE[index];
    }

    /**
     * 自定义聊天界面消息气泡框样式
     * 注意图片气泡框的自定义交由方法 processBitmapOfRightImageMsg 处理
     *
     * @param conversation 当前会话conversation
     * @param msg 需要设置气泡资源的消息
     * @param isRightBubble 是否设置的是右侧自己发送的消息的气泡
     */
    @Override
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean isRightBubble) {
        return 0;
    }

    /**
     * 聊天图片的圆角半径(dp)
     */
    @Override
    public float getRoundRadiusDps() {
        return 12.6f;
    }

    /**
     * 聊天界面图片消息的保存路径
     * @param fragment
     * @param message
     * @return 图片保存路径
     */
    @Override
    public String getImageSavePath(Fragment fragment, YWMessage message) {
        return AppConstants.IMAGES_PATH_SAVE;
    }


    /**
     * 图片预览界面标题栏按钮的点击回调
     * @param fragment
     * @param  message 图片消息
     * @return false
     */
    @Override
    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
        fragment.getActivity();
        return false;
    }

    /**
     * 修改左侧消息的父layout
     * @param message
     * @param layout  系统为各消息类型创建的父layout
     * @param fragment 当前fragment
     * @param conversation 当前会话conversation
     */
    @Override
    public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout layout, Fragment fragment, YWConversation conversation) {
        //子类型1和4的消息去掉左侧内边距
        if (message != null) {
            if (layout != null) {
                // Only the left padding is set to 0. Top, right and bottom are read back so they
                // keep the values the SDK set, and other subtypes are left untouched.
                if (message.getSubType() == 1) {
                    layout.setPadding(0, layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
                } else if (message.getSubType() == 4) {
                    layout.setPadding(0, layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
                }
            }
        }
    }
    /**
     * 修改右侧消息的父layout
     * @param message
     * @param layout 系统为各消息类型创建的父layout
     * @param fragment 当前fragment
     * @param conversation 当前会话conversation
     */
    @Override
    public void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout layout, Fragment fragment, YWConversation conversation) {
        //子类型1和4的消息去掉右侧内边距
        if (message != null) {
            if (layout != null) {
                if (message.getSubType() == 1) {
                    // Mirror of the left-side rule: for subtypes 1 and 4 only the right padding is
                    // set to 0.
                    layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), 0, layout.getPaddingBottom());
                } else if (message.getSubType() == 4) {
                    layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), 0, layout.getPaddingBottom());

                }
            }
        }
    }

    /**
     * 聊天窗口的背景图
     * @return
     */
    @Override
    public int getChattingBackgroundResId() {
        return 0;
    }
    /**
     * 返回系统头像图
     * @return
     */
    @Override
    public int getDefaultHeadImageResId() {
        return R.drawable.show_tribe_manager;
    }

    /**
     * 自定义左边图片消息气泡的背景图
     * @return
     */
    @Override
    public int getLeftImageMsgBackgroundResId() {
        return -1;
    }

    /**
     * 自定义右边图片消息气泡的背景图
     * @return
     */
    @Override
    public int getRightImageMsgBackgroundResId() {
        return -1;
    }


    /**
     * 查询店铺ID
     */
    public IWxCallback mRequestProfileCB = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            // The profile list arrives as the first callback argument. If it is null or empty,
            // mStoreId keeps its old value, so a null stays null and the next title build asks
            // again.
            List<YWProfileInfo> infos = (List<YWProfileInfo>)arg0[0];
            if(infos == null || infos.isEmpty()){
                return;
            }
            LogUtils.e("info ext:"+infos.get(0).extra );
            // The store id is taken from the first profile only. A null id is stored as -1, so
            // later title builds hide the P2P button without making a new request.
            mStoreId = CBIMHelper.getInstance().getP2PStoreId(infos.get(0));
            if (mStoreId == null) {
                mStoreId = -1L;
            }
        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int arg0, String arg1) {
            // On error the failure is only logged and mStoreId is left as it was, null on the
            // first attempt.
            LogUtils.e("request ProfileInfo errori:" + arg0 + " s:" + arg1);
        }
    };

    /**
     * 请求群成员,以获取群主userid
     */
    public void requestTribeHost(final YWConversation conversation) {

        // Fetches the members of the tribe behind this conversation, then takes the host's short
        // user id and fetches that profile through mRequestProfileCB. In tribe chats, mStoreId is
        // therefore the host's store.
        CBIMHelper.getInstance().getIMKit().getTribeService().getMembersFromServer(new
                                                                                          IWxCallback() {

                                                                                              @Override
                                                                                              public void onSuccess(Object... values) {
                                                                                                  List<YWTribeMember> members = (List<YWTribeMember>)values[0];
                                                                                                  YWTribeMember owner = CBIMHelper.getInstance().getTribeHostMember(members);

                                                                                                  ArrayList<String> requestList = new ArrayList<String>();
                                                                                                  requestList.add(AccountUtils.getShortUserID(owner.getUserId()));
                                                                                                  CBIMHelper.getInstance().getIMKit().getContactService().fetchUserProfiles(requestList, mRequestProfileCB);

                                                                                              }

                                                                                              // Member fetch failures are ignored, so mStoreId
                                                                                              // stays null and the next tribe title build calls
                                                                                              // this again.
                                                                                              @Override
                                                                                              public void onError(int errCode, String description) {

                                                                                              }

                                                                                              @Override
                                                                                              public void onProgress(int process) {

                                                                                              }
                                                                                          }

                , CBIMHelper.getInstance().getTribe4Conversation(conversation).getTribeId());
    }

    /**
     * Set to true by a tribe title build and to false by a P2P one; other conversation types leave
     * it unchanged. It gates refreshTribeTitle.
     */
    public static boolean isEnableTitle = false;

    /**
     * 更新群聊title
     * @param memberCount
     */
    public static void refreshTribeTitle(String memberCount) {
        // Everything from the first "(" onward is replaced. For example, "Team(12)" with "13"
        // becomes "Team(13)". Because index must be above 0, a title such as "(12)" from an empty
        // tribe name is left unchanged.
        if (mTitleTV != null && isEnableTitle) {
            String title = mTitleTV.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                int index = title.indexOf("(");
                if (index > 0 && index < title.length()) {

                    title = title.substring(0, index) + "(" + memberCount + ")";
                    mTitleTV.setText(title);
                }
            }
        }
    }

    /**
     * 自定义聊天界面的标题栏,本方法需与needHideTitleView(Fragment fragment)方法配合使用。
     * @param fragment 当前fragment
     * @param context
     * @param inflater
     * @param conversation
     * @return
     */
    @Override
    public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater, final YWConversation conversation) {
        // The throwaway RelativeLayout parent lets the inflater resolve the XML layout params
        // without attaching the view to anything.
        View viewRoot = inflater.inflate(R.layout.view_action_title, new RelativeLayout(context), false);
        TextView leftTextView = (TextView) viewRoot.findViewById(R.id.view_action_left_tv);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getActivity().finish();
            }
        });

        // This assignment makes the newly built title the target of later refreshTribeTitle calls.
        mTitleTV = (TextView) viewRoot.findViewById(R.id.view_action_title_tv);
        mTitleRightTV = (TextView) viewRoot.findViewById(R.id.view_action_right_tv);

        String officialAccountTitle = null;

        if (conversation.getConversationType() == YWConversationType.P2P) {
            //单聊title
            isEnableTitle = false;
            YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            // In P2P chats the right button is hidden until a store id is known when the title is
            // built. The first build only starts the profile request; its result is used by the
            // next build.
            if (mStoreId == null) {
                mTitleRightTV.setVisibility(View.INVISIBLE);
                ArrayList<String> requestList = new ArrayList<String>();
                requestList.add(AccountUtils.getShortUserID((body.getContact().getUserId())));
                CBIMHelper.getInstance().getIMKit().getContactService().
                        fetchUserProfiles(requestList, mRequestProfileCB);
            } else if (mStoreId < 0) {
                mTitleRightTV.setVisibility(View.INVISIBLE);
            } else {
                mTitleRightTV.setVisibility(View.VISIBLE);
                mTitleRightTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopDetailActivity.jumpActivity(fragment.getActivity(), mStoreId);
                    }
                });
            }

            // Title fallback order: the contact's show name, then the show name from the contact
            // service profile, then the raw user id.
            if (!TextUtils.isEmpty(body.getContact().getShowName())) {
                officialAccountTitle = body.getContact().getShowName();
            } else {
                IYWContact foundContact = CBIMHelper.getInstance().getIMKit().getContactService().getContactProfileInfo(
                        body.getContact().getUserId(), body.getContact().getAppKey());
                if (foundContact != null && !TextUtils.isEmpty(foundContact.getShowName())) {
                    officialAccountTitle = foundContact.getShowName();
                }
            }
            if (TextUtils.isEmpty(officialAccountTitle)) {
                officialAccountTitle = body.getContact().getUserId();
            }
        } else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
            //群聊title
            isEnableTitle = true;
            // A missing tribe name becomes "", so a nameless tribe with 8 members is titled "(8)".
            String tribeName = ((YWTribeConversationBody)conversation.getConversationBody()).getTribe().getTribeName();
            if (TextUtils.isEmpty(tribeName)) {
                tribeName = "";
            }
            officialAccountTitle = tribeName + "(" + ((YWTribeConversationBody)conversation.getConversationBody()).getTribe().getMemberCount() + ")";

            TextUtils.isEmpty(officialAccountTitle);

            mTitleRightTV.setVisibility(View.VISIBLE);
            // Here the listener is set every time and checks mStoreId when clicked, so a store id
            // that arrives after the title was built still opens the shop.
            mTitleRightTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转店铺详情
                    if (mStoreId != null && mStoreId >= 0) {
                        ShopDetailActivity.jumpActivity(fragment.getActivity(), mStoreId);
                    }
                }
            });

            // The host lookup runs only while no store id is known, avoiding repeated member
            // fetches once the profile callback has set mStoreId.
            if (mStoreId == null) {
                requestTribeHost(conversation);
            }
        } else if (conversation.getConversationType() == YWConversationType.SHOP) {
            // Shop conversations use the short form of the conversation id as the title; any other
            // type leaves the title null.
            officialAccountTitle = AccountUtils.getShortUserID(conversation.getConversationId());
        }
        mTitleTV.setText(officialAccountTitle);

        YWConversationType type = conversation.getConversationType();
        YWConversationType tribe = YWConversationType.Tribe;
        // The @-message entry appears only when the global config enables tribe @ features and the
        // conversation body is a tribe body.
        if (YWSDKGlobalConfigSample.getInstance().enableTheTribeAtRelatedCharacteristic() && conversation.getConversationBody() instanceof YWTribeConversationBody) {
            //群@消息入口
            View atContent = viewRoot.findViewById(R.id.aliwx_at_content);
            if (atContent != null) {
                atContent.setVisibility(View.VISIBLE);
                atContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras are nested in a Bundle under the "bundle" key. extraUserId is
                        // filled only for a TribeConversation and is null otherwise.
                        Intent intent = new Intent(context, AtMsgListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("conversationId", conversation.getConversationId());
                        bundle.putLong("extraTribeId", ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
                        String userId = null;
                        if (conversation instanceof TribeConversation) {
                            userId = ((TribeConversation) conversation).mWxAccount.getLid();
                        }
                        bundle.putString("extraUserId", userId);
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }

        return viewRoot;
    }

    /**
     * 是否隐藏聊天界面的标题栏
     * @param
     * @return
     */
    @Override
    public boolean needHideTitleView(Fragment mFragment, YWConversation conversation) {
        return false;
    }


    /**
     * 聊天图片是否使用圆角
     * @return
     */
    @Override
    public boolean needRoundChattingImage() {
        return false;
    }
}

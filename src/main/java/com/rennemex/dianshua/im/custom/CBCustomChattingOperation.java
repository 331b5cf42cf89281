/*
 * Customizes the instant-messaging SDK's chat page. It builds the reply-bar buttons for a
 * one-to-one or group ("tribe") conversation according to the logged-in user's role, reacts to
 * taps on those buttons, and encodes, renders and dispatches JSON card messages.
 * getCustomReplyBarItemList creates the main-thread handler and starts asynchronous lookups that
 * fill mTribeHost and mTribeHostProfile, which the click handlers read later; both stay null until
 * those callbacks succeed. Clicks store the active conversation in the static mConversation, and
 * the static send methods and listeners post cards into whichever conversation was stored last.
 * getCustomViewType decodes a card's type, and onMessageClick and getCustomView both branch on its
 * result.
 */
package com.rennemex.dianshua.im.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.BusinessManager;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.im.CustomTextMsg;
import com.rennemex.dianshua.activity.product.FastReleaseActivity;
import com.rennemex.dianshua.activity.product.ProductDialogActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.im.CBIMConstants;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.common.Notification;
import com.rennemex.dianshua.utils.MoneyEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CBCustomChattingOperation extends IMChattingPageOperateion {

	private static final String TAG = "CBCustomChattingOperation";

	/**
	 * Number of custom view types reported to the SDK; it covers the three card ids 0, 1 and 2
	 * declared below, which are the only custom ids getCustomViewType returns.
	 */
	private final int typeCount = 3;
	/**
	 * Card ids returned by getCustomViewType and switched on in onMessageClick and getCustomView;
	 * each must stay below typeCount.
	 */
	private final int productCardType = 0;
	private final int textCardType = 1;
	private final int payProductCardType = 2;

	/**
	 * Set by the success callback in requestTribeHost and null until then, so tapping item 3
	 * before the member list arrives shows the error toast instead of opening a chat.
	 */
	private YWTribeMember mTribeHost; // 圈主的成员信息
	/**
	 * Profile fetched by requestTribeInfo, either of the tribe host or, in a one-to-one chat, of
	 * the other party; items 2 and 6 and showDialog read it for a store id or nickname.
	 */
	private YWProfileInfo mTribeHostProfile; // 圈主的个人信息

	/**
	 * Static and recreated on every getCustomReplyBarItemList call; the mute callbacks and
	 * onMuteFailed post through it, so they assume the bar list was built first.
	 */
	private static Handler mHander; // 主线程Handler

	// 会话：群聊和单聊
	private static YWConversation mConversation;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param pointcut
	 */
	public CBCustomChattingOperation(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 自定义Url点击
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @param mUrl
	 * @param mConversation
	 * @return
	 */
	@Override
	public boolean onUrlClick(Fragment mFragment, YWMessage mMessage,
			String mUrl, YWConversation mConversation) {
		// Hands every tapped URL to whatever app handles ACTION_VIEW, and returning true reports
		// the click as handled; startActivity throws ActivityNotFoundException if no app matches
		// the URI.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse(mUrl);
		intent.setData(uri);
		mFragment.startActivity(intent);
		return true;
	}

	/**
	 * 自定义聊天Bar列表
	 * 返回一个List<ReplyBarItem>实例即自定义replybar上的图标
	 * 
	 * @param mFragment
	 * @param mConversation
	 * @param mItemList
	 * @return
	 */
	@Override
	public List<ReplyBarItem> getCustomReplyBarItemList(Fragment mFragment,
			YWConversation mConversation, List<ReplyBarItem> mItemList) {
		// Keeps the SDK's first two default items before clearing the list, so the incoming list
		// must hold at least two entries or get throws IndexOutOfBoundsException; they are
		// re-added in reverse order, second then first.
		ReplyBarItem replyBarItem_1 = mItemList.get(0);
		ReplyBarItem replyBarItem_2 = mItemList.get(1);
		mItemList.clear();
		mHander = new Handler(Looper.getMainLooper());
		// The item ids used here (1 new release, 2 product list, 3 private chat with the shop
		// owner, 4 mute, 5 tribe management, 6 leave tribe, 7 collect money) are exactly what
		// onReplyBarItemClick dispatches on, so both methods must change together. In a one-to-one
		// chat the other party's profile is then fetched into mTribeHostProfile so item 2 can pass
		// their store id.
		if (mConversation.getConversationType() == YWConversationType.P2P) { // 单聊
			// 上新
			mItemList.add(CBIMHelper.createReplyBatItem(
					1, R.drawable.icon_chatting_bar_shangxin,
					mFragment.getString(R.string.chatting_bar_shangxin)));
			// 产品列表
			mItemList.add(CBIMHelper.createReplyBatItem(
					2,
					R.drawable.icon_chatting_bar_product_list, mFragment.getString(R.string.chatting_bar_product_list)));
			// 照片（相机和相片）
			mItemList.add(replyBarItem_2);
			mItemList.add(replyBarItem_1);
			// 收款
			mItemList.add(CBIMHelper.createReplyBatItem(
					7,
					R.drawable.icon_chatting_bar_collect_money, mFragment.getString(R.string.chatting_bar_collect_money)));
			// 免打扰
			boolean isUnblock = true;
			// The icon reflects the current state: isUnblock true (not muted) gives the close
			// drawable, and the click handler swaps to the open drawable once muting is requested.
			if (mConversation != null) {
				// 联系人免打扰
				if (mConversation.getConversationType() == YWConversationType.P2P) {
					isUnblock = CBIMHelper.getInstance().isUnblockConstact(
							mConversation);
				}
				// 群免打扰
				else if (mConversation.getConversationType() == YWConversationType.Tribe) {
					isUnblock = CBIMHelper.getInstance()
							.isUnBlockTribe(mConversation);
				}
				mItemList.add(CBIMHelper.createReplyBatItem(
						4,
						isUnblock ? R.drawable.icon_chatting_bar_do_not_disturb_close
								: R.drawable.icon_chatting_bar_do_not_disturb_open,
						mFragment.getString(R.string.chatting_bar_do_not_disturb)));
			}

			// 获取单聊对方的用户id
			String hostUserId = CBIMHelper.getInstance().getP2PUserId(
					mConversation);
			// 获取对方的个人信息
			requestTribeInfo(hostUserId);
		}
		// 群聊
		else if (mConversation.getConversationType() == YWConversationType.Tribe) {
			// The host gets seller and management items; any other role, including a null role
			// that getLoginUserRole maps to member, gets the private-chat and leave items. Both
			// branches then request the host so items 3 and 6 can use it.
			YWTribe tribe = ((YWTribeConversationBody) mConversation
					.getConversationBody()).getTribe();
			// 如果登陆用户为圈主
			if (getLoginUserRole(tribe) == YWTribeRole.TRIBE_HOST.type) {
				// 上新
				mItemList.add(CBIMHelper.createReplyBatItem(
						1, R.drawable.icon_chatting_bar_shangxin,
						mFragment.getString(R.string.chatting_bar_shangxin)));
				// 产品列表
				mItemList.add(CBIMHelper.createReplyBatItem(
						2,
						R.drawable.icon_chatting_bar_product_list,
						mFragment.getString(R.string.chatting_bar_product_list)));
				// 照片（相机和相片）
				mItemList.add(replyBarItem_2);
				mItemList.add(replyBarItem_1);
				// 免打扰
				boolean isUnblock = true;
				if (mConversation != null) {
					// 联系人免打扰
					if (mConversation.getConversationType() == YWConversationType.P2P) {
						isUnblock = CBIMHelper.getInstance()
								.isUnblockConstact(mConversation);
					}
					// 群免打扰
					else if (mConversation.getConversationType() == YWConversationType.Tribe) {
						isUnblock = CBIMHelper.getInstance().isUnBlockTribe(
								mConversation);
					}
					mItemList
							.add(CBIMHelper
									.createReplyBatItem(
											4,
											isUnblock ? R.drawable.icon_chatting_bar_do_not_disturb_close
													: R.drawable.icon_chatting_bar_do_not_disturb_open,
											mFragment.getString(R.string.chatting_bar_do_not_disturb)));
				}
				// 圈子管理
				mItemList.add(CBIMHelper.createReplyBatItem(
						5,
						R.drawable.icon_chatting_bar_tribe_manager,
						mFragment.getString(R.string.chatting_bar_tribe_manager)));
			}
			// 如果登陆用户为圈子成员
			else {
				// 照片（相机和相片）
				mItemList.add(replyBarItem_2);
				mItemList.add(replyBarItem_1);
				// 私聊店主
				mItemList.add(CBIMHelper.createReplyBatItem(
						3,
						R.drawable.icon_chatting_bar_private_shopowner,
						mFragment.getString(R.string.chatting_bar_privateowner)));
				// 免打扰
				boolean isUnblock = true;
				if (mConversation != null) {
					// 联系人免打扰
					if (mConversation.getConversationType() == YWConversationType.P2P) {
						isUnblock = CBIMHelper.getInstance()
								.isUnblockConstact(mConversation);
					}
					// 群免打扰
					else if (mConversation.getConversationType() == YWConversationType.Tribe) {
						isUnblock = CBIMHelper.getInstance().isUnBlockTribe(
								mConversation);
					}
					mItemList
							.add(CBIMHelper
									.createReplyBatItem(
											4,
											isUnblock ? R.drawable.icon_chatting_bar_do_not_disturb_close
													: R.drawable.icon_chatting_bar_do_not_disturb_open,
											mFragment.getString(R.string.chatting_bar_do_not_disturb)));
				}
				// 退出圈子
				mItemList.add(CBIMHelper.createReplyBatItem(
						6,
						R.drawable.icon_chatting_bar_out_tribe,
						mFragment.getString(R.string.chatting_bar_out_tribe)));
			}

			// 请求圈子圈主信息
			requestTribeHost(mConversation);
		}
		// Returns the same list object it was given, now rebuilt.
		return mItemList;
	}

	/**
	 * 
	 * 功能：请求圈子圈主信息
	 * @param conversation
	 */
	public void requestTribeHost(YWConversation conversation) {
		// Downloads the tribe's member list, picks the host through getTribeHostMember and chains
		// into requestTribeInfo for the host's profile. Errors are ignored, so mTribeHost and
		// mTribeHostProfile keep their previous values; the tribe id is read from
		// getTribe4Conversation when the request is issued.
		CBIMHelper.getInstance()
				.getIMKit()
				.getTribeService()
				.getMembersFromServer(new IWxCallback() {

					public void onProgress(int arg0) {
					}

					public void onSuccess(Object... arg0) {
						// Assumes the first result argument is the member list.
						@SuppressWarnings("unchecked")
						List<YWTribeMember> mDatas = (List<YWTribeMember>) arg0[0];
						// 获取圈主信息
						mTribeHost = CBIMHelper.getInstance()
								.getTribeHostMember(mDatas);
						if (mTribeHost != null) {
							// 请求圈主信息
							requestTribeInfo(mTribeHost.getUserId());
						}
					}

					public void onError(int arg0, String arg1) {
					}
				},
						CBIMHelper.getInstance()
								.getTribe4Conversation(conversation)
								.getTribeId());
	}

	/**
	 * 
	 * 功能：请求圈主信息
	 * @param userId void
	 */
	public void requestTribeInfo(final String userId) {
		// Fetches a single profile after converting the id with AccountUtils.getShortUserID; the
		// first returned profile replaces mTribeHostProfile, while null or empty results and
		// errors leave the previous profile in place.
		List<String> list = new ArrayList<String>();
		list.add(AccountUtils.getShortUserID(userId));
		CBIMHelper.getInstance().getIMKit().getContactService()
				.fetchUserProfiles(list, new IWxCallback() {

					public void onProgress(int arg0) {
					}

					public void onSuccess(Object... arg0) {
						@SuppressWarnings("unchecked")
						List<YWProfileInfo> infos = (List<YWProfileInfo>) arg0[0];
						if (infos == null || infos.isEmpty()) {
							return;
						}
						mTribeHostProfile = infos.get(0);
					}

					public void onError(int arg0, String arg1) {
					}
				});
	}

	
	/**
	 * 
	 * 功能：获取圈子角色
	 * @param mTribe
	 * @return int
	 */
	private int getLoginUserRole(YWTribe mTribe) {
		// A tribe with no role recorded for the login user is treated as an ordinary member, so it
		// gets the member bar rather than the host bar.
		if (mTribe.getTribeRole() == null) {
			return YWTribeRole.TRIBE_MEMBER.type;
		} else {
			return mTribe.getTribeRole().type;
		}
	}

	/**
	 * 聊天Bar的点击
	 * 
	 * @param mFragment
	 * @param mItem
	 * @param mConversation
	 */
	@Override
	public void onReplyBarItemClick(final Fragment mFragment,
			final ReplyBarItem mItem, final YWConversation mConversation) {
		// Item 1: users whose customer record has isSell == 0 get the seller-certification prompt.
		// Others have the conversation stored and the release screen opened;
		// mIFastReseaseListener, when invoked, sends a product card into that stored conversation.
		if (mItem.getItemId() == 1) {
			// 如果没有商店id，提示开通
			if (CBAPIHelper.getCustomersBean().isSell == 0) { // 不是商家
				showDialog(mFragment, false);
			} else {
				// 快速发布
				CBCustomChattingOperation.mConversation = mConversation;
				mFragment.startActivity(new Intent(mFragment.getActivity(),
						FastReleaseActivity.class));
			}
		} else if (mItem.getItemId() == 2) {
			// Item 2 stores the conversation before the seller check, unlike items 1 and 7, so it
			// is set on both branches.
			CBCustomChattingOperation.mConversation = mConversation;
			if (CBAPIHelper.getCustomersBean().isSell == 0) { // 不是商家
				showDialog(mFragment, true);
			} else {
				// In a one-to-one chat the other party's store id is added only when their profile
				// has arrived and yields a store id; otherwise the list opens with an empty
				// bundle. Group chats open it with no bundle.
				if (mConversation.getConversationType() == YWConversationType.P2P) {
					Bundle mBundle = new Bundle();
					if (mTribeHostProfile != null
							&& CBIMHelper.getInstance().getP2PStoreId(
									mTribeHostProfile) != null) {
						mBundle.putLong(
								"type_store_id",
								CBIMHelper.getInstance().getP2PStoreId(
										mTribeHostProfile));
					}

					mFragment
							.startActivity(CommonActivity.getLaunchIntent(
									mFragment.getActivity(),
									CommonActivity.TYPE_PRODUCT_LIST, mBundle));
				} else {
					mFragment.startActivity(CommonActivity.getLaunchIntent(
							mFragment.getActivity(),
							CommonActivity.TYPE_PRODUCT_LIST));
				}
			}
		} else if (mItem.getItemId() == 4) {
			// Item 4 toggles mute. The icon is switched right after the request is issued, and
			// onError calls onMuteFailed with the previous icon to undo it. One-to-one success
			// toasts are posted through mHander, while tribe success toasts call showToast
			// directly inside the callback.
			if (mConversation.getConversationType() == YWConversationType.P2P) {
				// 联系人免打扰
				if (CBIMHelper.getInstance().isUnblockConstact(mConversation)) { // 当前未免打扰，点击后设置成免打扰
					CBIMHelper.getInstance().setConstactBlock(mConversation,
							true, new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									mHander.post(new Runnable() {

										@Override
										public void run() {
											MyApplication.app().showToast(
													"免打扰设置成功");
										}
									});
								}

								@Override
								public void onProgress(int progress) {
								}

								@Override
								public void onError(int errCode, String description) {
									onMuteFailed(mItem, R.drawable.icon_chatting_bar_do_not_disturb_close);
								}
							});
					// 状态图变换
					mItem.setItemImageRes(R.drawable.icon_chatting_bar_do_not_disturb_open);
				} else {
					// 取消免打扰
					CBIMHelper.getInstance().setConstactBlock(mConversation,
							false, new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									mHander.post(new Runnable() {

										@Override
										public void run() {
											MyApplication.app().showToast(
													"免打扰取消");
										}
									});
								}

								@Override
								public void onProgress(int progress) {
								}

								@Override
								public void onError(int errCode, String description) {
									onMuteFailed(mItem, R.drawable.icon_chatting_bar_do_not_disturb_open);
								}
							});
					mItem.setItemImageRes(R.drawable.icon_chatting_bar_do_not_disturb_close);
				}
			} else if (mConversation.getConversationType() == YWConversationType.Tribe) {
				// 群免打扰
				if (CBIMHelper.getInstance().isUnBlockTribe(mConversation)) {
					CBIMHelper.getInstance().setTribeBlock(mConversation, true,
							new IWxCallback() {

								@Override
								public void onSuccess(Object... arg0) {
									MyApplication.app().showToast("免打扰设置成功");
								}

								@Override
								public void onProgress(int arg0) {
								}

								@Override
								public void onError(int arg0, String arg1) {
									onMuteFailed(mItem, R.drawable.icon_chatting_bar_do_not_disturb_close);
								}
							});
					// 状态图变换
					mItem.setItemImageRes(R.drawable.icon_chatting_bar_do_not_disturb_open);
				} else {
					CBIMHelper.getInstance().setTribeBlock(mConversation,
							false, new IWxCallback() {

								@Override
								public void onSuccess(Object... arg0) {
									MyApplication.app().showToast("免打扰取消");
								}

								@Override
								public void onProgress(int arg0) {
								}

								@Override
								public void onError(int arg0, String arg1) {
									onMuteFailed(mItem, R.drawable.icon_chatting_bar_do_not_disturb_open);
								}
							});
					mItem.setItemImageRes(R.drawable.icon_chatting_bar_do_not_disturb_close);
				}
			}
		} else if (mItem.getItemId() == 5) {

			CBCustomChattingOperation.mConversation = mConversation;
			Bundle mBundle = new Bundle();
			mBundle.putLong(
					"type_im_tribe_id",
					Long.parseLong(mConversation.getConversationId().substring(5)));
			mFragment.startActivity(CommonActivity.getLaunchIntent(
					mFragment.getActivity(),
					CommonActivity.TYPE_IM_TRIBE_MANAGER, mBundle));
		} else if (mItem.getItemId() == 6) {

			// The confirmation names the host when their profile has loaded; confirming calls
			// exitTribe with the store id read from mTribeHostProfile.
			String title = null;
			if (mTribeHostProfile != null) {
				title = "你确定退出" + mTribeHostProfile.nick + "的商圈群吗";
			} else {
				title = "确认要退出该圈子吗?";
			}
			new AlertDialog.Builder(mFragment.getActivity())
					.setTitle(title)
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									CBIMHelper.getInstance()
											.exitTribe(
													mConversation,
													CBIMHelper.getInstance()
															.getP2PStoreId(
																	mTribeHostProfile));
								}
							}).setNegativeButton("取消", null).show();
		} else if (mItem.getItemId() == 3) {
			// 私聊店主
			if (mTribeHost != null) {
				CBIMHelper.getInstance().jumpChatting2P2P(mFragment.getActivity(), mTribeHost.getUserId());
			} else {
				Toast.makeText(mFragment.getActivity(), "店主信息异常", Toast.LENGTH_SHORT).show();
			}
		} else if (mItem.getItemId() == 7) {
			// 如果没有商店id，提示开通
			if (CBAPIHelper.getCustomersBean().isSell == 0) { // 不是商家
				// Item 7 mirrors item 1 but launches FastReleaseActivity through getLaunchIntent
				// with a true flag.
				showDialog(mFragment, false);
			} else {
				// 快速发布
				CBCustomChattingOperation.mConversation = mConversation;
				mFragment.startActivity(FastReleaseActivity
						.getLaunchIntent(mFragment.getActivity(), true));
			}
		}
	}

	/**
	 * 
	 * 功能：弹出开通商家认证的提示
	 * @param isProduct void
	 */
	public void showDialog(final Fragment context, final boolean isProduct) {
		// The positive button, labeled 取消, opens the product list only when isProduct is true and
		// a store id can be read from mTribeHostProfile; otherwise it just dismisses the dialog.
		// The negative button, labeled 去开通, has an empty handler.
		new AlertDialog.Builder(context.getActivity())
				.setMessage("使用此功能需要开通商家认证，是否开通？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (isProduct) {
									// 产品列表
									Bundle mBundle = new Bundle();
									if (mTribeHostProfile != null) {
										if (CBIMHelper.getInstance()
												.getP2PStoreId(
														mTribeHostProfile) != null) {
											mBundle.putLong(
													"type_store_id",
													CBIMHelper
															.getInstance()
															.getP2PStoreId(
																	mTribeHostProfile));
											context.startActivity(CommonActivity
													.getLaunchIntent(
															context.getActivity(),
															CommonActivity.TYPE_PRODUCT_LIST,
															mBundle));
										}
									}
								}
							}
						}).setNegativeButton("去开通", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {

					}
				}).create().show();
	}

	/**
	 * 获取自定义照片bar Item
	 * 
	 * @return
	 */
	@Override
	public ReplyBarItem getCustomPhotoReplyBarItem() {
		// Replaces the SDK's camera item; its order value 22 is one above the album item's 21 set
		// below.
		ReplyBarItem imageItemAlbum = new ReplyBarItem();
		imageItemAlbum.setItemImageRes(R.drawable.icon_chatting_bar_camera);
		imageItemAlbum.setItemLabel(MyApplication.app().getString(R.string.chatting_bar_camera));
		imageItemAlbum.setItemOrder(22);

		return imageItemAlbum;
	}

	/**
	 * 获取自定义相册bar Item
	 * 
	 * @return
	 */
	@Override
	public ReplyBarItem getCustomAlbumReplyBarItem() {
		ReplyBarItem replyImageItem = new ReplyBarItem();
		replyImageItem.setItemImageRes(R.drawable.icon_chatting_bar_photo);
		replyImageItem.setItemLabel(MyApplication.app().getString(R.string.chatting_bar_photo));
		replyImageItem.setItemOrder(21);
		return replyImageItem;
	}
	
	/**
	 * 发送一个自定义消息到群
	 * 
	 * @param mConversation
	 */
	public static void sendTribeCustomMessage(YWConversation mConversation) {
		// Sends the JSON {"customizeMessageType":"Greeting"} as a tribe custom message to the
		// given conversation. The JSON has no type field, so getCustomViewType falls back to the
		// superclass view type for it.
		YWCustomMessageBody customBody = new YWCustomMessageBody();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("customizeMessageType", "Greeting");
		} catch (JSONException e) {
		}
		customBody.setContent(jsonObject.toString());// 设置自定义消息体内容
		String tip = "您收到一个招呼";
		customBody.setSummary(tip); // 设置自定义消息摘要
		YWMessage msg = YWMessageChannel.createTribeCustomMessage(customBody);
		mConversation.getMessageSender().sendMessage(msg, 120, null);
	}

	/**
	 * 发送自定义消息名片
	 * 
	 * @param mPersonID
	 */
	public static void sendP2PCustomMessage(String mPersonID) {
		// Sends a contact card carrying mPersonID through the static mConversation, which must
		// already be non-null; it is created as a one-to-one custom message whatever the stored
		// conversation's type.
		YWCustomMessageBody customBody = new YWCustomMessageBody();
		JSONObject data = new JSONObject();
		try {
			data.put("customizeMessageType", "CallingCard");
			data.put("personId", mPersonID);
		} catch (JSONException e) {
		}
		customBody.setContent(data.toString());

		String tip = "[名片]";
		customBody.setSummary(tip); // 设置自定义消息摘要
		YWMessage msg = YWMessageChannel.createCustomMessage(customBody);

		mConversation.getMessageSender().sendMessage(msg, 10 * 12, null);
	}

	/**
	 * 发送自定义产品消息
	 */
	public static void sendMyProductMessage(GoodsBean mGoodsBean) {
		// Does nothing when no reply-bar click has stored a conversation yet.
		if (mConversation == null) {
			return;
		}
		
		YWCustomMessageBody customBody = new YWCustomMessageBody();
		//消息类型
		CustomCardInfo mCardInfo = new CustomCardInfo();
		// The card type records whether this is a collect-money product: isCollectMoney true gives
		// the pay-product type, which getCustomViewType maps to payProductCardType (2); false
		// gives productCardType (0).
		if (mGoodsBean.isCollectMoney) {
			mCardInfo.type = "chatting_custom_card_value_pay_product";
		}else{
			mCardInfo.type = "chatting_custom_card_value_product";
		}
		// The goods JSON is stored as a string inside the card JSON, so the content is encoded
		// twice; getCustomView parses the outer card and then its data string as a GoodsBean.
		mCardInfo.data = JSON.toJSONString(mGoodsBean);// 产品Bean字段序列化
		// 设置消息内容
		customBody.setContent(JSON.toJSONString(mCardInfo));
		
		String tip = "您收到一个产品卡片";
		customBody.setSummary(tip); // 设置自定义消息摘要
		YWMessage msg;
		// The message kind follows the stored conversation: a one-to-one custom message for P2P, a
		// tribe custom message for every other type.
		if (mConversation.getConversationType() == YWConversationType.P2P) {
			msg = YWMessageChannel.createCustomMessage(customBody);
		} else {
			msg = YWMessageChannel.createTribeCustomMessage(customBody);
		}

		mConversation.getMessageSender().sendMessage(msg, 10 * 12, null);
	}
	
	/**
	 * 发送自定义文本类型消息
	 */
	public static void sendMyCustomTextMsg() {
		// Sends a fixed system text card whose title and link are set here. Its type maps to
		// textCardType, whose click opens the link through BusinessManager.jumpRule4QR, and it is
		// always created as a tribe custom message.
		if (mConversation == null) {
			return;
		}
		
		YWCustomMessageBody customBody = new YWCustomMessageBody();
		CustomTextMsg mTextMsg = new CustomTextMsg();
		mTextMsg.title = "我是纯文本自定义订单消息";
		mTextMsg.url = "http://shop.example/order/1";
		CustomCardInfo mCardInfo = new CustomCardInfo();
		mCardInfo.type = "chatting_custom_system_text_msg";
		mCardInfo.data = JSON.toJSONString(mTextMsg);
		customBody.setContent(JSON.toJSONString(mCardInfo));
		
		String tip = "您收到一个系统消息";
		customBody.setSummary(tip); // 设置自定义消息摘要
		
		YWMessage msg = YWMessageChannel.createTribeCustomMessage(customBody);
		mConversation.getMessageSender().sendMessage(msg, 10 * 12, null);
	}
	
	/**
	 * 发送@所有人消息
	 */
	public static void sendAtAllMessage(YWConversation mConversation, String content) {
		// Null conversations are ignored; otherwise the text is sent as a tribe @ message built by
		// createTribeAtMessage.
		if (mConversation == null) {
			return;
		}
		YWMessage msg = YWMessageChannel.createTribeAtMessage(content,null, 2);
		mConversation.getMessageSender().sendMessage(msg, 10 * 12, null);
	}
	
	/**
	 * 发送地理位置消息
	 */
	public static void sendGeoMessage(YWConversation mConversation) {
		// Sends a fixed location built from the constants below; the conversation must be
		// non-null.
		double longitude = 30.274379;
		double latitude = 120.142253;
		String address = "浙江省杭州市西湖区";
		YWMessage geoMessage = YWMessageChannel.createGeoMessage(longitude, latitude, address);
		mConversation.getMessageSender().sendMessage(geoMessage, 10 * 12, null);
	}
	
	/**
	 * 免打扰设置失败：提示并把图标改回原状态
	 */
	private static void onMuteFailed(final ReplyBarItem item, final int imageRes) {
		// Runs on the main thread through mHander, which must already exist. It shows a failure
		// toast and restores the icon the caller passes, for example the close drawable when
		// muting failed.
		mHander.post(new Runnable() {
			@Override
			public void run() {
				MyApplication.app().showToast("免打扰设置失败");
				item.setItemImageRes(imageRes);
			}
		});
	}

	/**
	 * 消息点击事件,Message选中
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @return
	 */
	@Override
	public boolean onMessageClick(Fragment mFragment, YWMessage mMessage) {
		// Subtype 8 is consumed with no action. Subtypes 66 and 17 are treated as custom messages
		// and always return true, even when the card cannot be parsed; any other subtype returns
		// false.
		if(mMessage.getSubType()==8){ //地理位置消息
			return true;
		}
		else if(mMessage.getSubType() == 66
            || mMessage.getSubType()==17){//自定义消息
			//自己实现代码跳转
			switch (getCustomViewType(mMessage)) {
				case productCardType:
				case payProductCardType:
					GoodsBean mGoodsBean = CBIMConstants.parseCustomYMessage(mMessage, GoodsBean.class);
					// The card counts as the viewer's own when its thirdShopId equals the
					// logged-in customer's storeId; ProductDialogActivity receives that flag.
					boolean isMine = false;
					if (mGoodsBean != null && mGoodsBean.thirdShopId == CBAPIHelper.getCustomersBean().storeId) {
						isMine = true;
					}
					if (mGoodsBean == null) {
						break;
					}
					// isCollectMoney is rebuilt from the card type instead of trusting the decoded
					// bean: pay-product cards set it true, product cards false.
					if (getCustomViewType(mMessage)==payProductCardType) {
						mGoodsBean.isCollectMoney = true;
					}else{
						mGoodsBean.isCollectMoney = false;
					}
					mFragment.startActivity(ProductDialogActivity.getLaunchIntent(mFragment.getActivity(), mGoodsBean, isMine));
					break;
				case textCardType:
					CustomTextMsg mTextMsg = null;
					// A parse failure leaves mTextMsg null, and then the tap is consumed without
					// opening anything.
					try {
						mTextMsg = CBIMConstants.parseCustomYMessage(mMessage, CustomTextMsg.class);
					} catch (Exception e) {
					}
					if (mTextMsg != null) {
						BusinessManager.jumpRule4QR(mFragment.getActivity(), mTextMsg.url);
					}
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}

	/**
	 * 消息长按事件
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @return
	 */
	@Override
	public boolean onMessageLongClick(final Fragment mFragment,final YWMessage mMessage) {
		// This toast fires on every long click, before the subtype checks.
		Notification.showToastMsg(mFragment.getActivity(),"触发了自定义MessageLongClick事件");
		// Subtypes 1 and 4 get a delete menu titled with getShowName of the message's
		// conversation; choosing 删除 looks the conversation up again by id and deletes the message
		// through its message loader.
		if (mMessage.getSubType() == 1 || mMessage.getSubType() == 4) { // 弹出删除菜单
			new WxAlertDialog.Builder(mFragment.getActivity())
					.setTitle(
							getShowName(WXAPI
									.getInstance()
									.getConversationManager()
									.getConversationByConversationId(
											mMessage.getConversationId())))
					.setItems(
							new String[] { "删除" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									WXAPI.getInstance().getConversationManager().getConversationByConversationId(mMessage.getConversationId()).getMessageLoader().deleteMessage(mMessage);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
			return true;
		} else if (mMessage.getSubType() == 2) { // 语音：切换扬声器/听筒模式
			// Subtype 2 offers the mode the user is not in: speaker when in-call mode is on,
			// earpiece otherwise. Choosing it flips mUserInCallMode, which useInCallMode returns
			// for later playback.
			String[] items = new String[1];
			if (mUserInCallMode) {
				items[0] = "使用扬声器模式";
			} else {
				items[0] = "使用听筒模式";
			}
			new WxAlertDialog.Builder(mFragment.getActivity())
					.setTitle(
							getShowName(WXAPI
									.getInstance()
									.getConversationManager()
									.getConversationByConversationId(
											mMessage.getConversationId())))
					.setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (mUserInCallMode) {
										mUserInCallMode = false;
									} else {
										mUserInCallMode = true;
									}
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
			return true;
		} else if (mMessage.getSubType() == 8) {
			Notification.showToastMsg(mFragment.getActivity(), "你长按了地理位置消息");
			return true;
		}
		else if(mMessage.getSubType() == 66
		          || mMessage.getSubType()==17){//自定义消息
			Notification.showToastMsg(mFragment.getActivity(), "你长按了自定义消息");
			return true;
		}

		return false;
	}

	/**
	 * 是否使用听筒模式播放语音
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @return
	 */
	@Override
	public boolean useInCallMode(Fragment mFragment, YWMessage mMessage) {
		return mUserInCallMode;
	}

	/**
	 * Static, so the choice is shared by every instance for the life of the process.
	 */
	private static boolean mUserInCallMode = false;

	/**
	 * 获取自定义URLView
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @param mUrl
	 * @param mConversation
	 * @return
	 */
	@Override
	public View getCustomUrlView(Fragment mFragment, YWMessage mMessage,
								 String mUrl, YWConversation mConversation) {
		return null;
	}

	/**
	 * 获取商品详情
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @param mUrl
	 * @param mConversation
	 * @return
	 */
	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment mFragment, YWMessage mMessage,
			String mUrl, YWConversation mConversation) {
		return null;
	}

	/**
	 * 聊天窗口即将打开，可用来发送默认消息
	 * 
	 * @param mFragment
	 * @param mConversation
	 * @return
	 */
	@Override
	public String messageToSendWhenOpenChatting(Fragment mFragment,YWConversation mConversation) {
		// defaultMessage is never assigned, so every conversation type gets null; the P2P and SHOP
		// check only returns that same null early.
		String defaultMessage = null;
		int type = mConversation.getConversationType().getValue();
		if (type == YWConversationType.P2P.getValue() || type == YWConversationType.SHOP.getValue()) {
			return null;
		}
		return defaultMessage;
	}
	
	/**
	 * 聊天窗口即将打开，可用来发送默认消息
	 * @param mFragment
	 * @param mConversation
	 * @return
	 */
	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment mFragment,
			YWConversation mConversation) {
		return null;
	}
	
	/**
	 * 点击快捷回复
	 * @param mFragment
	 * @param mConversation
	 * @return
	 */
	@Override
	public boolean onFastReplyClick(Fragment mFragment, YWConversation mConversation) {
		return false;
	}
	
	/**
	 * 快捷回复按钮的图片资源Id
	 * @param mConversation
	 * @return
	 */
	@Override
	public int getFastReplyResId(YWConversation mConversation) {
		return R.drawable.aliwx_reply_bar_face_bg;
	}
	
	/**
	 * 点击录音Bar
	 * @param mFragment
	 * @param mConversation
	 * @return
	 */
	@Override
	public boolean onRecordItemClick(Fragment mFragment, YWConversation mConversation) {
		return false;
	}

	/**
	 * 获取Bar录音资源
	 * @param mConversation
	 * @return
	 */
	@Override
	public int getRecordResId(YWConversation mConversation) {
		return 0;
	}
	
	/**
	 * 获取自定义view类型
	 * 
	 * @param mMessage
	 * @return
	 */
	@Override
	public int getCustomViewType(YWMessage mMessage) {
		// Parses the content as a CustomCardInfo and maps its type, ignoring case, to a card id;
		// for example a type of chatting_custom_system_text_msg yields textCardType (1). Parse
		// exceptions, a null result, an empty type and an unknown type all fall back to the
		// superclass's view type.
		String message = mMessage.getMessageBody().getContent();
		CustomCardInfo msgInfo = null;
		try {
			msgInfo = JSON.parseObject(message, CustomCardInfo.class);
		} catch (Exception e) {
			return super.getCustomViewType(mMessage);
		}
		if (msgInfo != null) {
			if (!TextUtils.isEmpty(msgInfo.type)) {
				//产品类型卡片
				if ("chatting_custom_card_value_product".equalsIgnoreCase(msgInfo.type)) {
					return productCardType;
				}
				//文本卡片消息
				else if ("chatting_custom_system_text_msg".equalsIgnoreCase(msgInfo.type)) {
					return textCardType;
				}
				//产品收款类型卡片
				else if ("chatting_custom_card_value_pay_product".equalsIgnoreCase(msgInfo.type)) {
					return payProductCardType;
				}
			}
		}
		return super.getCustomViewType(mMessage);
	}

	/**
	 * 获取自定义viewType的数量
	 * 
	 * @return
	 */
	@Override
	public int getCustomViewTypeCount() {
		return typeCount;
	}

	/**
	 * 自定义view是否隐藏头像
	 * 
	 * @param mViewType
	 * @return
	 */
	@Override
	public boolean needHideHead(int mViewType) {
		return false;
	}

	/**
	 * 获取自定义view
	 * 
	 * @param mFragment
	 * @param mMessage
	 * @param mConvertView
	 * @param mViewType
	 * @param mLoadHelper
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getCustomView(Fragment mFragment, YWMessage mMessage,
			View mConvertView, int mViewType, YWContactHeadLoadHelper mLoadHelper) {
		// Re-parses the card for rendering; the two card branches assume msgInfo is non-null,
		// which holds when getCustomViewType produced these ids from a parsed card with a known
		// type.
		View view = mConvertView;
		String message = mMessage.getMessageBody().getContent();
		CustomCardInfo msgInfo = JSON.parseObject(message, CustomCardInfo.class);
		if (mViewType==productCardType||mViewType==payProductCardType) {
			GoodsBean productInfo = JSON.parseObject(msgInfo.data, GoodsBean.class);
			ViewHolderProduct mHolder = null;
			// A recycled view is reused through its tag, and the cast assumes it was inflated by
			// this same branch; new views get wrap-content LinearLayout params and keep their
			// holder as the tag.
			if (view == null) {
				mHolder = new ViewHolderProduct();
				view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.view_chatting_custom_product, null);
				mHolder.productIV = (ImageView) view.findViewById(R.id.view_chatting_custom_product_iv);
				mHolder.productTitleTV = (TextView) view.findViewById(R.id.view_chatting_custom_product_title_tv);
				mHolder.productPriceTV = (TextView) view.findViewById(R.id.view_chatting_custom_product_price_tv);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolderProduct) view.getTag();
			}
			MyApplication.app().imageBegin(productInfo.image, mHolder.productIV);
			mHolder.productTitleTV.setText(productInfo.name);
			mHolder.productPriceTV.setText(MoneyEncoder.getRMBStyle(productInfo.preferPrice));
		} else if (mViewType == textCardType) {
			CustomTextMsg mTextMsg = null;
			try {
				mTextMsg = JSON.parseObject(msgInfo.data, CustomTextMsg.class);
			} catch (Exception e) {
			}
			ViewHolderCustomTextMsg mHolder = null;
			if (view == null) {
				mHolder = new ViewHolderCustomTextMsg();
				view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.chatting_custom_text_msg_layout, null);
				mHolder.textView = (TextView) view.findViewById(R.id.chatting_custom_text_msg_layout_tv);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolderCustomTextMsg) view.getTag();
			}
			// A text card whose data fails to parse keeps whatever text the recycled view last
			// showed.
			if (mTextMsg != null) {
				mHolder.textView.setText(mTextMsg.title);
			}
		}
		// For any other view type the convert view is returned unchanged, which may be null.
		return view;
	}

	/**
	 * 是否允许双击放大消息文本
	 * 
	 * @param mFragment
	 * @return
	 */
	@Override
	public boolean enableDoubleClickEnlargeMessageText(Fragment mFragment) {
		return true;
	}

	public class ViewHolder0 {
		TextView address;
	};
	
	/**
	 * Caches the product card's image, title and price views as the inflated view's tag.
	 */
	public class ViewHolderProduct {
		ImageView productIV;
		TextView productTitleTV;
		TextView productPriceTV;
	};

	public class ViewHolder1 {
		TextView greeting;
	};
	
	/**
	 * Caches the text card's label view as the inflated view's tag.
	 */
	public class ViewHolderCustomTextMsg {
		TextView textView;
	};

	public class ViewHolder2 {
		ImageView head;
		TextView name;
	};

	public String getShowName(YWConversation mConv) {
		// Returns an empty string for null, the tribe name for groups, and otherwise the first
		// non-empty show name from the cross-app contact callback if one is registered, else from
		// the plain profile callback, then from the SDK contact cache, and finally the raw user
		// id. When a cross-app callback exists, the plain profile callback is not consulted.
		if (mConv == null) {
			return "";
		}
		String showName = null;
		if (mConv.getConversationType() == YWConversationType.Tribe) {
			showName = ((YWTribeConversationBody) mConv.getConversationBody()).getTribe().getTribeName();
		} else {
			IYWContact contact = ((YWP2PConversationBody) mConv.getConversationBody()).getContact();
			String userId = contact.getUserId();
			String appKey = contact.getAppKey();
			IYWCrossContactProfileCallback callback = WXAPI.getInstance().getCrossContactProfileCallback();
			if (callback != null) {
				IYWContact iywContact = callback.onFetchContactInfo(userId,appKey);
				if (iywContact != null && !TextUtils.isEmpty(iywContact.getShowName())) {
					showName = iywContact.getShowName();
					return showName;
				}
			}else{
				IYWContactProfileCallback profileCallback = WXAPI.getInstance().getContactProfileCallback();
				if (profileCallback != null) {
					IYWContact iywContact = profileCallback.onFetchContactInfo(userId);
					if (iywContact != null && !TextUtils.isEmpty(iywContact.getShowName())) {
						showName = iywContact.getShowName();
						return showName;
					}
				}
			}
			IYWContact contacti = WXAPI.getInstance().getWXIMContact(userId);
			if (contacti != null && !TextUtils.isEmpty(contacti.getShowName())) {
				showName = contacti.getShowName();
			} else {
				showName = userId;
			}
		}
		return showName;
	}
	
	/** 发送产品信息的监听 */
	public static ICBSendProductListener mICBSendProductListener = new ICBSendProductListener() {

		@Override
		public void onSendCustomProductList(List<GoodsBean> mGoodsBeans) {
			// Sends each goods bean as its own product card, in list order, into the stored
			// conversation; a null or empty list sends nothing.
			if (mGoodsBeans != null && mGoodsBeans.size() > 0) {
				for (GoodsBean goodsBean : mGoodsBeans) {
					sendMyProductMessage(goodsBean);
				}
			}
		}
	};
	
	/**
	 * 计数
	 */
	public static int count = 1;
	
	/** 快速发布回调接口 */
	public static ICBFastReseaseListener mIFastReseaseListener = new ICBFastReseaseListener() {
		
		// On completion a non-null goods bean is sent as a product card into the conversation
		// stored by the last reply-bar click; a null bean is ignored.
		@Override
		public void onCompleled(GoodsBean goodsBean) {
			// 默认发消息
			if (goodsBean != null) {
				sendMyProductMessage(goodsBean);
			}
		}
	};
}

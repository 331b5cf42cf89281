/*
 * Builds the account screen. It binds the layout, sends every tappable row to onViewClick, and
 * starts background requests for the salesman link, balance or turnover, card count, app update
 * and in-app notices. Each request runs on an RxJava io thread, delivers on the main thread and is
 * bound to the fragment's DESTROY event. Most results go into CBAPIHelper or
 * SharedPreferencesHelper storage, and later calls read them back. getSalesMan stores the
 * have-salesman flag that refreshMoney, onResume and the receive-money row test, and getAuthFlag
 * stores the verification flag that gates most rows. onResume re-checks that flag, shows pending
 * verification notices and picks which money request to run.
 */
package com.rennemex.dianshua.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.MoreActivity;
import com.rennemex.dianshua.activity.mine.OrderManagerActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AppVersion;
import com.rennemex.dianshua.api.entity.bean.AuthFlagBean;
import com.rennemex.dianshua.api.entity.bean.NewsBean;
import com.rennemex.dianshua.api.entity.bean.OrderCountBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.entity.bean.TurnoverBean;
import com.rennemex.dianshua.api.entity.bean.UserCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.cordova.CordovaViewActivity;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.rennemex.dianshua.update.UpdateAppUtils;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.rennemex.dianshua.zxing.activity.CaptureActivity;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshBase.Mode;
import com.alreza.lib.view.library.PullToRefreshBase.OnRefreshListener;
import com.alreza.lib.view.library.PullToRefreshScrollView;
import com.alreza.lib.widget.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * authenFlag is the shared gate for most features: onViewClick opens them only when it is "3" or
 * "D" (card payment also accepts "2"). Otherwise showDialogAuth offers the way in, and gotoAuth
 * picks the verification screen from the same value.
 */
public class FragmentMy extends BaseFragment {
	public static final String TAG = "FragmentMy";
	private CircleImageView myHeadImg;
	private ImageView saleArrow, buyerArrow;
	/**
	 * Request code matched in onRequestPermissionsResult; when the permission is granted, the
	 * scanner screen is opened.
	 */
	private static final int REQUEST_CODE = 101;
	private TextView mTotalPrice, mTodayPrice, mYesterdayPrice, mTotalPriceMoney;
	/**
	 * Captured once in bindView; the today and yesterday turnover rows build the dates they pass
	 * on from this instance, not from the current clock.
	 */
	private Calendar calendar;
	/**
	 * Latest non-null turnover response, written in requestTurnoverData before its sale-order
	 * count is read.
	 */
	private TurnoverBean mTurnoverBean;
	// 实名认证状态
	private String authenFlag;
	/**
	 * Holds the update dialog from showDialog4Suatus so its button listeners can dismiss it;
	 * showSNdialog and showDialogAuth keep their own local dialogs instead.
	 */
	private AlertDialog dialog;
	/**
	 * Set to true when the non-cancelable update dialog opens and back to false once its download
	 * button is tapped.
	 */
	boolean isBack = false;
	/**
	 * Last update record with success == 1 from checkUpdate, stored whether or not a dialog
	 * follows.
	 */
	private AppVersion appVersion;
	private PullToRefreshScrollView myScrollView;
	private LinearLayout zuori_jinri;
	private LinearLayout zuori_jinri_e;
	private TextView my_total_price_label_tv;
	private CircleImageView authenticationHeadImage;
	/**
	 * Both start as "0.0", because 0.00 + "" concatenates the double's string form;
	 * getRenneMexAcctEnquiry overwrites them and also writes them to preferences.
	 */
	private String cashAvailableAmt = 0.00 + "", availableAmt = 0.00 + "";
	private RelativeLayout saleOrderCountLayout, buyerOrderCountLayout;
	private TextView saleOrderCount, buyerOrderCount;
	private ImageView news;
	/**
	 * Notices from the last successful requestNews, replaced as a whole on each response; onResume
	 * scans it for the unread badge and the news icon hands it to the news screen as a
	 * Serializable.
	 */
	private ArrayList<NewsBean.NewsInfoBean> data = new ArrayList<>();

	@Override
	public void bindView(View view) {
		super.bindView(view);
		// The location prompt needs both conditions: the FIRST_LOC preference is true, and the
		// cached latitude is missing or equals the literal compared below.
		String latidude = ACache.get(getActivity()).getAsString("latitude");
		if (SharedPreferencesHelper.getInstance(getActivity()).getBoolean(AppConstants.FIRST_LOC, false)
				&& ("4.9E-324".equals(latidude) || latidude == null)) {
			// The flag is cleared before the dialog appears, so this branch does not run again
			// while the preference stays false.
			SharedPreferencesHelper.getInstance(getActivity()).putBoolean(AppConstants.FIRST_LOC, false);
			new AlertDialog.Builder(getActivity()).setMessage("请开启定位权限")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The button opens the general system settings screen rather than a
							// specific permission page.
							Intent i = new Intent(Settings.ACTION_SETTINGS);
							startActivity(i);
						}
					}).create().show();
		}
		zuori_jinri = (LinearLayout) view.findViewById(R.id.zuori_jinri);
		my_total_price_label_tv = (TextView) view.findViewById(R.id.my_total_price_label_tv);
		zuori_jinri_e = (LinearLayout) view.findViewById(R.id.zuori_jinri_e);
		authenticationHeadImage = (CircleImageView) view.findViewById(R.id.my_unshell_head_img);
		// The same avatar URL, derived from the customer's mobile number, is loaded into both head
		// image views.
		ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile), authenticationHeadImage);
		mTotalPrice = (TextView) view.findViewById(R.id.my_total_price_tv);
		mTotalPriceMoney = (TextView) view.findViewById(R.id.my_total_money_tv);
		mYesterdayPrice = (TextView) view.findViewById(R.id.my_yestday_price_tv);
		mYesterdayPrice.setOnClickListener(this);
		mTodayPrice = (TextView) view.findViewById(R.id.my_today_price_tv);
		mTodayPrice.setOnClickListener(this);
		myHeadImg = (CircleImageView) view.findViewById(R.id.my_head_img);
		myHeadImg.setOnClickListener(this);
		ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile), myHeadImg);
		saleOrderCount = (TextView) view.findViewById(R.id.sale_order_count);
		saleOrderCountLayout = (RelativeLayout) view.findViewById(R.id.sale_order_count_layout);
		saleArrow = (ImageView) view.findViewById(R.id.sale_order_right_iv);
		news = (ImageView) view.findViewById(R.id.iv_news);
		news.setOnClickListener(this);
		buyerOrderCount = (TextView) view.findViewById(R.id.buyer_management_count);
		buyerOrderCountLayout = (RelativeLayout) view.findViewById(R.id.buyer_order_count_layout);
		buyerArrow = (ImageView) view.findViewById(R.id.buyer_order_right_iv);
		view.findViewById(R.id.un_authentication_layout).setOnClickListener(this);// 未认证
		view.findViewById(R.id.cost_money_layout).setOnClickListener(this);
		view.findViewById(R.id.receiver_money_layout).setOnClickListener(this);
		view.findViewById(R.id.manage_money_layout).setOnClickListener(this);
		view.findViewById(R.id.loan_money_layout).setOnClickListener(this);
		view.findViewById(R.id.rate_credit).setOnClickListener(this);
		view.findViewById(R.id.credit_repayment).setOnClickListener(this);
		view.findViewById(R.id.fg_my_more_civ).setOnClickListener(this);
		view.findViewById(R.id.fg_my_logout).setOnClickListener(this);
		view.findViewById(R.id.my_total_price_layout).setOnClickListener(this);
		view.findViewById(R.id.sale_order).setOnClickListener(this);
		view.findViewById(R.id.document).setOnClickListener(this);
		view.findViewById(R.id.network_securities).setOnClickListener(this);
		view.findViewById(R.id.cloud_flash_payment).setOnClickListener(this);
		view.findViewById(R.id.add_card).setOnClickListener(this);
		view.findViewById(R.id.drawing_account).setOnClickListener(this);
		view.findViewById(R.id.fg_my_shop_manager_civ).setOnClickListener(this);
		view.findViewById(R.id.shopping_car).setOnClickListener(this);
		view.findViewById(R.id.buyer_management).setOnClickListener(this);

		// Starts from the stored flag; getAuthFlag later replaces it with the server value in its
		// stored form.
		authenFlag = CBAPIHelper.getAuthFlag(getActivity());

		calendar = Calendar.getInstance();

		// getSalesMan is asynchronous, so refreshMoney below still reads whichever have-salesman
		// value was stored before this response arrives.
		getSalesMan();
		myScrollView = (PullToRefreshScrollView) view.findViewById(R.id.my_scroll_view);
		myScrollView.setMode(Mode.PULL_FROM_START);
		myScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull only restarts the money request. onRefreshComplete runs right away, so
				// the spinner closes before the asynchronous data comes back.
				refreshMoney();
				myScrollView.onRefreshComplete();
			}
		});
		refreshMoney();

		checkCardInfo();

		// 检测版本更新
		checkUpdate();

		requestNews();

		// 缓存用户头像
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download runs on a plain thread because it is network work. The bitmap is
				// saved under the mobile number, and a failed save is only printed.
				Bitmap bitmap = ToolUtil.getbitmap(MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile));
				try {
					ToolUtil.saveFile(CBAPIHelper.getCustomersBean().mobile, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posts the notice request XML on the io thread, then on the main thread fills data and
	 * switches the news icon to its dotted drawable when an unread notice exists.
	 */
	private void requestNews() {
		Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(Subscriber<? super String> subscriber) {

				Map<String, String> params = new HashMap<String, String>();
				try {
					String xml = ApiLoginHelper.requestNews(getActivity());
					// The request XML travels as the "requestXml" form field. The balance enquiry,
					// card check and verification check post to the same endpoint the same way.
					params.put("requestXml", xml);
					String response = HttpUtil.postMethod("https://app.vendor.example/unifiedAction.do", params);
					subscriber.onNext(response);
					subscriber.onCompleted();
				} catch (Exception e) {
					// Failures here are only logged; nothing is sent to the subscriber's onError.
					LogUtils.e("站内信消息请求失败:" + e);
				}

			}
		}).compose(this.<String> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
					@Override
					public void onError(Throwable e) {
						LogUtils.e("站内信消息请求失败:" + e.toString());
					}

					@Override
					public void onNext(String s) {
						LogUtils.e("onNext....response:" + s);
						try {
                            // "0000" is the success code. A description containing the re-login
                            // phrase goes to the host activity's baseHandler as message 5.
                            if (APIXmlParse.getRespCode4Xml(s).equals("0000")) {
                                String data = APIXmlParse.getStr4Xml(s, "data");
                                NewsBean newsBean = JsonUtil.getInstance().get(data, NewsBean.class);
                                List<NewsBean.NewsInfoBean> NewsInfoBeanList = newsBean.getResultBean();
                                LogUtils.e("onNext....NewsInfoBean:" + NewsInfoBeanList.toString());
                                // The list is cleared first, so data mirrors only the latest
                                // response.
                                FragmentMy.this.data.clear();
                                FragmentMy.this.data.addAll(NewsInfoBeanList);
                                //先找出没有被读过消息
                                for (int i = 0; i < NewsInfoBeanList.size(); i++) {
                                    // Each notice stores its own code under mobile + noticeCode
                                    // unless the stored value is already "-1". Example: notices A
                                    // and B, with A stored as "-1" and B unseen. B gets "B" stored
                                    // and A is left alone.
                                    if (!"-1".equals(SharedPreferencesHelper.getInstance(getActivity()).getString(CBAPIHelper.getCustomersBean().mobile + NewsInfoBeanList.get(i).getNoticeCode()))) {
                                        SharedPreferencesHelper.getInstance(getActivity()).putString(CBAPIHelper.getCustomersBean().mobile + NewsInfoBeanList.get(i).getNoticeCode(), NewsInfoBeanList.get(i).getNoticeCode());
                                    }
                                }
                                // The icon gets its dot as soon as any notice's stored value
                                // equals its own code. In the example above B matches, so the
                                // dotted icon shows.
                                for (int i = 0; i < FragmentMy.this.data.size(); i++) {
                                    if (SharedPreferencesHelper.getInstance(getActivity()).getString(CBAPIHelper.getCustomersBean().mobile + FragmentMy.this.data.get(i).getNoticeCode()).equals(FragmentMy.this.data.get(i).getNoticeCode())) {
                                        news.setImageResource(R.drawable.zhanneixindian);
                                        break;
                                    }
                                }
                            } else if (APIXmlParse.getRespDesc4Xml(s).contains("重新登录")) {
                                ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                            } else {
                                // Any other non-"0000" response shows the server's description as
                                // a toast.
                                showToast(APIXmlParse.getRespDesc4Xml(s));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
					}

					@Override
					public void onCompleted() {
					}
				});

	}

	/**
	 * 检测版本更新
	 */
	public void checkUpdate() {
		PackageManager manager;
		PackageInfo info;
		// Reads the installed versionCode so the server's vNumber can be compared against it.
		manager = getActivity().getPackageManager();
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			info = null;
		}
		final int versioncode = info.versionCode;
		BackendApi.getIntance().getUpdate(versioncode).compose(this.<BaseBean<AppVersion>> bindUntilEvent(FragmentEvent.DESTROY))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean<AppVersion>>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(e.getMessage());
					}

					@Override
					public void onNext(BaseBean<AppVersion> appVersionBaseBean) {
						// The dialog needs success == 1, a non-null result and a strictly greater
						// vNumber. Example: installed 12 and server 13 shows it; 12 against 12
						// does nothing.
						if (appVersionBaseBean.success == 1) {
							appVersion = appVersionBaseBean.result;
							if (appVersion != null) {
								if (appVersion.vNumber > versioncode) {
									showDialog4Suatus(appVersion);
								}
							}
						}
					}
				});
	}

	/**
	 * vUpdateType picks the flow: 2 is an optional dialog with skip and update buttons, 3 is a
	 * forced dialog, and 0 downloads straight away with no dialog. Any other type does nothing.
	 */
	public void showDialog4Suatus(final AppVersion appVersion) {
		View view = null;
		if (appVersion.vUpdateType == 2) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_close_order, null);
			TextView dialogTextTv = (TextView) view.findViewById(R.id.close_order_text);
			dialogTextTv.setText("检测到新版本，是否现在更新？\n" + appVersion.vName + "\n" + appVersion.vRemark);
			TextView cancleTextTv = (TextView) view.findViewById(R.id.close_order_cancel_btn);
			cancleTextTv.setText(R.string.fragment_my_no_upload);
			cancleTextTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			TextView sureTextTv = (TextView) view.findViewById(R.id.close_order_comfirm_btn);
			sureTextTv.setText(R.string.fragment_my_upload);
			sureTextTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Dismisses first and then starts the download through UpdateAppUtils with the
					// version name and APK URL.
					UpdateAppUtils.downloadApk(getActivity(), appVersion.vName, appVersion.vTargetApkUrl);
				}
			});

			dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
			dialog.show();
		} else if (appVersion.vUpdateType == 3) {
			// Forced path: there is a single download button and isBack stays true until it is
			// tapped.
			view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog, null);
			isBack = true;
			TextView dialogTextTv = (TextView) view.findViewById(R.id.custom_dialog_text);
			dialogTextTv.setText("检测到新版本，是否现在更新？\n" + appVersion.vName + "\n" + appVersion.vRemark);
			TextView sureTextTv = (TextView) view.findViewById(R.id.custom_dialog_btn);
			sureTextTv.setText(R.string.fragment_my_load);
			sureTextTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					UpdateAppUtils.downloadApk(getActivity(), appVersion.vName, appVersion.vTargetApkUrl);
					isBack = false;
				}
			});

			dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
			// Non-cancelable, so back and outside taps cannot close it; only the download button
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		} else if (appVersion.vUpdateType == 0) {
			// Type 0 skips all UI and downloads immediately.
			UpdateAppUtils.downloadApk(getActivity(), appVersion.vName, appVersion.vTargetApkUrl);
		}

	}

	/**
	 * 获得推荐人
	 */

	private void getSalesMan() {
		// Looks up the customer's salesman by mobile number and stores the result for the money
		// and receive-money logic.
		BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile).compose(this.<BaseBean<SalesManBean>> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean<SalesManBean>>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e("获取推荐人失败：" + e.getMessage());
						showToast(R.string.fragment_my_get_man_flase);
					}

					@Override
					public void onNext(BaseBean<SalesManBean> bean) {
						// Stored as the string form of success, so a linked salesman reads back as
						// "1"; refreshMoney, onResume and the receive-money row compare against
						// "1".
						CBAPIHelper.setHaveSalesMan(getActivity(), "" + bean.success);
						if (bean.success == 1) {
							LogUtils.e("FragmentMy==推荐人SalesMan:" + bean.result.getSalesMan() + "    " + bean.success);
							CBAPIHelper.setSalesMan(getActivity(), bean.result.getSalesMan());
							CBAPIHelper.setSalesManPhone(getActivity(), bean.result.getSalesManPhone());
						} else {
							// Without a salesman, the serial-number prompt shows only if
							// getFirstSN is false and authenFlag is "3", "2" or "D".
							if (!CBAPIHelper.getFirstSN(getContext())
									&& ("3".equals(authenFlag) || "2".equals(authenFlag) || "D".equals(authenFlag))) {
								showSNdialog();
							}
						}

					}

				});

	}

	/**
	 * Serial-number prompt with three choices: cancel, enter a serial number manually, or the "no"
	 * row.
	 */
	private void showSNdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.sn_dialog, null);
		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		LinearLayout ll_no = (LinearLayout) view.findViewById(R.id.ll_no);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the manual serial-number entry screen and then closes the prompt.
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
				dialog.cancel();
			}
		});
		ll_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this choice calls setFirstSN; cancel and OK leave that flag as it is.
				CBAPIHelper.setFirstSN(getContext());
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * 权限申请请求
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE:
			// An empty result array is treated the same as a denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// Permission Denied
				showToast(R.string.fragment_my_refuse);
			} else {
				startActivityForResult(new Intent(getActivity(), CaptureActivity.class), FLAG_REQUEST_CAPTURE);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Request code passed with the scanner launch from onRequestPermissionsResult.
	 */
	private final int FLAG_REQUEST_CAPTURE = 1;

	/**
	 * 获取金额
	 */
	private void refreshMoney() {
		// A merchant ("M") with a linked salesman gets the turnover request with full money
		// display. Everyone else gets the account balance enquiry.
		if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
			requestTurnoverData(true);
		} else {
			getRenneMexAcctEnquiry();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the verification flag from the server so authenFlag reflects changes made since
		// the view was bound.
		if (!authenFlag.equals("3") || !authenFlag.equals("D")) {
			// 获取实名认证状态
			getAuthFlag();
		}

		// The pending real-name status is looked up by the last-used mobile number stored in
		// preferences.
		final String mobile = SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_LASTMOBILE);
		final String realNameAuthFlag = CBAPIHelper.getRealNameAuthFlag(getActivity(), mobile);

		// Status "4" shows a non-cancelable notice. Its button dismisses the dialog and calls
		// setDefaultRealNameAuthFlag for that mobile.
		if (realNameAuthFlag.equals("4")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setMessage("尊敬的用户您好，你实名认证未通过，请重新提交资料审核。实名认证通过后您点刷帐户里的资金便可进行清结算。若您有推荐人，请联系您的推荐人在递推宝App为您重新提交审核资料，推荐人联系方式可到个人中心中查询。若您无推荐人，请到实名认证页面重新提交审核资料，谢谢！");
			builder.setPositiveButton(R.string.mine_auth_error_alert_btn, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					CBAPIHelper.setDefaultRealNameAuthFlag(getActivity(), mobile);
				}
			});

			builder.show();
		} else if (realNameAuthFlag.equals("D")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			String text = "您的资料已通过递推宝App发送，我们将为您审核资料。您目前的实名认证状态为<font color='#E94834'>认证中</font>，恭喜您已经可以进行刷卡交易了， "
					+ "具体交易限额如下：验证通过的信用卡单笔单卡<font color='#E94834'>5万元</font>，单卡单日<font color='#E94834'>10万元</font>，单卡单日立即到帐额度<font color='#E94834'>10万元</font>；IC卡单笔单卡<font color='#E94834'>10万元</font>，单卡单日<font color='#E94834'>20万元</font>，单卡单日立即到帐额度<font color='#E94834'>20万元</font>；非验证磁条卡单笔限额为<font color='#E94834'>3000元</font>，单日限额为<font color='#E94834'>6000元</font>，单日立即到帐额度<font color='#E94834'>3000元</font>。注意：若提交的资料我司审核未通过，请尽快联系您的推荐人，再次提交资料进行审核，否则会影响您的资金结算。";
			// Html.fromHtml turns the font tags in the text into coloured spans inside the dialog
			// message.
			builder.setMessage(Html.fromHtml(text));
			builder.setPositiveButton(R.string.mine_auth_error_alert_btn, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					CBAPIHelper.setDefaultRealNameAuthFlag(getActivity(), mobile);
				}
			});

			builder.show();
		}

		LogUtils.e("CBAPIHelper = %s", CBAPIHelper.getMoneyStatus(getContext()).equals("1"));
		// Merchant layout: shows the yesterday and today rows. A money status of "1" triggers a
		// full refresh; otherwise isSell == 1 refreshes only the sale-order badge.
		if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
			my_total_price_label_tv.setText(R.string.fragment_my_total_price);
			zuori_jinri.setVisibility(View.VISIBLE);
			zuori_jinri_e.setVisibility(View.VISIBLE);
			if (CBAPIHelper.getMoneyStatus(getContext()).equals("1")) {
				requestTurnoverData(true);
			} else if (CBAPIHelper.getCustomersBean().isSell == 1) {
				requestTurnoverData(false);
			}
		} else {
			// Non-merchant layout hides both rows. The balance enquiry runs when the money status
			// is "1", and the badge refresh runs for isSell == 1 independently of that.
			my_total_price_label_tv.setText(R.string.fragment_my_total);
			zuori_jinri.setVisibility(View.GONE);
			zuori_jinri_e.setVisibility(View.GONE);
			if (CBAPIHelper.getMoneyStatus(getContext()).equals("1")) {
				getRenneMexAcctEnquiry();
			}
			if (CBAPIHelper.getCustomersBean().isSell == 1) {
				requestTurnoverData(false);
			}
		}

		requestNotPayOrderCount();
		ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile), myHeadImg);

		// The icon is reset first and only gets its dot if a notice in data still stores its own
		// code; before any news response data is empty, so the plain icon stays.
		news.setImageResource(R.drawable.zhanneixin);
		for (int i = 0; i < data.size(); i++) {
			if (SharedPreferencesHelper.getInstance(getActivity()).getString(CBAPIHelper.getCustomersBean().mobile + data.get(i).getNoticeCode()).equals(data.get(i).getNoticeCode())) {
				news.setImageResource(R.drawable.zhanneixindian);
				break;
			}
		}
	}

	/**
	 * 获取结余营业额
	 */
	private void getRenneMexAcctEnquiry() {
		// Fetches the account balance on the io thread and emits the raw XML only for code "0000".
		// Other codes either go to the activity's handler as a re-login message or become onError.
		Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(Subscriber<? super String> subscriber) {
				Map<String, String> params = new HashMap<String, String>();
				try {
					String xml = ApiLoginHelper.getRenneMexAcctEnquiry(getActivity());
					params.put("requestXml", xml);
					String response = HttpUtil.postMethod("https://app.vendor.example/unifiedAction.do", params);
					LogUtils.e("请求服务器数据..................requestXML:" + response);
					String respCode = APIXmlParse.getRespCode4Xml(response);
					LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(response) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(response, "data"));
					if ("0000".equals(respCode)) {
						subscriber.onNext(response);
						subscriber.onCompleted();
					} else {
						// The re-login case sends message 5 to the activity's baseHandler and
						// emits nothing to the subscriber.
						if (APIXmlParse.getRespDesc4Xml(response).contains("重新登录")) {
							((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
						} else {
							subscriber.onError(new Throwable(APIXmlParse.getRespDesc4Xml(response)));
						}
					}

				} catch (Exception e) {
					subscriber.onError(e);
				}

			}
		}).compose(this.<String> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onError(Throwable e) {
				LogUtils.e("FragmentMy onError:" + e.toString());
				showToast("获取结余营业额失败");
			}

			@Override
			public void onNext(String response) {
				try {
					// Both amounts are cached in preferences; only availableAmt is displayed.
					cashAvailableAmt = APIXmlParse.getStr4Xml(response, "cashAvailableAmt");
					availableAmt = APIXmlParse.getStr4Xml(response, "availableAmt");
					SharedPreferencesHelper.getInstance(getActivity()).putString("cashAvailableAmt", cashAvailableAmt);
					SharedPreferencesHelper.getInstance(getActivity()).putString("availableAmt", availableAmt);

					mTotalPriceMoney.setText("￥");
					// The "￥" that decodeFormat produces is stripped because mTotalPriceMoney
					// already shows the sign.
					mTotalPrice.setText(MoneyEncoder.decodeFormat(availableAmt).replace("￥", ""));

					// Resetting the money status to "0" stops onResume from repeating this enquiry
					// until the status changes again.
					CBAPIHelper.setMoneyStatus(getActivity(), "0");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCompleted() {
			}
		});

	}

	@Override
	public void onViewClick(View v) {
		// Routes each bound view id; most feature rows check authenFlag first and offer
		// verification when the check fails.
		switch (v.getId()) {
		case R.id.my_head_img: // 个人资料
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_PERSON_CENCER));
			break;
		// 授信
		case R.id.rate_credit:
			if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_CARD));
			} else {
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		// 额度还款
		case R.id.credit_repayment:
			if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_REPAYMENT_LIST));
			} else {
				// Unlike the other gated rows, this one also calls setRepayment(true) before
				// showing the verification prompt.
				CBAPIHelper.setRepayment(getActivity(), true);
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		case R.id.sale_order:
			if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
				Intent intent = new Intent(getAndActivity(), OrderManagerActivity.class);
				intent.putExtra("fromPage", 1);
				startActivity(intent);
			} else {
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		case R.id.buyer_management:
			// Buyer orders open with no verification check, using fromPage 2; the sale-order row
			// uses fromPage 1.
			Intent intent = new Intent(getAndActivity(), OrderManagerActivity.class);
			intent.putExtra("fromPage", 2);
			startActivity(intent);
			break;
		case R.id.fg_my_shop_manager_civ:
			if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_MANAGER));
			} else {
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		case R.id.fg_my_more_civ:
			startActivity(new Intent(getActivity(), MoreActivity.class));
			break;
		case R.id.un_authentication_layout:// 未认证
			gotoAuth();
			break;
		case R.id.fg_my_logout: // 退出登录
			// Logout clears the session, starts the login screen and then calls PayUtil.exitApp2,
			// in that order.
			CBAPIHelper.logout(getActivity());
			startActivity(new Intent(getActivity(), LoginActivity.class));
			PayUtil.exitApp2(getContext());
			break;
		case R.id.my_total_price_layout: // 当月总营业额
			if (authenFlag.equals("3") || authenFlag.equals("D")) {
				Bundle bundle = new Bundle();
				bundle.putInt("year", 2016);
				bundle.putInt("month", 3);
				bundle.putInt("day", 25);
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_TOTAL_TURNOVER, bundle));
			} else {
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		case R.id.my_yestday_price_tv: // 昨日营业额
			Bundle yestdayBundle = new Bundle();
			// The shared calendar is cloned so it is not shifted. Example: a calendar on March 1
			// gives February 28 or 29, and the month is put as 2 because Calendar months count
			// from 0.
			Calendar yesterday = (Calendar) calendar.clone();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			yestdayBundle.putInt("year", yesterday.get(Calendar.YEAR));
			yestdayBundle.putInt("month", yesterday.get(Calendar.MONTH) + 1);
			yestdayBundle.putInt("day", yesterday.get(Calendar.DAY_OF_MONTH));
			yestdayBundle.putInt("flag", 1);
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_TURNOVER, yestdayBundle));
			break;
		case R.id.my_today_price_tv: // 今日营业额

			Bundle todayBundle = new Bundle();
			// Today's date comes from the calendar captured in bindView, again with the zero-based
			// month raised by one.
			todayBundle.putInt("year", calendar.get(Calendar.YEAR));
			todayBundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
			todayBundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
			todayBundle.putInt("flag", 2);
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_TURNOVER, todayBundle));
			break;
		case R.id.cost_money_layout:// 刷卡交易
			// Card payment also accepts "2", which is not in the other gates.
			if ("3".equals(authenFlag) || "2".equals(authenFlag) || "D".equals(authenFlag)) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_COST_MONEY));
			} else {
				showDialogAuth("仅支持实名认证中、实名认证通过的用户进行刷卡交易，是否现在先去认证？");
			}
			break;
		case R.id.receiver_money_layout:// 收款功能
			// Receiving money needs both a linked salesman and merchant attribute "M"; otherwise
			// the explanation dialog is shown.
			if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_RECEIVER_MONEY));
			} else {
				showDialogReceiver("收款功能需要联系业务员并提供营业执照及门店照片才能申请，审批通过后才能使用，如需刷卡请点付款");
			}
			break;
		case R.id.manage_money_layout:// 钱包管理
			// The wallet page is given the customer's username as a query parameter, while the
			// add-card page below is given the mobile number.
			startActivity(new Intent(getActivity(), BackWebViewActivity.class).putExtra("url", "http://wallet.partner.example/index.html?" + "jf_phone=" + CBAPIHelper.getCustomersBean().username));
			break;
		case R.id.iv_news:
			Bundle bundle = new Bundle();
			// The whole notice list goes to the news screen under the key "NewBean".
			bundle.putSerializable("NewBean", data);
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_NEWS, bundle));
			break;
		case R.id.loan_money_layout:// 贷款理财
			// Loads a page bundled in the app's assets into the Cordova view.
			startActivity(new Intent(getActivity(), CordovaViewActivity.class).putExtra("url", "file:///android_asset/www/rwd_web/www/entry.html#/mainList?page=0"));
			break;
		case R.id.drawing_account:// 提现
			if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
				startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING_ACCOUNT));
			} else {
				showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
			}
			break;
		case R.id.add_card:// 添加信用卡
			startActivity(new Intent(getActivity(), BackWebViewActivity.class).putExtra("url", "http://wallet.partner.example:8094/products?" + "jf_phone=" + CBAPIHelper.getCustomersBean().mobile));
			break;
		case R.id.cloud_flash_payment:// 云闪付
			startActivity(new Intent(getActivity(), BackWebViewActivity.class).putExtra("url", "https://wallet.95516.com/s/wl/web/activity/qrcyhtz/html/snsIndex.html?code=qrc011&r=011"));
			break;
		case R.id.document:// 操作文档
			startActivity(new Intent(getActivity(), BackWebViewActivity.class).putExtra("url", "http://www.vendor.example/uploadFiles/video/dianshua.mp4"));
			break;

		case R.id.network_securities:// 网络安全
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_WANGXIN_SECURITIES));
			break;
		case R.id.shopping_car:// 购物车
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPPING_CAR));
			break;
		default:
			break;
		}
	}

	/**
	 * 收款功能提示对话框
	 *
	 * @param message
	 */
	private void showDialogReceiver(String message) {
		// Plain dialog with a single dismiss button, used when receiving money is not available.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Custom-layout verification prompt: cancel only closes it, while OK calls gotoAuth and then
	 * closes it.
	 */
	private void showDialogAuth(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();

		TextView tv_cancel = (TextView) view.findViewById(R.id.text_cancel);
		TextView tv_ok = (TextView) view.findViewById(R.id.text_ok);
		TextView text_content = (TextView) view.findViewById(R.id.text_content);

		text_content.setText(s);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoAuth();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void gotoAuth() {
		// Flags "", "0", "7" or "1" lead to the ID upload screen; any other value opens the
		// real-name status screen. Example: "2" opens the status screen.
		if ("".equals(authenFlag) || "0".equals(authenFlag) || "7".equals(authenFlag) || "1".equals(authenFlag)) {
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
		} else {
			startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME));
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fg_my;
	}

	@Override
	public String getPageName() {
		return TAG;
	}

	@Override
	public boolean canCacheFgRootView() {
		// Returning true lets BaseFragment keep this root view cached.
		return true;
	}

	/**
	 * Fetches the count of unpaid purchase orders and toggles the buyer badge; a null response
	 * changes nothing.
	 */
	private void requestNotPayOrderCount() {
		BBCApi.getIntance().getNotPayOrderCount().compose(this.<OrderCountBean> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<OrderCountBean>() {
					@Override
					public void onCompleted() {
						LogUtils.e("onCompleted");
					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(e.toString());
						showToast("未支付采购订单数量获取失败");
					}

					@Override
					public void onNext(OrderCountBean baseBean) {
						if (baseBean == null) {
							return;
						}
						// A positive count shows the number and hides the arrow, so a count of 3
						// shows "3". Zero hides the badge and shows the arrow again.
						if (baseBean.costOrderCount > 0) {
							buyerOrderCountLayout.setVisibility(View.VISIBLE);
							buyerOrderCount.setText(baseBean.costOrderCount + "");
							buyerArrow.setVisibility(View.GONE);
						} else {
							buyerOrderCountLayout.setVisibility(View.GONE);
							buyerArrow.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	/**
	 * statusFlag decides whether the total, yesterday and today amounts are rewritten. The
	 * sale-order badge is updated on every non-null response.
	 */
	private void requestTurnoverData(final boolean statusFlag) {
		BBCApi.getIntance().getTurnoverData().compose(this.<TurnoverBean> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<TurnoverBean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(e.toString());
						showToast("营业额数据获取失败");
					}

					@Override
					public void onNext(TurnoverBean baseBean) {
						if (baseBean == null) {
							return;
						}

						mTurnoverBean = baseBean;

						if (statusFlag) {
							mTotalPriceMoney.setText("￥");
							// The total uses getRMBStyle2 while the yesterday and today amounts
							// use getRMBStyle, and the sign sits in its own view.
							mTotalPrice.setText(MoneyEncoder.getRMBStyle2(baseBean.sumTurnOver));
							mYesterdayPrice.setText(MoneyEncoder.getRMBStyle(baseBean.yesterdayTurnOver));
							mTodayPrice.setText(MoneyEncoder.getRMBStyle(baseBean.todayTurnOver));
						}
						if (mTurnoverBean.saleOrderCount > 0) {
							saleOrderCountLayout.setVisibility(View.VISIBLE);
							saleOrderCount.setText(mTurnoverBean.saleOrderCount + "");
							saleArrow.setVisibility(View.GONE);
						} else {
							saleOrderCountLayout.setVisibility(View.GONE);
							saleArrow.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 检测用户持卡信息
	 */
	public void checkCardInfo() {
		// Counts the user's stored cards and saves that count through setUserCard. A non-"0000"
		// result code emits nothing, and exceptions become onError with a toast.
		Observable.create(new Observable.OnSubscribe<UserCardInfo>() {

			@Override
			public void call(Subscriber<? super UserCardInfo> subscriber) {
				Map<String, String> params = new HashMap<String, String>();
				try {
					String xml = ApiLoginHelper.checkCardInfo(getActivity(), "01", "00", "20");
					params.put("requestXml", xml);
					String response = HttpUtil.postMethod("https://app.vendor.example/unifiedAction.do", params);
					UserCardInfo userCardInfo = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(response, "data"), UserCardInfo.class);
					if (userCardInfo.getResult().getResultCode().equals("0000")) {
						// The count is saved on the io thread before emitting, and again in onNext
						// on the main thread.
						CBAPIHelper.setUserCard(getActivity(), userCardInfo.getResultBean().size());
						subscriber.onNext(userCardInfo);
						subscriber.onCompleted();
					}
				} catch (Exception e) {
					subscriber.onError(e);
				}

			}
		}).compose(this.<UserCardInfo> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserCardInfo>() {
			@Override
			public void onError(Throwable e) {
				LogUtils.e("onError:" + e.toString());
				showToast(R.string.fragment_my_get_cardinfo);
			}

			@Override
			public void onNext(UserCardInfo userCardInfo) {
				LogUtils.e("......ff.......:" + userCardInfo.getResultBean().size());
				CBAPIHelper.setUserCard(getActivity(), userCardInfo.getResultBean().size());
			}

			@Override
			public void onCompleted() {
			}
		});

	}

	/**
	 * 获取实名认证状态
	 */
	public void getAuthFlag() {
		// Fetches the verification flag and, on "0000", writes it to storage and reloads
		// authenFlag from there.
		Observable.create(new Observable.OnSubscribe<AuthFlagBean>() {

			@Override
			public void call(Subscriber<? super AuthFlagBean> subscriber) {
				Map<String, String> params = new HashMap<String, String>();
				try {
					String xml = ApiLoginHelper.getAuthFlag(getActivity());
					params.put("requestXml", xml);
					String response = HttpUtil.postMethod("https://app.vendor.example/unifiedAction.do", params);
					String data = APIXmlParse.getStr4Xml(response, "data");
					AuthFlagBean authFlagBean = JsonUtil.getInstance().get(data, AuthFlagBean.class);
					if (authFlagBean.getResult().getResultCode().equals("0000")) {
						subscriber.onNext(authFlagBean);
						subscriber.onCompleted();
					}
				} catch (Exception e) {
					subscriber.onError(e);
				}

			}
		}).compose(this.<AuthFlagBean> bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AuthFlagBean>() {
			@Override
			public void onError(Throwable e) {
				LogUtils.e("onError:" + e.toString());
			}

			@Override
			public void onNext(AuthFlagBean authFlagBean) {
				if (authFlagBean.getResult().getResultCode().equals("0000")) {
					LogUtils.e("实名认证状态authflag：。。。。。。。。。。。。。。。。。" + authFlagBean.getResultBean().getAuthenFlag());
					authenFlag = authFlagBean.getResultBean().getAuthenFlag();
					// The server flag "B" is stored as "3", so for gating it counts the same as
					// "3".
					if ("B".equals(authenFlag)) {
						CBAPIHelper.setAuthFlag(getActivity(), "3");
					} else {
						CBAPIHelper.setAuthFlag(getActivity(), authenFlag);
					}
					// Reading back from storage makes authenFlag hold the stored form, so "B"
					// becomes "3" here and opens the gated rows.
					authenFlag = CBAPIHelper.getAuthFlag(getActivity());
				}
			}

			@Override
			public void onCompleted() {
			}
		});

	}
}

/*
 * Lists the user's saved credit cards for repayment and sends taps on them to the right screen.
 * bindView builds the list adapter and then fetches the cards from the server. A tap copies the
 * card's fields into this fragment's fields. Cards whose source is "auth" are first checked with a
 * query, and the repayment screen opens only if the reply marks the card as a credit card; any
 * other card opens that screen directly. A long press either offers removal through an unbind
 * request or sends the user to the certification list, and a child screen that returns result 129
 * causes a list reload.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.CreditCardListAdapter;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.entity.bean.CreditCardList3Model;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryInfo;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryModel;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;
import com.dramevex.pipe.utils.SaveFileUtil;
import com.alreza.lib.utils.LogUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 信用卡还款
 * 
 * 
 */
public class FragmentCreditCardRepaymentList extends BaseFragment {

	private LinearLayout addBtn;
	private ListView cardList;
	private TextView emptyView;// 当无数据的时候显示的试图

	/**
	 * Filled by requestList and read by both click listeners through getItem(position), so it must
	 * exist before any row can be tapped.
	 */
	private CreditCardListAdapter creditCardListAdapter;

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list for either one.
	 */
	public static final int REQUEST_CODE_ADD_CARD = 1211;// 添加卡
	public static final int REQUEST_CODE_DELETE_CARD = 1212;// 删除卡

	/**
	 * Set by the last row tap and read again in queryCreditCardInfo2's callback, so the repayment
	 * bundle carries whichever row was tapped last.
	 */
	private String userName = "";// 用户姓名
	private String cardNo = "";// 信用卡卡号
	private String bankId = "";// 银行id
	private String verificationCode = "";// 银行验证码
	private String cardSource = "pay";// 认证来源(pay-鉴权，auth-认证)

	/**
	 * Set at the end of requestBankCardUnBind and cleared after removeOne in its success callback.
	 */
	private String unBindCardIdx = "";// 解绑的cardidx, 成功后删除用

	@Override
	public String getPageName() {

		return FragmentCreditCardRepaymentList.class.getSimpleName();
	}

	@Override
	public int getContentLayoutId() {

		return R.layout.fg_credit_card_repayment_list;
	}

	@Override
	public boolean isDisplayDefaultActionTV() {
		return true;
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		// Order matters: initView finds cardList and emptyView, initData needs both, and the
		// adapter must exist before requestList's callback calls addAll.
		initView(view);
		initData();
		requestList();
	}

	private void initView(View view) {
		setActionTVTitle(R.string.title_credit_repayment);
		setActionRightTVIcon(R.drawable.user_instroduction_info);
		showActionTVRight();
		addBtn = (LinearLayout) view.findViewById(R.id.btn_add);
		// The fragment itself is the listener, so clicks on this button arrive in onViewClick.
		addBtn.setOnClickListener(this);
		cardList = (ListView) view.findViewById(R.id.cardList);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyView.setText(getResources().getString(R.string.button_credit_card_empty));

		cardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A source of "auth" opens the certification-list prompt with the card number; any
				// other source, including null, opens the unbind prompt with the row's cardIdx.
				String cardNo = creditCardListAdapter.getItem(position).getAccountNo();// 信用卡卡号
				String cardSource = creditCardListAdapter.getItem(position).getCardSource();// 来源
				String cardIdx = creditCardListAdapter.getItem(position).getCardIdx();
				// 当卡的来源是认证时，长按进入认证列表
				if (TextUtils.equals(cardSource, "auth")) {
					showGotoCertListDialog(cardNo);
				} else {// 当卡的来源是鉴权时，长按删除卡
					showRemoveDataDialog(cardIdx);
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in fields rather than locals because the auth path reads them again after
				// the asynchronous query returns.
				userName = creditCardListAdapter.getItem(position).getName();// 用户姓名
				cardNo = creditCardListAdapter.getItem(position).getAccountNo();// 信用卡卡号
				bankId = creditCardListAdapter.getItem(position).getBankId();// 银行id
				verificationCode = creditCardListAdapter.getItem(position).getVerificationCode();// 银行验证码
				cardSource = creditCardListAdapter.getItem(position).getCardSource();// 来源
				// 当卡的来源是认证时，调用QueryCreditCardInfo2接口，返回的isCredit为1时，进入还款界面
				if (TextUtils.equals(cardSource, "auth")) {
					queryCreditCardInfo2(userName, cardNo);
				} else {// 当卡的来源是鉴权时，直接进入还款界面
					// queryCreditCardInfo2 writes the same five keys, so both paths give the
					// repayment screen identical extras.
					Bundle bundle = new Bundle();
					bundle.putString("UserName", userName);
					bundle.putString("CardNo", cardNo);
					bundle.putString("BankId", bankId);
					bundle.putString("VerificationCode", verificationCode);
					bundle.putString("CardSource", cardSource);
					startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_REPAYMENT,
							bundle));
				}
			}
		});
	}

	private void initData() {
		creditCardListAdapter = new CreditCardListAdapter(getActivity());
		// With an empty view set, the ListView shows emptyView by itself whenever the adapter has
		// no rows.
		cardList.setEmptyView(emptyView);
		cardList.setAdapter(creditCardListAdapter);
	}

	@Override
	public void onClickActionRight() {
		super.onClickActionRight();
		/** 跳转到指定说明文档界面 **/
		Intent intent = new Intent(getActivity(), UserInstructionActivity.class);
		intent.putExtra("INTRO_CODE", AppConstants.INTRO_CODE_CREDITCARD_REPAYMENT);
		intent.putExtra("type", true);
		startActivity(intent);
	}

	@Override
	public void onViewClick(View view) {
		switch (view.getId()) {
		// 添加信用卡
		case R.id.btn_add:
			// Started for a result so that a return with code 129 reloads the list.
			startActivityForResult(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_REPAYMENT_ADD),
					REQUEST_CODE_ADD_CARD);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 129 triggers a reload; any other result, including a cancel, leaves the
		// list unchanged.
		if (resultCode == 129) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_CARD:
			case REQUEST_CODE_DELETE_CARD:
				requestList();
				break;
			}
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param accountNo
	 */
	private void showRemoveDataDialog(final String accountNo) {
		// Receives the row's cardIdx from the long-press listener; only the positive button passes
		// it to requestBankCardUnBind, and cancel does nothing.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info).setMessage(R.string.hint_delete)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						requestBankCardUnBind(accountNo);

					}
				}).show();
	}

	/**
	 * 去认证列表提示框
	 * 
	 * @param accountNo
	 */
	private void showGotoCertListDialog(final String accountNo) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info)
				.setMessage(R.string.hint_delete_certification).setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_travel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the credit-card screen tagged "deleteCard" under
						// REQUEST_CODE_DELETE_CARD, so a 129 result from it reloads this list.
						Bundle bundle = new Bundle();
						bundle.putString("ActionTag", "deleteCard");
						startActivityForResult(
								CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_CARD).putExtras(bundle),
								REQUEST_CODE_DELETE_CARD);
					}
				}).show();
	}

	/**
	 * 当信用卡不符合要求时显示的提示框
	 */
	private void showCardNoAccept() {
		// Not cancelable, so the user has to press OK, whose listener only lets the dialog close.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info).setCancelable(false)
				.setMessage(R.string.hint_card_no_accept)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 请求信用卡列表
	 */
	private void requestList() {
		SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
		XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("GetBankCardList3.Req");
		// The phone number stored by SaveFileUtil identifies the user for this request.
		params.put("mobileNo", saveFileUtil.getPhone());
		params.put("bindType", "04");
		params.put("cardIdx", "00");
		params.put("cardNum", "20");// 每次刷新的数量
		// The post is asynchronous, and the list is filled only inside success.
		xmlRequest.post(params, new PipeResponse() {

			@Override
			public void error(int statusCode, Object result) {
				// Errors are only logged; the list keeps whatever it already showed.
				LogUtils.e(result.toString());
			}

			@Override
			public void success(int statusCode, Object result) {
				LogUtils.e(result.toString());
				try {
					String resultStr = (String) result;
					// A response code of "0000" takes the success branch, where the "data" element
					// holds JSON that JsonUtil maps to CreditCardList3Model.
					if (APIXmlParse.getRespCode4Xml(resultStr).equals("0000")) {
						// 解析数据,更新界面
						CreditCardList3Model model = JsonUtil.getInstance().get(
								APIXmlParse.getStr4Xml(resultStr, "data"),
								CreditCardList3Model.class);
						// A null model or a null result list leaves the adapter unchanged.
						if (model != null && model.getResultBean() != null) {
							creditCardListAdapter.addAll(model.getResultBean());
						}
					} else {
						// A failure description that contains the re-login text sends message 5 to
						// the host's baseHandler, which requires the host to be a BaseActivity;
						// any other failure shows the description as a toast.
						if (APIXmlParse.getRespDesc4Xml(resultStr).contains("重新登录")) {
							((BaseActivity) getActivity()).baseHandler
									.sendEmptyMessage(5);
						} else {
							showToast(APIXmlParse.getRespDesc4Xml(resultStr));
						}
					}
				} catch (XmlPullParserException e) {
					// Parse and read failures are printed and otherwise ignored.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 请求解绑
	 * 
	 * @param cardIdx
	 */
	private void requestBankCardUnBind(String cardIdx) {
		SaveFileUtil util = new SaveFileUtil(getActivity());
		XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("BankCardUnBind.Req");
		params.put("mobileNo", util.getPhone());
		// The server is told which card to unbind by cardIdx and which user it belongs to by the
		// phone number.
		params.put("cardIdx", cardIdx);
		xmlRequest.post(params, new PipeResponse() {

			@Override
			public void error(int statusCode, Object result) {
				LogUtils.e(result.toString());
			}

			@Override
			public void success(int statusCode, Object result) {
				LogUtils.e(result.toString());
				try {
					String resultStr = (String) result;
					if (APIXmlParse.getRespCode4Xml(resultStr).equals("0000")) {
						// 刷新列表
						requestList();
						// 删除成功
						if (!TextUtils.isEmpty(unBindCardIdx)) {
							creditCardListAdapter.removeOne(unBindCardIdx);
							// Clearing the field stops a later success from removing the same row
							// again.
							unBindCardIdx = "";
						}
					} else {
						if (APIXmlParse.getRespDesc4Xml(resultStr).contains("重新登录")) {
							((BaseActivity) getActivity()).baseHandler
									.sendEmptyMessage(5);
						} else {
							showToast(APIXmlParse.getRespDesc4Xml(resultStr));
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// Assigned after post returns; the success callback reads it to know which row to remove.
		unBindCardIdx = cardIdx;// 赋值给属性变量，用于成功后进行删除操作
	}

	/**
	 * 信用卡信息查询, 查询信用卡信息，返回是否为信用卡等相关信息，供客户端判定针对该信用卡是否可做下一步操作
	 * 
	 * @param realName
	 *            用户姓名
	 * @param accountNo
	 *            卡号
	 */
	private void queryCreditCardInfo2(String realName, String accountNo) {
		SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
		XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("QueryCreditCardInfo2.Req");
		params.put("mobileNo", saveFileUtil.getPhone());
		params.put("realName", realName);
		params.put("accountNo", accountNo);

		// Sends the tapped card's holder name and number; the reply decides whether repayment may
		// go ahead.
		xmlRequest.post(params, new PipeResponse() {

			@Override
			public void error(int statusCode, Object result) {
				LogUtils.e(result.toString());
			}

			@Override
			public void success(int statusCode, Object result) {
				LogUtils.e(result.toString());
				try {
					String resultStr = (String) result;
					if (APIXmlParse.getRespCode4Xml(resultStr).equals("0000")) {
						// 解析数据,更新界面
						CreditCardQueryModel model = JsonUtil.getInstance().get(
								APIXmlParse.getStr4Xml(resultStr, "data"),
								CreditCardQueryModel.class);
						// Any missing layer (null model, null or empty list, or null first entry)
						// ends the tap silently, with no screen and no message.
						if (model == null || model.getResultBean() == null || model.getResultBean().isEmpty()
								|| model.getResultBean().get(0) == null) {
							return;
						}
						CreditCardQueryInfo info = model.getResultBean().get(0);
						// Only the first entry is checked, and only an isCredit of "1" opens
						// repayment, using the fields stored by the last tap.
						if (TextUtils.equals(info.getIsCredit(), "1")) {// 只有当信用卡为1时才可做下一步操作
							Bundle bundle = new Bundle();
							bundle.putString("UserName", userName);
							bundle.putString("CardNo", cardNo);
							bundle.putString("BankId", bankId);
							bundle.putString("VerificationCode", verificationCode);
							bundle.putString("CardSource", cardSource);
							startActivity(
									CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_CREDIT_REPAYMENT,
									bundle));
						} else {
							showCardNoAccept();// 显示该信用卡不符合要求的提示信息
						}
					} else {
						// Failures are handled the same way as in requestList: the re-login text
						// goes to the handler, and anything else becomes a toast.
						if (APIXmlParse.getRespDesc4Xml(resultStr).contains("重新登录")) {
							((BaseActivity) getActivity()).baseHandler
									.sendEmptyMessage(5);
						} else {
							showToast(APIXmlParse.getRespDesc4Xml(resultStr));
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}
}

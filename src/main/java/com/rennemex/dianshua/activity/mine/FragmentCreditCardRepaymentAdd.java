/*
 * Collects a credit card number, holder name and repayment day, checks the input locally, then
 * posts a card query to the server and acts on its reply code. The card number can be typed or
 * filled in by the bank card scanner, whose result comes back through onActivityResult under
 * request code 20. On a "0000" reply whose first result has isCredit "1", it opens the repayment
 * screen with the card info, name, number and chosen day. When that screen returns result 128 or
 * 129, the same code is passed to the host activity, which then finishes.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.libproject.util.BankCardUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryInfo;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryModel;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.XmlRequest;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.StringUtils;
import com.rennemex.dianshua.utils.ToolsUtil;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.utils.SaveFileUtil;
import com.alreza.lib.utils.LogUtils;

import java.io.IOException;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment whose views are set up in bindView; all clicks arrive in onViewClick, which dispatches
 * on the view id.
 */
public class FragmentCreditCardRepaymentAdd extends BaseFragment {
	private EditText mEtName;
	private EditText mEtCardId;
	private Button btn_day;
	private TextView tv_day;
	private Button mBtnBind;

	/**
	 * Labels for the repayment-day picker: index which maps to day which+1, so which 14 shows
	 * "15日".
	 */
	private final String[] dayArr = {"1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
			"29", "30", "31"};
	private ImageView scanButton;

	@Override
	public String getPageName() {
		return FragmentCreditCardRepaymentAdd.class.getSimpleName();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fg_credit_card_repayment_add;
	}

	@Override
	public boolean isDisplayDefaultActionTV() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked before the request code, so a 128 or 129 from any child
		// screen, including the repayment screen started with request code 0, finishes the host
		// with that code.
		if (resultCode == 128) {
			getActivity().setResult(128);
			getActivity().finish();
		} else if (resultCode == 129) {
			getActivity().setResult(129);
			getActivity().finish();
		} else if (requestCode == 20) {
			// Request code 20 matches the one passed to BankCardUtil.start when the scan button is
			// clicked.
			String s = BankCardUtil.getResult(getActivity(), requestCode, resultCode, data);
			try {
				JSONObject jsonObject = new JSONObject(s);
				// The inner catch covers a missing "code", "data" or "cardNum" key, and the outer
				// one covers a result that is not JSON; both show the same scan-error toast.
				try {
					String code = jsonObject.getString("code");
					if ("0000".equals(code)) {
						String data1 = jsonObject.getString("data");

						JSONObject jsonObject2 = new JSONObject(data1);
						String cardNum = jsonObject2.getString("cardNum");
						// The scanned number goes straight into the field, so the spacing watcher
						// set in initView applies to it too.
						mEtCardId.setText(cardNum);

					} else {
						String data2 = jsonObject.getString("data");
						Toast.makeText(getActivity(), data2, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		initView(view);
	}

	private void initView(View view) {

		setActionTVTitle(R.string.title_credit_card_bind);

		mEtCardId = (EditText) view.findViewById(R.id.et_cardid);
		// Spaces are shown in the number field, which is why every read of the card number strips
		// them again.
		new ToolsUtil().bankNumAddSpace(mEtCardId);

		mEtName = (EditText) view.findViewById(R.id.et_name);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		btn_day = (Button) view.findViewById(R.id.btn_day);
		scanButton = (ImageView) view.findViewById(R.id.scanButton);
		// Day 1 is the default, so a card can be submitted without opening the day picker.
		tv_day.setText("1日");
		mBtnBind = (Button) view.findViewById(R.id.btn_ok);
		mBtnBind.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		btn_day.setOnClickListener(this);
		scanButton.setOnClickListener(this);

	}

	@Override
	public void onViewClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			// Example: "6222 0212 3456" becomes "622202123456", 12 digits, which passes the length
			// check further down.
			String cardId = mEtCardId.getText().toString().replaceAll(" ", "");
			if (cardId.length() == 0) {
				Toast.makeText(
						getActivity(),
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null), getResources().getString(
												R.string.hint_credit_card_id)), Toast.LENGTH_SHORT)
												.show();
				return;
			}
			// The name checks run in order: empty, pattern, then length, and each failure shows a
			// toast and stops before any request is sent.
			if (mEtName.getText().toString().length() == 0) {
				Toast.makeText(
						getActivity(),
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null), getResources().getString(
												R.string.hint_name)), Toast.LENGTH_SHORT).show();
				return;
			}
			// Both "•" and "·" are accepted as the name separator, because the pattern check only
			// sees the "·" form.
			if (!StringUtils.checkChineseName(mEtName.getText().toString().replace("•", "·"))) {
				Toast.makeText(getActivity(), getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT)
				.show();
				return;
			}
			// Names without "·" must be 2–8 characters and names with it 2–15. The separator test
			// applies the same replacement, so a name typed with "•" gets the 2–15 limit.
			if (!mEtName.getText().toString().replace("•", "·").contains("·")) {
				if (mEtName.getText().toString().length()<2||mEtName.getText().toString().length() > 8) {
					Toast.makeText(
							getActivity(),
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null), getResources().getString(
													R.string.hint_real_name)), Toast.LENGTH_SHORT)
													.show();
					return;
				}
			}else{
				if (mEtName.getText().toString().length()<2||mEtName.getText().toString().length() > 15) {
					Toast.makeText(
							getActivity(),
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null), getResources().getString(
													R.string.hint_real_name)), Toast.LENGTH_SHORT)
													.show();
					return;
				}
			}
			
			
			// The minimum is 12 digits after space removal, so "6222 0212 345" (11 digits) is
			// rejected.
			if (cardId.length() < 12) {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.msg_error_card_number_not_match),
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
				XmlRequest xmlRequest = new XmlRequest(
						getActivity(),
						"https://app.payservice.example/unifiedAction.do");
				JfXmlRequestParams params = new JfXmlRequestParams();
				params.setApi("QueryCreditCardInfo2.Req");
				// The phone number comes from SaveFileUtil, and the name is sent with "•" turned
				// into "·", matching the form used by the checks.
				params.put("mobileNo", saveFileUtil.getPhone());
				params.put("realName", mEtName.getText().toString().replace("•", "·"));
				params.put("accountNo", cardId);
				// The reply is handled in success or error; any exception while building or
				// posting the request is only printed by the outer catch.
				xmlRequest.post(params, new PipeResponse() {

					@Override
					public void success(int requestCode, Object responseObj) {
						try {
							String respXml = (String) responseObj;
							String respCode = APIXmlParse
									.getRespCode4Xml(respXml);
							if (respCode.equals("0000")) {
								// Name, number and day are read from the fields when the reply
								// arrives, not from the values that were sent.
								String userName = mEtName.getText()
										.toString();
								String cardNo = mEtCardId.getText().toString()
										.replaceAll(" ", "");
								String lastDay = tv_day.getText().toString();
								String cardInfoJson = APIXmlParse.getStr4Xml(
										respXml, "data");
								CreditCardQueryModel creditCardQueryModel = JsonUtil
										.getInstance().get(cardInfoJson,
												CreditCardQueryModel.class);
								// Only the first result is used, and the card is accepted only
								// when getIsCredit() is "1". An empty answer does nothing.
								if (creditCardQueryModel == null || creditCardQueryModel.getResultBean() == null
										|| creditCardQueryModel.getResultBean().isEmpty()) {
									return;
								}
								CreditCardQueryInfo creditCardQueryInfo = creditCardQueryModel
										.getResultBean().get(0);
								if (TextUtils.equals(
										creditCardQueryInfo.getIsCredit(), "1")) {
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"creditCardQueryInfo",
											creditCardQueryInfo);
									bundle.putString("UserName", userName); // 持卡人姓名
									bundle.putString("CardNo", cardNo); // 卡号
									bundle.putString("LastDay", lastDay); // 最后还款日
									// Request code 0 is used here; what comes back is handled by
									// the 128/129 branches of onActivityResult.
									startActivityForResult(CommonActivity
											.getLaunchIntent(getActivity(),
													CommonActivity.TYPE_CREDIT_REPAYMENT,
													bundle), 0);
								} else { // 不接受此卡
									// With a card that is not accepted, cancel keeps the form
									// open, while the change-card button finishes the host
									// activity.
									new AlertDialog.Builder(getActivity())
									.setTitle(R.string.hint_info)
									.setCancelable(false)
									.setMessage(R.string.hint_card_no_accept)
									.setNegativeButton(
											R.string.button_cancel, null)
											.setPositiveButton(
													R.string.button_change_card,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															getActivity()
															.finish();

														}
													}).show();
								}
							} else if (respCode.equals("00B2")) {
								new AlertDialog.Builder(getActivity())
								.setTitle(R.string.hint_info)
								.setMessage(
										APIXmlParse
										.getRespDesc4Xml(respXml))
										.setCancelable(false)
										.setPositiveButton(
												R.string.button_ok,
												null).show();
							} else {
								// Any other code whose description contains the re-login phrase
								// sends message 5 to the host's baseHandler instead of a toast;
								// this needs the host to be a BaseActivity.
								if (APIXmlParse.getRespDesc4Xml(respXml).contains("重新登录")) {
									((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
									return;
								}
								showToast( APIXmlParse
										.getRespDesc4Xml(respXml));
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							showToast("数据解析错误！");
						} catch (IOException e) {
							e.printStackTrace();
							showToast("数据解析错误！");
						}
					}

					@Override
					public void error(int requestCode, Object responseObj) {
						// Network errors are logged and reported to the user.
						LogUtils.e(responseObj.toString());
						showToast("网络异常，请稍后重试！");
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (view.getId() == R.id.tv_day || view.getId() == R.id.btn_day) { // 选择还款日
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.msg_please_choose)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setItems(dayArr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// The chosen label gets "日" appended and is later passed to the next screen as
					// the "LastDay" string, for example "15日".
					tv_day.setText(dayArr[which] + "日");
					dialog.dismiss();
				}
			}).show();
		} else if (R.id.scanButton == view.getId()) {
			// The JSON argument asks the scanner for horizontal orientation; the result comes back
			// to onActivityResult under request code 20.
			BankCardUtil.start(getContext(), "{\"orientation\":\"HORIZONTAL\"}", 20);
		}
	}
}

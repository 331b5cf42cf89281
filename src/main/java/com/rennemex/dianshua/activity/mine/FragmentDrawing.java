/*
 * Runs a withdrawal-amount screen in two modes chosen by the "from" argument. In mode 32 it shows
 * a fee rate, a computed fee and the amount that arrives; in mode 48 it hides those and shows the
 * protocol row. initData reads the balances from SharedPreferences. On every edit, the textChange
 * watcher recomputes the displayed amounts and toggles the next button. doNext validates the
 * amount, reformats it and forwards the amount, the arrival amount and the card keys to the order
 * screen. Picking another card goes through startActivityForResult with request 303, and
 * onActivityResult applies the result.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.StrUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.view.library.internal.ViewCompat;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;

public class FragmentDrawing extends BaseFragment {

	private EditText drawingAccount;// 提款金额
	private Button next;
	private RelativeLayout drawingCard;//布局

	private ImageView drawingCardImg;
	private TextView drawingCardName;

	private TextView drawingCardNum;
	private TextView drawingAll;//全部提款
	private TextView litiShow;
	private TextView GetMoney;
	private TextView serviceMoney;
	private TextView feeb;
	private TextView zhu;

	private String cardTag;
	private String cardname;
	private String cardnum;
	/**
	 * Both are passed unchanged to the order screen by doNext; onActivityResult replaces both.
	 */
	private String cardIdx;
	/**
	 * Balances decoded from SharedPreferences with the ￥ sign stripped. availableAmt caps mode 48
	 * and cashAvailableAmt caps mode 32; doNext strips commas from them before parsing.
	 */
	private String availableAmt;
	private String cashAvailableAmt;



	/**
	 * Drawable resource id used for the card's bank icon.
	 */
	private int id;
	private LinearLayout putiShow;
	private LinearLayout ly_poundage;
	private LinearLayout tv_fee_v;

	/**
	 * Only 32 and 48 are handled; the fee and protocol views are looked up only inside those two
	 * branches of bindView.
	 */
	private int type;
	/**
	 * Selectors for getRealAmountOrFee: REALFEE returns the fee, REALAMOUNT the amount left after
	 * the fee.
	 */
	private static final String REALFEE = "Fee";
	private static final String REALAMOUNT = "Amount";


	@Override
	public String getPageName() {
		return FragmentDrawing.class.getSimpleName();
	}


	@Override
	public void bindView(View view) {
		super.bindView(view);
		Bundle bundle = getArguments();
		type = bundle.getInt("from");
		id = bundle.getInt("id");
		cardname = bundle.getString("cardname");
		cardnum = bundle.getString("cardnum");
		cardIdx = bundle.getString("cardIdx");
		cardTag = bundle.getString("cardTag");
		// Mode 32 makes the fee views visible and hides the protocol row. The zhu label is also
		// hidden for tradeType "SD", which getRealAmountOrFee treats as fee-free.
		if (type==32) {
			setActionTVTitle("立即提款");
			litiShow = (TextView) view.findViewById(R.id.tv_show);
			serviceMoney = (TextView) view.findViewById(R.id.tv_fee);
			feeb = (TextView) view.findViewById(R.id.tv_fee_b);
			zhu= (TextView) view.findViewById(R.id.zhu);
			putiShow = (LinearLayout) view.findViewById(R.id.tv_protocl);
			ly_poundage = (LinearLayout) view.findViewById(R.id.ly_poundage);
			tv_fee_v= (LinearLayout) view.findViewById(R.id.tv_fee_v);
			litiShow.setVisibility(View.VISIBLE);
			serviceMoney.setVisibility(View.VISIBLE);
			feeb.setVisibility(View.VISIBLE);
			if("SD".equals(CBAPIHelper.getCustomersBean().tradeType)){
				zhu.setVisibility(View.GONE);
			}else{
				zhu.setVisibility(View.VISIBLE);
			}
			tv_fee_v.setVisibility(View.VISIBLE);
			putiShow.setVisibility(View.GONE);
			ly_poundage.setVisibility(View.VISIBLE);
		} else if (type == 48) {
			setActionTVTitle("提款");
			litiShow = (TextView) view.findViewById(R.id.tv_show);
			serviceMoney = (TextView) view.findViewById(R.id.tv_fee);
			putiShow = (LinearLayout) view.findViewById(R.id.tv_protocl);
			ly_poundage = (LinearLayout) view.findViewById(R.id.ly_poundage);
			tv_fee_v= (LinearLayout) view.findViewById(R.id.tv_fee_v);
			feeb = (TextView) view.findViewById(R.id.tv_fee_b);
			zhu= (TextView) view.findViewById(R.id.zhu);
			litiShow.setVisibility(View.GONE);
			serviceMoney.setVisibility(View.GONE);
			feeb.setVisibility(View.GONE);
			zhu.setVisibility(View.GONE);
			tv_fee_v.setVisibility(View.GONE);
			putiShow.setVisibility(View.VISIBLE);
			ly_poundage.setVisibility(View.GONE);
		}
		//银行卡
		drawingCard = (RelativeLayout) view.findViewById(R.id.ly_bank_item);
		drawingCardImg = (ImageView) view.findViewById(R.id.iv_bank_icon);
		drawingCardName = (TextView) view.findViewById(R.id.tv_bankName);
		drawingCardNum = (TextView) view.findViewById(R.id.tv_bankAccount);
		drawingAll = (TextView) view.findViewById(R.id.tv_band_out_all);
		GetMoney=(TextView) view.findViewById(R.id.tv_RealAmount);
		drawingAccount = (EditText) view.findViewById(R.id.tv_band_out);
		//下一步
		next = (Button) view.findViewById(R.id.btn_next);
		// The button starts in the grey style; onTextChanged switches it to red and clickable once
		// the field has text.
		next.setTextColor(getResources().getColor(R.color.app_gray_efeff4));
		ViewCompat.setBackground(next, getResources().getDrawable(R.drawable.selector_gray_btn));
		//点击事件
		drawingAll.setOnClickListener(this);
		next.setOnClickListener(this);
		drawingCard.setOnClickListener(this);

		drawingCardImg.setImageResource(id);
		drawingCardName.setText(cardname);
		drawingCardNum.setText("尾号"+cardnum);

		hideActionTVRight();
		initData();

	}

	private void initData() {

		textChange mTextWatcher = new textChange();
		drawingAccount.addTextChangedListener(mTextWatcher);
		// The balances are read once here; the hint, the withdraw-all button and the cap check in
		// doNext all use these values.
		cashAvailableAmt = MoneyEncoder.decodeFormat(SharedPreferencesHelper.getInstance(getActivity()).
				getString("cashAvailableAmt")).replace("￥","");
		availableAmt = MoneyEncoder.decodeFormat(SharedPreferencesHelper.getInstance(getActivity()).
				getString("availableAmt")).replace("￥","");

		if(type==32){
			drawingAccount.setHint("最多取" + cashAvailableAmt + "元");;
			GetMoney.setText("0.00元");
		}else if(type == 48){
			drawingAccount.setHint("最多取" + availableAmt + "元");;
			GetMoney.setText("0.00元");
		}
	}

	@Override
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.btn_next:
				doNext();

				break;
			case R.id.ly_bank_item:
				startActivityForResult(CommonActivity.getLaunchIntent(getActivity(),CommonActivity.TYPE_DRAWING_ACCOUNT), 303);
				break;
			case R.id.tv_band_out_all:
				// Fills the field with the whole balance for the current mode; setText fires the
				// watcher, which recalculates the displayed amounts.
				if(type==48){
					drawingAccount.setText(availableAmt);
				}else if(type==32){
					drawingAccount.setText(cashAvailableAmt);
				}


				break;
		}

	}

	private void doNext() {
		// tx is the input with ￥ and commas removed and is used for the numeric checks, while the
		// emptiness and StrUtil checks look at the raw text.
		String tx=drawingAccount.getText().toString();
		if(tx.startsWith("￥")){
			tx=tx.replace("￥","");
		}
		if (tx.contains(",")){
			tx=tx.replace(",","");
		}
		if (drawingAccount.getText().toString().length() == 0) {
			showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_btc_amount)));
			return;
		} else if (!StrUtil.checkTransAmount(drawingAccount.getText().toString())) {
			showToast(getResources().getString(R.string.pay_amount_limit_over));
			return;
		}
		try {
			// Amounts under 10 are rejected and the field is cleared. An unparsable tx is only
			// logged and falls through to the next checks.
			if (Double.parseDouble(tx) < 10){
				showToast("提款金额不能小于10元");
				drawingAccount.setText("");
				feeb.setText("0.00元");
				serviceMoney.setText("0.00元");
				GetMoney.setText("0.00元");
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
		// Checks the amount against the balance for the current mode. For example, in mode 48 with
		// availableAmt "1,200.00", an input of 1500 exceeds 1200 and the field is cleared.
		if(type == 48){
			if (Double.parseDouble(tx) > Double.parseDouble(availableAmt.replace(",", ""))) {
				Toast.makeText(getActivity(), "请输入正确金额", Toast.LENGTH_SHORT).show();
				drawingAccount.setText("");
				feeb.setText("0.00元");
				serviceMoney.setText("0.00元");
				GetMoney.setText("0.00元");
				return;
			}
		}else if(type == 32){
			if (Double.parseDouble(tx) > Double.parseDouble(cashAvailableAmt.replace(",", ""))) {
				Toast.makeText(getActivity(), "请输入正确金额", Toast.LENGTH_SHORT).show();
				drawingAccount.setText("");
				feeb.setText("0.00元");
				serviceMoney.setText("0.00元");
				GetMoney.setText("0.00元");
				return;
			}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Rewriting the field triggers onTextChanged, so GetMoney is recomputed from the formatted
		// amount before it is read into the bundle below.
		drawingAccount.setText(MoneyEncoder.EncodeFormat(drawingAccount.getText().toString()).replace("￥",""));

		// An amount that formats to 0.00 is refused here.
		if (drawingAccount.getText().toString().equals("0.00")) {
			Toast.makeText(getActivity(), getResources().getString(R.string.msg_error_not_support_btc), Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		// cashAmt and realAmount both carry the 元 suffix; this activity finishes right after
		// launching the order screen.
		bundle.putString("cashAmt",drawingAccount.getText().toString()+"元");
		bundle.putString("realAmount",GetMoney.getText().toString());
		bundle.putString("cardIdx",cardIdx);
		bundle.putString("cardTag",cardTag);
		startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING_ORDER,bundle));
		getActivity().finish();
	}

	/**
	 * 计算实际到账金额或手续费
	 */
	private String getRealAmountOrFee(String szNumber, String szNumberType){
		// Trade type SD pays no fee, so the fee comes back as "0.0". In that case onTextChanged
		// shows the raw input as the arrival amount instead of asking for REALAMOUNT.
		if("SD".equals(CBAPIHelper.getCustomersBean().tradeType)){
			return  "0.0";
		}
		String sz = szNumber;
		try {
			sz = sz.replace("￥", "");
			sz = sz.replaceAll(",","");
			double amount = Double.parseDouble(sz.toString().replace("元", "").replace(",", ""));//去掉元字去掉逗号
			// rate is a percentage string: 1000 at rate "0.5" gives 1000 × 0.5 × 0.01 = 5.0.
			double fee = amount * Double.parseDouble(CBAPIHelper.getCustomersBean().rate)*.01;

			// Sets a minimum fee of 3: 100 at rate 0.5 gives 0.5, which is raised to 3.0, so the
			// arrival amount is 97.00.
			if(fee < 3.0){
				fee = 3.0;
			}
			Double amountNeedToSubtractFee = amount - fee;

			// An amount below the fee, such as 2 against a fee of 3, returns "0" for either
			// selector.
			if (amountNeedToSubtractFee < 0){
				return "0";
			}

			String result = "";
			if(REALAMOUNT.equals(szNumberType)){
				// The fee is floored to cents before it is subtracted, then the difference is
				// floored again, so 1000 at rate 0.5 yields "995.00". A selector other than the
				// two constants returns an empty string.
				result = moneyToFormat(amount - Double.parseDouble(moneyToFormat(fee)));
			}
			else if(REALFEE.equals(szNumberType)){
				fee = Double.parseDouble(moneyToFormat(fee));
				result = moneyToFormat(fee);
			}
			return result.replace("￥", "");
		}catch(Exception e){
			e.printStackTrace();
			// On a parse failure the partly cleaned input is returned, so the caller shows the
			// typed text instead of a computed value.
			return sz;
		}
	}

	private String moneyToFormat(double input)
	{

		// The pattern "#.00" keeps two decimals with no required integer digit, so 0.5 formats as
		// ".50". FLOOR truncates, so 12.349 becomes "12.34". No separators appear, so
		// Double.parseDouble can read the result back.
		DecimalFormat df = new DecimalFormat("#.00");
		df.setMaximumFractionDigits(2);
		df.setGroupingSize(0);
		df.setRoundingMode(RoundingMode.FLOOR);

		return df.format(input);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fg_drawing;
	}

	@Override
	public boolean isDisplayDefaultActionTV() {
		return true;
	}
	/**
	 * 监听输入类
	 */
	class textChange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Trims the input to two decimals: "12.345" loses its last character. Deleting fires
			// the watcher again, so a pasted "1.23456" is cut one character per call until two
			// digits remain. Text with more than one dot, or nothing after the dot, is left alone.
			String amount=s.toString();
			if (amount.contains(".")){
				String[] splits=amount.split("\\.");

				if (splits.length==2){
					if (splits[1].length()>2){
						int index = amount.length();
						s.delete(index - 1, index);
					}
				}
			}


		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				// In mode 32, empty input resets the three fee labels; otherwise the fee and the
				// arrival amount come from getRealAmountOrFee passed through
				// MoneyEncoder.EncodeFormat. Any other mode only mirrors the formatted input as
				// the arrival amount.
				if (type==32){
					if(s.toString().length()==0){
						feeb.setText("0.00元");
						serviceMoney.setText("0.00元");
						GetMoney.setText("0.00元");
					}else {
						LogUtils.e("..............."+s.toString()+"====================费率："+CBAPIHelper.getCustomersBean().rate);
						feeb.setText(CBAPIHelper.getCustomersBean().rate+"%");
						serviceMoney.setText(MoneyEncoder.EncodeFormat(getRealAmountOrFee(s.toString(),REALFEE)).replace("￥", "")+"元");
						serviceMoney.setText(MoneyEncoder.EncodeFormat(getRealAmountOrFee(s.toString(),REALFEE)).replace("￥", "")+"元");
						if (CBAPIHelper.getCustomersBean().tradeType.equals("SD")){
							GetMoney.setText(s+"元");
						}else {
							GetMoney.setText(MoneyEncoder.EncodeFormat(getRealAmountOrFee(s.toString(),REALAMOUNT)).replace("￥", "")+"元");
						}
					}
				}else{
					GetMoney.setText(MoneyEncoder.EncodeFormat(s.toString()).replace("￥", "")+"元");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// The flag is true when the field has text. It switches the button between the red
			// clickable style and the grey unclickable one, and clears or restores the balance
			// hint.
			boolean isTextAmountNull = drawingAccount.getText().toString().length() > 0 ? true : false ;
			if (isTextAmountNull) {
				if (next != null) {
					drawingAccount.setHint("");
					next.setClickable(true);
					next.setTextColor(getResources().getColor(R.color.white5));// whtie
					ViewCompat.setBackground(next, getResources().getDrawable(R.drawable.shape_corners_red));
				}
			} else {
				if (next != null) {
					drawingAccount.setHint("最多取"+(type == 48 ? availableAmt : cashAvailableAmt)+"元");
					next.setClickable(false);
					next.setTextColor(getResources().getColor(R.color.app_gray_efeff4));
					ViewCompat.setBackground(next, getResources().getDrawable(R.drawable.selector_gray_btn));
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The card is updated only for request 303 with result 302 and non-null data; the icon id,
		// name and cardIdx come from the "bank" bundle.
		if (requestCode==303){
			if (resultCode == 302&&data != null){
				Bundle bundle=data.getBundleExtra("bank");
				cardname=bundle.getString("cardname");
				id=bundle.getInt("id");
				cardIdx=bundle.getString("cardIdx");
				// Here cardTag takes the value stored under "cardnum"; it is shown after 尾号 and
				// forwarded by doNext as cardTag.
				cardTag=bundle.getString("cardnum");
				drawingCardImg.setImageResource(id);
				drawingCardName.setText(cardname);
				drawingCardNum.setText("尾号"+cardTag);
				LogUtils.e("................."+bundle.getInt("id")+bundle.getString("cardname")+"尾号"+bundle.getString("cardnum"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

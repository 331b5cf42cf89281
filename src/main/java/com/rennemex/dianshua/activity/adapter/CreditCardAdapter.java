/*
 * Binds the cards in a shared UserCreditCardInfo to list rows, and lets the user unbind a card by
 * long-pressing its row. Each row shows the bank name, the holder name, a masked number with the
 * last four digits, a bank logo looked up by bank id and a badge for the verification state. A
 * long press branches on that state. Failed and verified cards open a confirmation dialog whose OK
 * button posts an unbind request on an IO thread, and any other state only shows a toast. On a
 * successful reply the card is dropped from the list, the view refreshes, and
 * FragmentCreditCard.actionTag is set to "delete".
 */
package com.rennemex.dianshua.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.mine.FragmentCreditCard;
import com.rennemex.dianshua.api.entity.bean.UserCreditCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreditCardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount, getItem, row binding and a successful unbind all go through this object's
	 * getResultBean list, so neither it nor that list may be null.
	 */
	private UserCreditCardInfo userCardInfo;

	public CreditCardAdapter(Context context, UserCreditCardInfo userCardInfo) {
		this.context = context;
		this.userCardInfo = userCardInfo;
	}

	@Override
	public int getCount() {
		return userCardInfo.getResultBean().size();
	}

	@Override
	public Object getItem(int position) {
		return userCardInfo. getResultBean().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is the id, so the ids of later rows shift down when a card is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so inflation and the
		// findViewById lookups run only for new rows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.credit_card_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setDataToView(holder, position);
		return convertView;
	}

	private void setDataToView(ViewHolder holder, final int position) {
		holder.cardBankName.setText(userCardInfo.getResultBean().get(position).getBankName());
		holder.cardUserName.setText(userCardInfo.getResultBean().get(position).getRealName());

		String accountNo = userCardInfo.getResultBean().get(position).getAccountNo();
		// Only the last four characters follow a fixed mask, so "6225880012345678" becomes "****
		// **** **** 5678". The account number must be non-null and at least four characters long,
		// or substring throws.
		holder.cardNum.setText("**** **** **** " + accountNo.substring(accountNo.length() - 4, accountNo.length()));
		
		// Logo drawables are named bank_ plus the bank id, so bank id 0102 looks up bank_0102.
		// getIdentifier returns 0 when no such drawable exists, and that case falls back to
		// bank_000.
		int bankId = context.getResources().getIdentifier("bank_" + userCardInfo. getResultBean().get(position).getBankId(), "drawable",context.getPackageName());
		if (bankId == 0) {
			bankId = context.getResources().getIdentifier("bank_000", "drawable", context.getPackageName());
		}
		holder.cardImg.setImageResource(bankId);

		// States S, F and P each pick a badge, and any other or null state gets the same badge as
		// P.
		if (TextUtils.equals("S", userCardInfo.getResultBean().get(position).getIdentificationState())) {
			setRightDrawable(holder, R.drawable.creditcrad_state_s);
		} else if (TextUtils.equals("F", userCardInfo.getResultBean().get(position).getIdentificationState())) {
			setRightDrawable(holder, R.drawable.creditcrad_state_f);
		} else if (TextUtils.equals("P", userCardInfo.getResultBean().get(position).getIdentificationState())) {
			setRightDrawable(holder, R.drawable.creditcrad_state_p);
		}else {
			setRightDrawable(holder, R.drawable.creditcrad_state_p);
		}
		
		
		// The listener is set again on every bind, so a recycled row drops the listener of the
		// card it showed before.
		holder.rel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// State and ids are read when the row is pressed, from the current list at the
				// position captured at bind time.
				String identificationState = userCardInfo.getResultBean().get(position).getIdentificationState();
				String identificationFailCause = userCardInfo.getResultBean().get(position).getIdentificationFailCause();
				String id = userCardInfo.getResultBean().get(position).getId();
				String accountNo = userCardInfo.getResultBean().get(position).getAccountNo();
				// Only failed (F) and verified (S) cards reach an unbind dialog. Any other state
				// only shows a short toast, and returning true still consumes the press.
				if (TextUtils.equals("F", identificationState)) {
					LogUtils.e("FFFFFFFFFFFFFFFFFFFFFFFFFFFF");
					showRemoveFailureDialog(identificationFailCause,id,accountNo,position);
				}else if(TextUtils.equals("S", identificationState)){
					LogUtils.e("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
	                showRemoveDataDialog(id,accountNo,position);
				}else{
                    LogUtils.e("ppppppppppppppppppppppppppppppppppppp");
                    Toast.makeText(context, "验证中...", Toast.LENGTH_SHORT).show();
                }
				return true;
			}
		});
	}

	/**
	 * Shows a fixed message string for a card whose verification failed, and OK sends the unbind
	 * request. There is no negative button, and the dialog is cancelable, so back closes it
	 * without sending a request.
	 */
	private void showRemoveFailureDialog(String failureCause, final String id, final String accountNo, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.hint_info);
		builder.setMessage(R.string.text_yanzheng_fail);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				requestDeleteByAccountNo(id,accountNo,position);
			}
		});
		builder.show();
	}

	/**
	 * Confirmation for a verified card. Cancel has a null listener, so it only closes the dialog.
	 */
	private void showRemoveDataDialog(final String id,final String accountNo,final int position) {
		new AlertDialog.Builder(context).setTitle(R.string.hint_info)
				.setMessage(R.string.hint_delete).setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int whichButton) {
						requestDeleteByAccountNo(id,accountNo,position);
					}
				}).show();
	}
	
	/**
	 * 信用卡解绑
	 */
	private void requestDeleteByAccountNo(final String id,final String accountNo,final int position) {
		// The request XML is built and posted inside the subscribe callback, which
		// subscribeOn(Schedulers.io()) runs off the main thread. observeOn delivers the result on
		// the main thread, where the toasts and the list change run.
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscribe) {
				HashMap<String, String> map = new HashMap<>();
				try {
					String str = ApiLoginHelper.deleteCreditCard(context, id,accountNo);
					map.put("requestXml", str);
					String s = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
					LogUtils.e("请求服务器数据..................requestXML:" + s);
					String respCode = APIXmlParse.getRespCode4Xml(s);
					LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(s) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(s, "data"));
					// Any response code other than "0000" becomes an error carrying the server's
					// description. That error reaches the same onError as a thrown network
					// exception, so both show the same toast.
					if (!"0000".equals(respCode)) {
						subscribe.onError(new Throwable("获取信息失败" + APIXmlParse.getRespDesc4Xml(s)));
						return;
					}
					// The server's description is the value passed on and shown as the success
					// toast.
					subscribe.onNext(APIXmlParse.getRespDesc4Xml(s));
					subscribe.onCompleted();
				} catch (Exception e) {
					subscribe.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onError(Throwable e) {
				LogUtils.e("vvvvvonError:" + e.toString());
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onNext(String result) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
	                // Removal is by the card id, so a list changed since bind time still drops the
	                // right card.
	                for (int i = 0; i < userCardInfo.getResultBean().size(); i++) {
	                		if (TextUtils.equals(id, userCardInfo.getResultBean().get(i).getId())) {
	                			userCardInfo.getResultBean().remove(i);
                        notifyDataSetChanged();
                        break;
	                		}
                }
	                // Set on every successful reply, even when no card with this id is still in
	                // the list.
	                FragmentCreditCard.actionTag="delete";
			}

			@Override
			public void onCompleted() {
			}
		});
	}

	/**
	 * A Drawable given to setCompoundDrawables draws only within its bounds, so its bounds are set
	 * to its minimum size first. The badge sits to the right of the bank name.
	 */
	private void setRightDrawable(ViewHolder holder, int resId) {
		Drawable right = context.getResources().getDrawable(resId);
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		holder.cardBankName.setCompoundDrawables(null, null, right, null);
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	public class ViewHolder {
		TextView cardBankName;
		TextView cardUserName;
		TextView cardNum;
		RelativeLayout rel;
		ImageView cardImg;

		ViewHolder(View view) {
			this.cardImg = (ImageView) view.findViewById(R.id.img_bank);
			this.cardBankName = (TextView) view.findViewById(R.id.tv_bank_name);
			this.cardUserName = (TextView) view.findViewById(R.id.tv_user_name);
			this.cardNum = (TextView) view.findViewById(R.id.tv_bank_account);
			this.rel = (RelativeLayout) view.findViewById(R.id.rel);
		}
	}
}

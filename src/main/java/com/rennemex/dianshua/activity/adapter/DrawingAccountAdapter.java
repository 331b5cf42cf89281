/*
 * Lists a user's withdrawal bank cards from a shared UserCardInfo, each row showing a bank logo,
 * the bank name and a masked card number grouped by spaces. A tap hands that row's card to the
 * caller through the supplied Handler as message what 0. A long press asks for confirmation and
 * then posts an unbind request by cardIdx on an IO thread. When the server replies with code
 * "0000", the matching card is removed from the shared list and the view refreshes. Any failure
 * shows a toast.
 */
package com.rennemex.dianshua.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.UserCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawingAccountAdapter extends BaseAdapter {
	private Context context;
	private UserCardInfo userCardInfo;
	/**
	 * Receives the tapped card as msg.obj with what 0, so it must be non-null when a row is
	 * tapped.
	 */
	private Handler handler;
	
	public DrawingAccountAdapter(Context context, UserCardInfo userCardInfo, Handler handler) {
		this.context = context;
		this.userCardInfo = userCardInfo;
		this.handler = handler;
	}


	@Override
	public int getCount() {
		return userCardInfo.getResultBean().size();
	}

	@Override
	public Object getItem(int position) {
		return userCardInfo.getResultBean().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New rows get a Holder filled by findViewById and stored as the tag, and recycled rows
		// reuse it.
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.drawing_account_item, null);
			holder.card_img = (ImageView) convertView.findViewById(R.id.img_bank);
			holder.card_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.card_number = (TextView) convertView.findViewById(R.id.tv_bank_account);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.rlsub01);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Same bank_ plus bank-id lookup as the other adapters, with bank_000 when getIdentifier
		// returns 0.
		int bankId = context.getResources().getIdentifier("bank_" + userCardInfo. getResultBean().get(position).getBankId(), "drawable", context.getPackageName());
		if (bankId == 0) {
			bankId = context.getResources().getIdentifier("bank_000", "drawable", context.getPackageName());
		}
		holder.card_img.setImageResource(bankId);
		holder.card_name.setText(userCardInfo.getResultBean().get(position).getBankName());
		LogUtils.e("请求服务器数据..................card_name:"+userCardInfo.getResultBean().get(position).getBankName());
		String cardNumber = userCardInfo.getResultBean().get(position).getAccountNo();
        // A 19-digit number keeps its length as 15 asterisks plus the last four digits. Any other
        // length becomes 12 asterisks plus the last four, so the string is 19 or 16 characters
        // long. The number must have at least four characters.
        if(cardNumber.length()==19){
            cardNumber = "***************"+cardNumber.substring(cardNumber.length()-4,cardNumber.length());
        }else{
            cardNumber = "************"+cardNumber.substring(cardNumber.length()-4,cardNumber.length());
        }
		// The regex adds a space after each four-character run that is not at the end.
		// "************1234" becomes "**** **** **** 1234", and "***************5678" becomes
		// "**** **** **** ***5 678".
		holder.card_number.setText(cardNumber.replaceAll(".{4}(?!$)", "$0 "));

        
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is read from the current list when the row is tapped, at the position
                // bound to this row.
                handler.obtainMessage(0, userCardInfo.getResultBean().get(position)).sendToTarget();
            }
        });
        holder.rel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               
                // Only OK starts deleteCard, and the cardIdx is read at that moment, not when the
                // row was bound.
                new AlertDialog.Builder(context).setTitle(R.string.hint_info)
                .setMessage(R.string.hint_delete).setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                    	deleteCard(userCardInfo.getResultBean().get(position).getCardIdx(),position);
                        
                    }
                }).show();
                return true;
            }
        });

		
		return convertView;
	}
	
	
	
	/**
	 * 银行卡解绑
	 */
	private void deleteCard(final String cardIdx,final int position) {
        // The request is built and posted off the main thread by subscribeOn(Schedulers.io()), and
        // observeOn delivers the result on the main thread for the toasts and the list change.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscribe) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    String str = ApiLoginHelper.deleteCard(context,cardIdx);
                    map.put("requestXml", str);
                    String s = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:"+s);
                    String respCode = APIXmlParse.getRespCode4Xml(s);
                    LogUtils.e("请求服务器数据..................:"+APIXmlParse.getRespDesc4Xml(s)+"<<<<<<<<<"+APIXmlParse.getStr4Xml(s,"data"));
                    // Any response code other than "0000" becomes an error with the server's
                    // description, and it ends in the same toast as a thrown exception.
                    if(!"0000".equals(respCode)){
                        subscribe.onError(new Throwable("获取信息失败"+APIXmlParse.getRespDesc4Xml(s)));
                        return;
                    }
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
            	
            	// The toast text is fixed here, and the description passed in as result is not
            	// shown.
            	Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                // Removes the card whose cardIdx matches; a card no longer in the list is skipped.
                for (int i = 0; i < userCardInfo.getResultBean().size(); i++) {
                    if (TextUtils.equals(cardIdx, userCardInfo.getResultBean().get(i).getCardIdx())) {
                        userCardInfo.getResultBean().remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            
            @Override
            public void onCompleted() {
            }
        });
    }
	
	/**
	 * Filled once in getView for each inflated row and reused through the row's tag.
	 */
	class Holder{
		private ImageView card_img;
		private TextView card_name;
		private TextView card_number;
		private RelativeLayout rel;
	}

}

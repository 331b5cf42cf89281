/*
 * Keeps its own list of CreditCardList3 cards and shows each one as a row with the bank name,
 * holder name, masked number, bank logo, and a badge for cards whose source is "auth". addAll
 * replaces the whole list, addOne puts a new card at the top, and removeOne drops a card by
 * position or by cardIdx. Each change that takes effect calls notifyDataSetChanged, so the list
 * view binds its rows again.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.CreditCardList3;
import com.rennemex.dianshua.utils.StringUtils;

import java.util.ArrayList;

public class CreditCardListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Created empty in the constructor, so getCount returns 0 until addAll or addOne adds cards.
     */
    private ArrayList<CreditCardList3> mList;// 数据对象列表

    public CreditCardListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<CreditCardList3>();
    }

    /**
     * Replaces the list rather than appending to it. A null argument keeps the current rows, while
     * an empty list clears them.
     */
    public void addAll(ArrayList<CreditCardList3> list) {
        if (list == null || list.size() < 0) {
            return;
        }
        mList.clear();// 清空以前的数据列表
        mList.addAll(list);// 重新设置数据列表
        notifyDataSetChanged();// 刷新到视图层
    }
    
    public void addOne(CreditCardList3 card) {
        if (card != null) {
            // Index 0 makes the new card the first row.
            mList.add(0, card);
            notifyDataSetChanged();  // 刷新到视图层
        }
    }
    
    /**
     * A position outside the list is ignored instead of throwing.
     */
    public void removeOne(int position) {
        if ((position >= 0) && (position < mList.size())) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Removes only the first card whose cardIdx matches. An empty or null id, or no match, changes
     * nothing and skips the refresh.
     */
    public void removeOne(String cardIdx) {
        if (!TextUtils.isEmpty(cardIdx)) {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).getCardIdx(), cardIdx)) {
                    mList.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CreditCardList3 getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself is returned as the id.
        return id;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_credit_card, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setDataToView(viewHolder, position);
        return convertView;
    }
    
    private void setDataToView(ViewHolder viewHolder, final int position) {
        CreditCardList3 card = mList.get(position);
        viewHolder.cardBankName.setText(card.getBankName());
        viewHolder.cardUserName.setText(card.getName());
        String accountNo = card.getAccountNo();
        // Same mask as the other card rows. The account number must be non-null and at least four
        // characters long, or substring throws.
        viewHolder.cardNum.setText("**** **** **** " + accountNo.substring(accountNo.length() - 4, accountNo.length()));

        String bankId = card.getBankId();
        // 银行图片命名为 bank_ 加银行ID，找不到时用 bank_000
        int bankImgId = 0;
        // A blank bank id skips the lookup, so bankImgId stays 0 and falls back to bank_000 below.
        if (!StringUtils.isBlank(bankId)) {
            bankImgId = mContext.getResources().getIdentifier("bank_" + card.getBankId(), "drawable",
                    mContext.getPackageName());
        }
        if (bankImgId == 0) {
            bankImgId = mContext.getResources().getIdentifier("bank_000", "drawable", mContext.getPackageName());
        }
        viewHolder.cardImg.setImageResource(bankImgId);
        if (TextUtils.equals(card.getCardSource(), "auth")) {
            Drawable right = mContext.getResources().getDrawable(R.drawable.creditcrad_state_ok);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            viewHolder.cardBankName.setCompoundDrawables(null, null, right, null);
        } else {
            viewHolder.cardBankName.setCompoundDrawables(null, null, null, null);
        }
    }


    public class ViewHolder {
        TextView cardBankName;
        TextView cardUserName;
        TextView cardNum;
        ImageView cardImg;

        ViewHolder(View view) {
            this.cardImg = (ImageView) view.findViewById(R.id.img_bank);
            this.cardBankName = (TextView) view.findViewById(R.id.tv_bank_name);
            this.cardUserName = (TextView) view.findViewById(R.id.tv_user_name);
            this.cardNum = (TextView) view.findViewById(R.id.tv_bank_account);
        }
    }
}

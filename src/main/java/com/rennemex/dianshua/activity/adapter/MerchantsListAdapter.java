/*
 * Binds a list of merchants to rows that show each merchant's name and a coupon block, and can dim
 * one chosen row. getView inflates a row once, caches its views plus their original text colors
 * and background in a ViewHolder, and on each bind either applies the dimmed look or restores
 * those cached originals. setCurrentItem and setClick together choose the dimmed row; neither
 * refreshes the list, so a change appears only when rows are next bound.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.MerchantsListBean;

import java.util.List;
import java.util.Random;

/**
 * 附近优惠列表
 */
public class MerchantsListAdapter extends BaseAdapter{

    /**
     * Held exactly as passed in and read directly by getCount, getItem and getView.
     */
    private List<MerchantsListBean.ResultBean> mResultBeant;

    private Context context;

    /**
     * Index of the row to dim; it takes effect only while isClick is true, so the default 0 dims
     * nothing until setClick(true) is called.
     */
    private int mCurrentItem = 0;

    private boolean isClick = false;


    public MerchantsListAdapter(List<MerchantsListBean.ResultBean> mResultBeant, Context context) {
        this.mResultBeant = mResultBeant;
        this.context = context;
    }



    public void setCurrentItem(int currentItem) {
        this.mCurrentItem = currentItem;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    @Override
    public int getCount() {
        return mResultBeant.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultBeant.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            // A new row records its views' original text colors and background here, before any
            // bind changes them, so a recycled row can be reset later.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_merchants_list,null);
            holder = new ViewHolder();
            holder.merchantNameTV = (TextView) convertView.findViewById(R.id.merchantNameTV);
            holder.amountTV = (TextView) convertView.findViewById(R.id.amountTV);
            holder.couponLv = (LinearLayout) convertView.findViewById(R.id.couponLv);
            holder.rmbTV = (TextView) convertView.findViewById(R.id.rmbTV);
            holder.nameColors = holder.merchantNameTV.getTextColors();
            holder.amountColors = holder.amountTV.getTextColors();
            holder.rmbColors = holder.rmbTV.getTextColors();
            holder.couponBg = holder.couponLv.getBackground();
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.merchantNameTV.setText(mResultBeant.get(position).getPayMerchantName());
        holder.amountTV.setText(String.valueOf(new Random().nextInt(5)+1));
        // Both conditions must hold: after setCurrentItem(2) and setClick(true), only row 2 gets
        // the colors with 0x80 alpha (half transparent), and every other row takes the else
        // branch.
        if(mCurrentItem == position&&isClick){
            holder.merchantNameTV.setTextColor(Color.parseColor("#80000000"));
            holder.couponLv.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80EF4735")));
            holder.amountTV.setTextColor(Color.parseColor("#80EF4735"));
            holder.rmbTV.setTextColor(Color.parseColor("#80EF4735"));

        }else {
            // Restoring the cached originals is needed because a recycled view may still carry the
            // dimmed colors from another position.
            holder.merchantNameTV.setTextColor(holder.nameColors);
            holder.couponLv.setBackgroundDrawable(holder.couponBg);
            holder.amountTV.setTextColor(holder.amountColors);
            holder.rmbTV.setTextColor(holder.rmbColors);
        }
        return convertView;
    }

    private static class ViewHolder{
        TextView merchantNameTV,amountTV,rmbTV;
        LinearLayout couponLv;
        ColorStateList nameColors,amountColors,rmbColors;
        Drawable couponBg;
    }
}

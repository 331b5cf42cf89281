/*
 * Binds merchant categories to rows of an icon and a name and marks one row as current. Rows are
 * inflated once and reused through a ViewHolder. Each bind sets the icon, either a bundled
 * drawable or an image loaded from the category's logo URL, and then sets the name's selected
 * state, size and bold flag from currentItem. setCurrentItem only records the index, and the list
 * shows it when rows are next bound.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.MerchantsSortBean;
import com.alreza.lib.network.AndHttpUtil;

import java.util.List;

/**
 * 附近优惠分类
 */
public class MerchantsSortAdapter extends BaseAdapter{

    private List<MerchantsSortBean.ResultBean> mResultBean;
    /**
     * Index of the highlighted category; it starts at 0, so the first row is highlighted before
     * setCurrentItem is ever called.
     */
    private int currentItem;
    private Context context;

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public MerchantsSortAdapter(List<MerchantsSortBean.ResultBean> mResultBean, Context context) {
        this.mResultBean = mResultBean;
        this.context = context;
    }



    @Override
    public int getCount() {
        return mResultBean.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_merchants_sort,null);
            holder = new ViewHolder();
            holder.sortImgIV = (ImageView) convertView.findViewById(R.id.sortImgIV);
            holder.sortNameTV = (TextView) convertView.findViewById(R.id.sortNameTV);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The category whose type name is "附近" uses the bundled location icon; every other
        // category loads its logo URL, with R.drawable.icon_default_product passed along as the
        // default image.
        if("附近".equals(mResultBean.get(position).getTypeName())){
            holder.sortImgIV.setImageResource(R.drawable.ic_location);
        }else {
            AndHttpUtil.getInstance(context).imageBannan( mResultBean.get(position).getLogoUrl(),holder.sortImgIV, R.drawable.icon_default_product);
        }

        holder.sortNameTV.setText(mResultBean.get(position).getTypeName());
        // Both branches set all three properties so a reused row never keeps the highlight of its
        // earlier position; the one-argument setTextSize takes sp, so 14 for the current row
        // versus 12 for the rest.
        if(currentItem == position){
            holder.sortNameTV.setSelected(true);
            holder.sortNameTV.setTextSize(14);
            holder.sortNameTV.getPaint().setFakeBoldText(true);
        }else {
            holder.sortNameTV.setSelected(false);
            holder.sortNameTV.setTextSize(12);
            holder.sortNameTV.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }

    private static class ViewHolder{
        ImageView sortImgIV;
        TextView  sortNameTV;
    }
}

/*
 * Shows stores in a RecyclerView list, each row with the owner's head image, store name, boss
 * name, address and up to three product cards. The holder looks up its views once in onCreateView
 * and registers itself as click listener on the head image, title, content and the three cards.
 * onBindUpdate fills them from a StoreBean, and onClick sends a tap either to the store detail
 * screen or to the product detail screen for the tapped card, using the same card indices that
 * onBindUpdate made visible.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.view.CBProductView;
import com.alreza.lib.base.AndRecycleAdapter;
import com.alreza.lib.widget.CircleImageView;

public class QuanziRAdapter extends AndRecycleAdapter<StoreBean> {

    public QuanziRAdapter(Context context) {
        super(context);
    }

    public QuanziRAdapter(Context context, View headerView, View footerView) {
        super(context, headerView, footerView);
    }

    @Override
    public int getItemViewDataType() {
        return 0;
    }

    @Override
    public AndViewHolder onCreateViewDataHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take layout params from
        // the RecyclerView without being added to it at this point.
        return new QuanZiHV(LayoutInflater.from(mContext).inflate(R.layout.item_list_quanzi, parent, false));
    }

    public class QuanZiHV extends AndViewHolder {
        private CircleImageView headCIV;
        private TextView titleTV;
        private TextView contentTV;
        private CBProductView cb01;
        private CBProductView cb02;
        private CBProductView cb03;
        private TextView positionTV;

        public QuanZiHV(View itemView) {
            super(itemView);
        }

        @Override
        protected void onCreateView(View rootView) {
            headCIV = (CircleImageView) rootView.findViewById(R.id.item_quanzi_head_civ);
            titleTV = findTV(R.id.item_quanzi_head_title_tv);
            contentTV = findTV(R.id.item_quanzi_head_content_tv);
            cb01 = (CBProductView) rootView.findViewById(R.id.product_view_01_cbv);
            cb02 = (CBProductView) rootView.findViewById(R.id.product_view_02_cbv);
            cb03 = (CBProductView) rootView.findViewById(R.id.product_view_03_cbv);
            positionTV = findTV(R.id.position_name_tv);
            // positionTV gets no click listener, so taps on the address are not routed to onClick.
            headCIV.setOnClickListener(this);
            titleTV.setOnClickListener(this);
            contentTV.setOnClickListener(this);
            cb01.setOnClickListener(this);
            cb02.setOnClickListener(this);
            cb03.setOnClickListener(this);
        }

        @Override
        public void onBindUpdate(StoreBean bean, int position) {

            // The head image URL is derived from the store's mobile number through
            // MD5Util.getMD5Url.
            ImageUtil.loadHeadImg(mContext, MD5Util.getMD5Url(bean.mobile), headCIV);
            titleTV.setText(bean.storeName);
            contentTV.setText(bean.bossName);
            positionTV.setText(bean.companyAdderssDel);

            // All three cards are set INVISIBLE first, in both branches, because a recycled holder
            // may still show the cards of a store bound earlier; INVISIBLE keeps the cards' layout
            // space rather than collapsing it.
            if (bean.goodsInfos == null || bean.goodsInfos.size() == 0){
                cb01.setVisibility(View.INVISIBLE);
                cb02.setVisibility(View.INVISIBLE);
                cb03.setVisibility(View.INVISIBLE);
            }else {
                int count = bean.goodsInfos.size();
                cb01.setVisibility(View.INVISIBLE);
                cb02.setVisibility(View.INVISIBLE);
                cb03.setVisibility(View.INVISIBLE);
                // Cards are then revealed in order for the first products, capped at three: a
                // store with 2 products shows cb01 and cb02 while cb03 stays invisible, and
                // products past the third are never shown. Each card gets its product image, with
                // the "!app.220" argument, and the prefer price formatted by
                // MoneyEncoder.getRMBStyle.
                if (count > 0){
                    cb01.setVisibility(View.VISIBLE);
                    MyApplication.imageProductImg(bean.goodsInfos.get(0).image, cb01.getImage(), "!app.220");
                    cb01.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(0).preferPrice));
                }
                if (count > 1){
                    cb02.setVisibility(View.VISIBLE);
                    MyApplication.imageProductImg(bean.goodsInfos.get(1).image, cb02.getImage(), "!app.220");
                    cb02.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(1).preferPrice));
                }
                if (count > 2){
                    cb03.setVisibility(View.VISIBLE);
                    MyApplication.imageProductImg(bean.goodsInfos.get(2).image, cb03.getImage(), "!app.220");
                    cb03.setText(MoneyEncoder.getRMBStyle(bean.goodsInfos.get(2).preferPrice));
                }
            }
        }

        @Override
        public void onClick(View view, StoreBean bean) {
            // The bundle is filled only for card taps; taps on the head, title or content all open
            // ShopDetailActivity with the store id.
            Bundle bundle = new Bundle();
            switch (view.getId()){
                case R.id.item_quanzi_head_civ:
                case R.id.item_quanzi_head_title_tv:
                case R.id.item_quanzi_head_content_tv:
                    ShopDetailActivity.jumpActivity(mContext, bean.storeId);
                    break;
                // Card n reads goodsInfos.get(n - 1), which exists whenever the card can be
                // tapped, since onBindUpdate shows card n only when there are at least n products
                // and an invisible view receives no taps. Each product opens through
                // CommonActivity with TYPE_PRODUCT_DETAIL and the goods id under "type_goods_id".
                case R.id.product_view_01_cbv:
                    bundle.putLong("type_goods_id", bean.goodsInfos.get(0).id);
                    mContext.startActivity(CommonActivity.getLaunchIntent(mContext, CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
                    break;
                case R.id.product_view_02_cbv:
                    bundle.putLong("type_goods_id", bean.goodsInfos.get(1).id);
                    mContext.startActivity(CommonActivity.getLaunchIntent(mContext, CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
                    break;
                case R.id.product_view_03_cbv:
                    bundle.putLong("type_goods_id", bean.goodsInfos.get(2).id);
                    mContext.startActivity(CommonActivity.getLaunchIntent(mContext, CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
                    break;
            }
        }

        @Override
        public void onItemClick(StoreBean bean, int position) {
        }
    }

}

/*
 * Shows one transaction's details from the TurnoverListBean passed under the "bean" extra of the
 * host activity's intent. bindView looks up the views and then calls initData, which fills them;
 * the payment method and status labels are fixed strings rather than values from the bean.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.TurnoverListBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.alreza.lib.widget.CircleImageView;

/**
 * Description: 交易详情 
 *
 */
public class FragmentDealDetail extends BaseFragment{

    private TextView priceText;
    private CircleImageView headImg;
    private TextView receiveName,receiveMobile;
    private TextView chargeText;
    private TextView costMobile;
    private TextView dealMethod;
    private TextView costCard;
    private TextView dealStatus;
    private TextView dealTime;
    private TextView receiveCard,serialNum;
    
    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("交易详情");
        hideActionTVRight();
        priceText = (TextView) view.findViewById(R.id.deal_detail_price);
        headImg = (CircleImageView) view.findViewById(R.id.deal_detail_head);
        receiveName = (TextView) view.findViewById(R.id.deal_detail_name);
        receiveMobile = (TextView) view.findViewById(R.id.deal_detail_receive_mobile);
        chargeText = (TextView) view.findViewById(R.id.deal_detail_charge);
        costMobile = (TextView) view.findViewById(R.id.deal_detail_cost_mobile);
        dealMethod = (TextView) view.findViewById(R.id.deal_detail_deal_method);
        dealStatus = (TextView) view.findViewById(R.id.deal_detail_deal_status);
        dealTime = (TextView) view.findViewById(R.id.deal_detail_deal_time);
        serialNum = (TextView) view.findViewById(R.id.deal_detail_serial_num);
        // Must come after every findViewById above, since initData writes into those fields.
        initData();
    }
    
    private void initData() {
        // Requires the intent to carry a TurnoverListBean under "bean"; if it is missing, the next
        // line throws when it reads a field.
        TurnoverListBean bean = (TurnoverListBean) getActivity().getIntent().getSerializableExtra("bean");
        // The avatar is loaded from a URL that MD5Util builds from the shipping mobile number.
        ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(bean.shippingMobile), headImg);
        // Adding an empty string turns getRMBStyle's result into a String for setText, whatever
        // type it returns.
        priceText.setText(MoneyEncoder.getRMBStyle(bean.orderPrice)+"");
        receiveName.setText(bean.shippingPerson);
        receiveMobile.setText(bean.shippingMobile);        
        costMobile.setText(bean.shippingMobile);
        chargeText.setText(bean.orderPoundage);
        serialNum.setText(bean.orderCode);
        dealTime.setText(bean.createTime);
        dealMethod.setText("即付宝");
        dealStatus.setText("交易成功");
    }
    
    @Override
    public String getPageName() {        
        return FragmentDealDetail.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_deal_detail;
    }
    
    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    /**
     * Left empty, so clicks routed here have no effect.
     */
    @Override
    public void onViewClick(View v) {
        
    }

}

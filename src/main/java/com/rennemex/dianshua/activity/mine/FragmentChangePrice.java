/*
 * Shows one order's goods and current price and lets the user submit a new price within an allowed
 * range. bindView wires the views and list adapter, reads the order id from the fragment arguments
 * and calls getOrderDetail. That request fills the header views, replaces the goods list and
 * stores the allowed range in priceArr. onViewClick validates the typed price against that range,
 * may ask about extra decimals, then calls changePrice, which rounds to two decimals, submits, and
 * on success finishes the host activity with result code 2.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.ToolUtil;
import com.rennemex.dianshua.view.MyListView;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both requests are bound to the DESTROY event through bindUntilEvent, so their callbacks stop
 * once the fragment is destroyed.
 */
public class FragmentChangePrice extends BaseFragment{
	private Button comfirmBtn;
	/**
	 * Stays 0 when the fragment has no arguments, and it is narrowed to int in both API calls.
	 */
	private long orderId=0;
	/**
	 * Allowed price range, with index 0 shown as the lower bound and index 1 as the upper. It
	 * stays null until the order detail arrives, and the range checks are skipped while it is
	 * null.
	 */
	private double[] priceArr;
	private TextView orderOldPrice;
	private EditText orderNowPrice;
	private MyAdapter adapter;
	/**
	 * Backing list for MyAdapter. It starts empty so getCount returns 0 before the detail loads.
	 */
	private List<OrderDetailBean.OrderGoodsListBean> totalList = new ArrayList<OrderDetailBean.OrderGoodsListBean>();
	private MyListView listview;
	
    private TextView orderIdText;
    private TextView orderCreateTime;
    private CircleImageView shopHead;
    private TextView shopName;
    private TextView orderSign;
    /**
     * Parsed input kept in fields between onViewClick and changePrice, because the dialog's
     * positive button calls changePrice later.
     */
    private double nowPrice;
    private String nowPriceStr;
    private OrderDetailBean orderBean;
    
    @Override
    public int getContentLayoutId()
    {
        return R.layout.fg_modify_price;
    }
    
    /**
     * 是否展示标题
     */
    @Override
    public boolean isDisplayDefaultActionTV()
    {
        return true;
    }
    
    @Override
    public void bindView(View v)
    {
        super.bindView(v);
        setActionTVTitle("修改价格");
        hideActionTVRight();
        orderIdText = (TextView) v.findViewById(R.id.order_id);
        orderCreateTime = (TextView) v.findViewById(R.id.order_creater_time);
        shopHead = (CircleImageView) v.findViewById(R.id.order_shop_head);
        shopName = (TextView) v.findViewById(R.id.order_shop_name);
        orderOldPrice = (TextView) v.findViewById(R.id.order_old_price);
        orderSign = (TextView) v.findViewById(R.id.order_sign);
        orderNowPrice = (EditText) v.findViewById(R.id.order_now_price);
        comfirmBtn=(Button) v.findViewById(R.id.change_price_comfirm_btn);
        comfirmBtn.setOnClickListener(this);
        listview = (MyListView) v.findViewById(R.id.order_modify_listview);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        
        // Without arguments nothing is fetched, so the list stays empty and priceArr stays null.
        if(getArguments()!=null){
            orderId=getArguments().getLong("type_order_id");
            getOrderDetail(orderId);
        }
    }

    /***
     * 订单详情
     */
    public void getOrderDetail(long orderId)
    {
        // The request runs on the io scheduler and delivers to the main thread, which is why
        // onNext can touch views directly.
        BBCApi.getIntance().getOrderDetail((int)orderId).compose(this.<OrderDetailBean> bindUntilEvent(FragmentEvent.DESTROY))
        /** 后台执行 **/
        .subscribeOn(Schedulers.io())
        /** 前台返回 **/
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderDetailBean>()
        {
            @Override
            public void onCompleted()
            {
                Log.i("123", "onCompleted: ");
            }

            @Override
            public void onError(Throwable e)
            {
                Log.i("123", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(OrderDetailBean bean)
            {
                Log.i("123", "onNext: " + bean.toString());
                if (bean != null)
                {
                    orderBean = bean;
                    // A null or empty goods list leaves the previous list in place. Otherwise the
                    // adapter gets the bean's list itself, because getCount and getView read
                    // totalList on every call.
                    if (orderBean.orderGoodsList != null && orderBean.orderGoodsList.size() > 0)
                    {
                        totalList = orderBean.orderGoodsList;
                        adapter.notifyDataSetChanged();
                    }
                    orderIdText.setText(""+orderBean.orderId);
                    // Shows createTime with its last four characters cut off.
                    orderCreateTime.setText(bean.createTime.substring(0, bean.createTime.length() - 4));
                    shopName.setText(ToolUtil.hidePhoneNum(bean.shippingMobile));
                    orderOldPrice.setText(MoneyEncoder.getRMBStyle(bean.orderOldPrice));
                    // The same bounds feed the hint here and the messages in onViewClick, each
                    // formatted with two decimals.
                    priceArr = MoneyEncoder.getModifyPriceArea(bean.orderPrice);
                    orderNowPrice.setHint("请输入" + String.format("%.2f", priceArr[0]) + "-" + String.format("%.2f", priceArr[1])
                            + "间的数值");
                    
                }
            }
        });
    }

    @Override
    public String getPageName()
    {
        return FragmentChangePrice.class.getSimpleName();
    }

    @Override
    public void onViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.change_price_comfirm_btn:
                // Every rejection path clears the field and hides orderSign before returning, so
                // the user starts from an empty input.
                if (TextUtils.isEmpty(orderNowPrice.getText().toString()))
                {
                    showToast("请输入现在的价格");
                    orderNowPrice.setText("");
                    orderSign.setVisibility(View.GONE);
                    return;
                }
                nowPriceStr = orderNowPrice.getText().toString();
                try
                {
                    nowPrice = Double.parseDouble(nowPriceStr);
                }
                catch (NumberFormatException e)
                {
                    showToast("请输入现在的价格");
                    orderNowPrice.setText("");
                    orderSign.setVisibility(View.GONE);
                    return;
                }
                // Each bound is rounded to two decimals with Locale.US so the formatted text
                // always uses '.' and parses back. For example, an upper bound of 12.346 becomes
                // 12.35, so an input of 12.35 passes.
                if (priceArr != null && nowPrice > Double.parseDouble(String.format(Locale.US, "%.2f", priceArr[1])))
                {
                    showToast("请输入" + String.format("%.2f", priceArr[0]) + "-" + String.format("%.2f", priceArr[1]) + "之间的数值");
                    orderNowPrice.setText("");
                    orderSign.setVisibility(View.GONE);
                    return;
                }
                if (priceArr != null && nowPrice < Double.parseDouble(String.format(Locale.US, "%.2f", priceArr[0])))
                {
                    showToast("请输入" + String.format("%.2f", priceArr[0]) + "-" + String.format("%.2f", priceArr[1]) + "之间的数值");
                    orderNowPrice.setText("");
                    orderSign.setVisibility(View.GONE);
                    return;
                }
                // Inputs without a '.' go straight to changePrice. Only inputs with more than two
                // fractional digits trigger the confirmation dialog.
                if (nowPriceStr.contains("."))
                {
                    // 小数位超过两位时询问是否保留两位
                    if (nowPriceStr.split("\\.", -1)[1].toCharArray().length > 2)
                    {
                        new AlertDialog.Builder(getActivity()).setMessage("您输入的小数位数过多，是否同意保留2位有效数字？")
                                .setPositiveButton("同意", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // nowPrice was already range-checked, and changePrice does
                                        // the rounding the dialog asks about.
                                        changePrice();
                                    }
                                }).setNegativeButton("重新输入", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Choosing to re-enter resets the field the same way the
                                        // validation failures do.
                                        orderNowPrice.setText("");
                                        orderSign.setVisibility(View.GONE);
                                        return;
                                    }
                                }).create().show();
                    }
                    else
                        changePrice();
                }
                else
                    changePrice();
                break;
        }
    }
    public void changePrice()
    {
        // 保留两位有效数值
        nowPriceStr = String.format(Locale.US, "%.2f", nowPrice);
        // nowPriceStr was just rewritten from nowPrice with two decimals, so 7 is sent as "7.00"
        // and 9.999 as "10.00".
        BBCApi.getIntance().putChangePrice((int)orderId, nowPriceStr).compose(this.<BaseBean>bindUntilEvent(FragmentEvent.DESTROY))
        /** 后台执行 **/
        .subscribeOn(Schedulers.io())
        /** 前台返回 **/
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean>()
        {
            @Override
            public void onCompleted()
            {
                Log.i("123", "onCompleted: ");
            }

            @Override
            public void onError(Throwable e)
            {
                Log.i("123", "onError: " + e.getMessage());
                // A failed request only shows a toast. The screen stays open, so the user can try
                // again.
                showToast("修改价格失败");
            }

            @Override
            public void onNext(BaseBean bean)
            {
                Log.i("123", "onNext: " + bean.toString());
                if (bean != null)
                {
                    showToast("修改价格成功");
                    // Result code 2 tells the launching activity that the price changed, and
                    // finish closes this screen.
                    getActivity().setResult(2);
                    getActivity().finish();
                }
            }
        });
    }
    
    /**
     * Adapter for the goods list. It reads the outer totalList directly, so swapping that field
     * and calling notifyDataSetChanged is enough to refresh it.
     */
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return totalList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return totalList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position is used as the id, since the goods beans supply no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on each call and convertView is not reused.
            convertView = getAndActivity().getLayoutInflater().inflate(R.layout.item_inner_order_detail, null);
            ImageView imgView = (ImageView) convertView.findViewById(R.id.order_inner_img);
            TextView nameView = (TextView) convertView.findViewById(R.id.order_inner_name);
            TextView introView = (TextView) convertView.findViewById(R.id.order_inner_introduce);
            TextView unitPriceView = (TextView) convertView.findViewById(R.id.order_inner_unit_price);
            TextView countView = (TextView) convertView.findViewById(R.id.order_inner_count);
            // The image URL is passed to MyApplication together with the size suffix string
            // exactly as written.
            MyApplication.imageProductImg(totalList.get(position).goodsImg, imgView, "!app.220");
            nameView.setText(totalList.get(position).goodsName);
            introView.setText(totalList.get(position).specDesc);
            // The quantity is shown with an "X" prefix, so 3 appears as "X3".
            countView.setText("X" + totalList.get(position).goodsInfoNum);
            return convertView;
        }
    }
}

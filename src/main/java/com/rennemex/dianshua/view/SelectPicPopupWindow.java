/*
 * Builds a bottom payment popup from an inflated layout, showing amount, order number and product
 * name, with three payment buttons that all report to one caller-supplied click listener. Each
 * constructor calls init first, which inflates the view and binds the fields, and only then fills
 * the text views, so no field is used before it exists. Closing the popup, by the close icon or by
 * a tap above the content panel, dismisses it and shows a payment-cancelled toast.
 */
package com.rennemex.dianshua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.ToolUtil;

public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_card, btn_NFC, btn_scan;
    private View mMenuView;
    private TextView tv_pay_money, tv_order, tv_order_name;
    private ImageView iv_close;

    /**
     * 支付弹出框
     *
     * @param context
     * @param itemsOnClick
     * @param money        金额文本
     * @param orderId
     */
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                String money, String orderId, String productName) {
        super(context);
        init(context, itemsOnClick);
        // An empty or null product name falls back to a placeholder so the name line is never
        // blank.
        if (TextUtils.isEmpty(productName)) {
            productName = "暂无商品名称";
        }
        tv_pay_money.setText(money);
        tv_order.setText(orderId);
        tv_order_name.setText(productName);
    }

    /**
     * 支付弹出框
     *
     * @param context
     * @param itemsOnClick
     */
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int showTextType, OrderDetailBean bean) {
        super(context);
        init(context, itemsOnClick);
        // The formatted price doubles as the name text. When it is non-empty, types 4, 5 and 6
        // each get their own face-to-face prefix, and any other type shows the bare price. Only an
        // empty price falls through to the goods list.
        String productName = MoneyEncoder.getRMBStyle(bean.orderPrice);
        if (!TextUtils.isEmpty(productName)) {
            if (showTextType == 5) {
                productName = "当面收款：" + productName;
            } else if (showTextType == 6) {
                productName = "当面收钱：" + productName;
            } else if (showTextType == 4) {
                productName = "当面付款：" + productName;
            }
        } else {
            if (bean.orderGoodsList != null && !bean.orderGoodsList.isEmpty()) {
                // With several goods only the first name is shown, followed by "等"; e.g. two items
                // named A and B display "A等".
                if (bean.orderGoodsList.size() > 1) {
                    productName = bean.orderGoodsList.get(0).goodsName + "等";
                } else {
                    productName = bean.orderGoodsList.get(0).goodsName;
                }
            } else {
                productName = "暂无商品名称";
            }
        }
        tv_pay_money.setText(MoneyEncoder.getRMBStyle(bean.orderPrice));
        // Concatenating an empty string turns the id into text, so setText treats it as text
        // rather than as a resource id if orderId is numeric.
        tv_order.setText(bean.orderId + "");
        tv_order_name.setText(productName);
    }

    private void init(final Activity context, View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        iv_close = (ImageView) mMenuView
                .findViewById(R.id.iv_close);
        tv_pay_money = (TextView) mMenuView
                .findViewById(R.id.tv_pay_money);
        tv_order = (TextView) mMenuView
                .findViewById(R.id.tv_order);
        tv_order_name = (TextView) mMenuView
                .findViewById(R.id.tv_order_name);
        btn_card = (Button) mMenuView
                .findViewById(R.id.btn_card);
        btn_NFC = (Button) mMenuView.findViewById(R.id.btn_NFC);
        btn_scan = (Button) mMenuView.findViewById(R.id.btn_scan);
        // 取消按钮
        iv_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
                ToolUtil.show(context, "支付取消");
            }
        });
        // 设置按钮监听
        btn_card.setOnClickListener(itemsOnClick);
        btn_NFC.setOnClickListener(itemsOnClick);
        btn_scan.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        // 实例化一个ColorDrawable颜色为白色
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置SelectPicPopupWindow弹出窗体所在的块的响应事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge, in root-view coordinates, is the cut-off, and y below it
                // means the finger was lifted in the area above the panel. E.g. with top 400, a
                // release at y 250 dismisses, while a release at 500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                        ToolUtil.show(context, "支付取消");
                    }
                }
                // Returning true consumes every touch on the root, including the down event, so
                // the ACTION_UP of the same gesture still arrives here.
                return true;
            }
        });

    }

}

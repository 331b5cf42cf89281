/*
 * A TextView used as an order action button: changeStyleByStatus maps each of six status codes to
 * a background shape, a fixed label and a text colour. Backgrounds are shared: the pay shape
 * serves codes 0, 3 and 5, and the modify-price shape serves codes 2 and 4. Any other code leaves
 * the view unchanged.
 */
package com.rennemex.dianshua.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennemex.dianshua.R;

public class SelectButton extends TextView {
    //支付状态
    public static final int STATUS_PAY = 0;
    //关闭订单
    public static final int STATUS_CLOSE_ORDER = 1;
    //修改价格
    public static final int STATUS_MODIFY_PRICE = 2;
    //帮他提款
    public static final int STATUS_HELP_DRAW_MONEY = 3;
    //联系客服
    public static final int STATUS_CONTACT_CUSTOMER = 4;
    //延期收款
    public static final int STATUS_DEFERED_PAYMENT = 5;

    public SelectButton(Context context) {
        // The constructors chain down to the three-argument one, with no attributes and style 0.
        this(context, null);
    }

    public SelectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按钮的状态
     *
     * @param status
     */
    public void changeStyleByStatus(int status) {
        // Each case sets the background, label and colour together and then invalidates so the
        // view redraws; a new status needs both a constant and a case here.
        switch (status) {
            case STATUS_PAY:
                setBackgroundResource(R.drawable.shape_button_pay);
                setText("付款");
                setTextColor(Color.WHITE);
                invalidate();
                break;
            case STATUS_CLOSE_ORDER:
                setBackgroundResource(R.drawable.shape_button_close_order);
                setText("关闭订单");
                setTextColor(Color.WHITE);
                invalidate();
                break;
            case STATUS_MODIFY_PRICE:
                setBackgroundResource(R.drawable.shape_button_modify_price);
                setText("修改价格");
                setTextColor(Color.WHITE);
                invalidate();
                break;
            case STATUS_HELP_DRAW_MONEY:
                // The only status whose text is not white; its colour comes from a parsed hex
                // string.
                setBackgroundResource(R.drawable.shape_button_pay);
                setText("帮他提款");
                setTextColor(Color.parseColor("#325cb0"));
                invalidate();
                break;
            case STATUS_CONTACT_CUSTOMER:
                setBackgroundResource(R.drawable.shape_button_modify_price);
                setText("联系客服");
                setTextColor(Color.WHITE);
                invalidate();
                break;
            case STATUS_DEFERED_PAYMENT:
                setBackgroundResource(R.drawable.shape_button_pay);
                setText("延期收款");
                setTextColor(Color.WHITE);
                invalidate();
                break;
            default:
                break;
        }
    }
}

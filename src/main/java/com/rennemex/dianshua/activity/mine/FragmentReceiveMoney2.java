/*
 * Shows the store's collection QR code. Optional money and info arguments are read and echoed in a
 * toast. The image is loaded into the ImageView by the host BaseActivity's image helper, from a
 * backend URL built from a server base and the customer's storeId.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;

/**
 * 二维码收款
 * 展示查询二维码
 *
 */
public class FragmentReceiveMoney2 extends BaseFragment {

    private String info;
    private double money;
    private ImageView QRImage;

    @Override
    public String getPageName() {
        return FragmentReceiveMoney2.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_receive_money2;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("收款-二维码");
        hideActionTVRight();
        // Without arguments, money stays 0.0 and info null; both are used only in the toast.
        if (getArguments() != null) {
            money = getArguments().getDouble("money");
            info = getArguments().getString("info");
            showToast("money:" + money + ",info:" + info);
        }
        // The server base comes from the ip.server.url system property, with a built-in default,
        // and the path ends in storeId plus ".htm". The host must be a BaseActivity for the cast
        // below.
        QRImage = (ImageView) v.findViewById(R.id.QR_code);
        ((BaseActivity) getActivity()).image(System.getProperty("ip.server.url", "http://203.0.113.10:9090/") + "rennemex-backend/api/qrcode/store/" + CBAPIHelper.getCustomersBean().storeId + ".htm", QRImage);
    }

    @Override
    public void onViewClick(View v) {

    }
}

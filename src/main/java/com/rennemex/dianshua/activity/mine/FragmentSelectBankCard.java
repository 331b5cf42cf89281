/*
 * Lets the user pick a horizontal or vertical bank-card scan. It starts BankCardUtil with a JSON
 * orientation option and request code 20, and forwards the scan result to other screens through
 * EventBus before closing.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.view.View;

import cn.lansatec.libproject.util.BankCardUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.ScanBankCardBean;
import com.rennemex.dianshua.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class FragmentSelectBankCard extends BaseFragment {

    @Override
    public String getPageName() {
        return FragmentSelectBankCard.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_select_bank_card;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        initView(view);
    }

    private void initView(View view) {

        view.findViewById(R.id.view_left).setOnClickListener(this);
        view.findViewById(R.id.txt_horizontal_scan).setOnClickListener(this);
        view.findViewById(R.id.txt_vertical_scan).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.view_left:
                getActivity().finish();
                break;
            case R.id.txt_horizontal_scan:
                // The same request code 20 is checked in onActivityResult; changing one without
                // the other drops the result.
                BankCardUtil.start(getContext(), "{\"orientation\":\"HORIZONTAL\"}", 20);
                break;
            case R.id.txt_vertical_scan:
                BankCardUtil.start(getContext(), "{\"orientation\":\"VERTICAL\"}", 20);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The activity is finished and the result posted for every result code, including a
        // cancelled scan. EventBus subscribers must therefore check getResultCode and cope with a
        // null data intent.
        if (requestCode == 20) {
            getActivity().finish();
            ScanBankCardBean beanReturnFromServer = new ScanBankCardBean();
            beanReturnFromServer.setData(data);
            beanReturnFromServer.setResultCode(resultCode);
            EventBus.getDefault().post(beanReturnFromServer);
        }
    }
}

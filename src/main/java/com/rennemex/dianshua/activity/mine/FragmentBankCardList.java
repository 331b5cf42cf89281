/*
 * Shows the bank names from the BankListBean argument as a plain text list and, on a tap, closes
 * the activity with the chosen bank entry as its result. The name list is built in the same order
 * as banks, so a list position picked by the user indexes straight back into banks.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.api.entity.bean.BankListBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank picker (开户行): lists the banks passed in the "bankcardlist" argument. Picking one returns
 * it to the caller as "result" with result code 201.
 */
public class FragmentBankCardList extends BaseFragment {
    public static final int RESULT_BANK_SELECTED = 201;

    /**
     * Starts as an empty list, so a missing argument or a bean without banks still reaches the
     * loop below and shows the empty text.
     */
    private List<BankListBean.ResultBeanBean> banks = new ArrayList<>();

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("选择开户行");
        hideActionTVRight();
        // Without arguments, a missing bean or a null resultBean, banks keeps its empty default.
        if (getArguments() != null) {
            BankListBean bean = (BankListBean) getArguments().getSerializable("bankcardlist");
            if (bean != null && bean.getResultBean() != null) {
                banks = bean.getResultBean();
            }
        }
        // names runs parallel to banks, index for index: the adapter shows names while the click
        // handler reads banks at the same position.
        List<String> names = new ArrayList<>();
        for (BankListBean.ResultBeanBean bank : banks) {
            names.add(bank.getBankName());
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_news);
        TextView empty = (TextView) view.findViewById(R.id.tv_empty);
        empty.setText("暂无可选开户行");
        // The empty view appears whenever the adapter holds no names.
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The bank entry implements Serializable, which lets it travel as an Intent extra.
                data.putExtra("result", banks.get(position));
                // The result is set before finish, so the caller's onActivityResult sees code 201
                // with "result".
                getActivity().setResult(RESULT_BANK_SELECTED, data);
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public String getPageName() {
        return FragmentBankCardList.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_news;
    }

    @Override
    public void onViewClick(View view) {
    }
}

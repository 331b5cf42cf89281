/*
 * Shows a securities menu whose five entries are wired to onViewClick in initView. Four entries
 * open a web page in BackWebViewActivity, passing its address under the "url" extra. The account
 * entry first posts a statistics request. Once that request finishes, with success or error, it
 * opens the account-opening page in OpenMainActivity. Both callbacks check isAdded() first, so the
 * page is opened only while the fragment is still attached.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.view.View;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.XmlRequest;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.jalvirex.android.ui.OpenMainActivity;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

/**
 * @desc 网络证券
 */
public class FragmentNetworkSecurities extends BaseFragment {

    @Override
    public String getPageName() {
        return FragmentNetworkSecurities.class.getSimpleName();
    }

    /**
     * Returning true turns on the default action title view that bindView then labels with
     * setActionTVTitle.
     */
    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("网信证券");
        initView(view);
    }

    /**
     * The fragment itself is the listener for all five views, so their taps reach onViewClick; a
     * view not registered here never reaches that switch.
     */
    private void initView(View view) {
        view.findViewById(R.id.tv_net_online).setOnClickListener(this);
        view.findViewById(R.id.tv_net_optional).setOnClickListener(this);
        view.findViewById(R.id.tv_net_opinion).setOnClickListener(this);
        view.findViewById(R.id.tv_net_column).setOnClickListener(this);
        view.findViewById(R.id.tv_net_account).setOnClickListener(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_network_securities;
    }

    /**
     * An id not matched by any case falls through the switch and nothing happens.
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_net_online: //行情
                // BackWebViewActivity gets the page address under the "url" key; the other web
                // entries below pass their addresses the same way.
                startActivity(new Intent(getActivity(), BackWebViewActivity.class)
                        .putExtra("url", "https://info.securities.example:8001/m/hq/index.html"));
                break;
            case R.id.tv_net_optional: //自选股
                startActivity(new Intent(getActivity(), BackWebViewActivity.class)
                        .putExtra("url", "https://info.securities.example:8001/m/hq/index.html#!/hq/zxgList.html"));
                break;
            case R.id.tv_net_opinion: //投顾观点
                startActivity(new Intent(getActivity(), BackWebViewActivity.class)
                        .putExtra("url", "http://info.securities.example/m/wx/#!/info/newsList.html"));
                break;
            case R.id.tv_net_column:
                startActivity(new Intent(getActivity(), BackWebViewActivity.class)
                        .putExtra("url", "http://info.securities.example/m/wx/#!/newcolumn/newsList.html"));
                break;
            // This entry does not open a page directly; the page opens from the request callbacks
            // in wangxinOpenAccountStatistics.
            case R.id.tv_net_account:
                wangxinOpenAccountStatistics();
                break;
        }
    }

    /**
     * @desc 网信开户统计，请求结束后进入开户页面
     */
    private void wangxinOpenAccountStatistics() {
        // A new request is built on each tap, so repeated taps send repeated reports and can open
        // the account page more than once.
        XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.payments.example/unifiedAction.do");
        JfXmlRequestParams requestParams = new JfXmlRequestParams();
        requestParams.setApi("NetworkLetterSecurities.Req");
        // The mobile number comes from the current customer record, and the user name is the real
        // name stored in shared preferences under SP_KEY_REALNAME.
        requestParams.put("mobileNo", CBAPIHelper.getCustomersBean().mobile);
        requestParams.put("userName", SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_REALNAME));
        // Both callbacks end the same way: the response or error is only logged, and the same
        // account-opening address is launched in either case.
        xmlRequest.post(requestParams, new PipeResponse() {
            @Override
            public void success(int op, Object s) {
                // The page was left before the answer came: there is no activity to open it from.
                if (!isAdded()) {
                    return;
                }
                LogUtils.e(s.toString());
                Intent intent = new Intent(getActivity(), OpenMainActivity.class);
                intent.putExtra("url", "https://account.securities.example:8010/httpsh5/m/openAccount/views/account/index.html?sign_channel=2&system_code=0000000012&branch_no=0360");
                startActivity(intent);

            }

            @Override
            public void error(int op, Object e) {
                // The same detachment guard as in success, since getActivity() has no activity to
                // start from once the fragment is removed.
                if (!isAdded()) {
                    return;
                }
                LogUtils.e(e.toString());
                Intent intent = new Intent(getActivity(), OpenMainActivity.class);
                intent.putExtra("url", "https://account.securities.example:8010/httpsh5/m/openAccount/views/account/index.html?sign_channel=2&system_code=0000000012&branch_no=0360");
                startActivity(intent);
            }

        });
    }
}

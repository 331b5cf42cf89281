/*
 * Real-name verification screen that picks a layout from the stored auth status and a repayment
 * flag, then fills in that layout. getContentLayoutId reads both values through CBAPIHelper and
 * caches them in fields. bindView relies on those cached fields to decide which views exist, so
 * getContentLayoutId must have run first. bindView always starts a sales-man query whose result is
 * stored through CBAPIHelper. On the failure layout it also posts an XML UserInfoQuery request and
 * shows the returned remark as the reason. The repayment flag is cleared at the end of binding.
 * Clicks open upload or how-to screens via CommonActivity, or a dialog that offers to dial the
 * contact number.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;
import com.dramevex.pipe.utils.SaveFileUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.text.MessageFormat;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实名认证
 *
 */
public class FragmentRealName extends BaseFragment {

    /**
     * Stays empty until getContentLayoutId caches the stored value.
     */
    private String authStatus = "";
    private boolean isRepayment;

    /**
     * With repayment false, "2" or "D" gives the in-progress layout and "3" the success layout.
     * Every other value, including "4", "C", empty or null, gives the failure layout. With
     * repayment true, fg_real_auth is used whatever the status; for example, status "3" with
     * repayment true still shows fg_real_auth.
     */
    @Override
    public int getContentLayoutId() {
        // Both lookups happen here rather than in bindView because the layout must be chosen
        // before any view exists.
        authStatus = CBAPIHelper.getAuthFlag(getActivity());
        isRepayment = CBAPIHelper.getRepayment(getActivity());
        if (!isRepayment) {
            if ("2".equals(authStatus) || "D".equals(authStatus)) {//认证中
                return R.layout.fg_real_auth_ing;
            } else if ("3".equals(authStatus)) {// 认证成功
                return R.layout.fg_real_auth_success;
            } else if ("4".equals(authStatus) || "C".equals(authStatus)) {// 认证失败
                return R.layout.fg_real_auth_false;
            } else {
                return R.layout.fg_real_auth_false;
            }
        } else {
            return R.layout.fg_real_auth;
        }
    }

    @Override
    public String getPageName() {
        return FragmentRealName.class.getSimpleName();
    }

    /**
     * Each of these is found only in the bindView branch whose layout is in use, so the rest stay
     * null for that screen.
     */
    private TextView authing_info;
    private TextView name;
    private TextView cardId;
    private TextView reason;
    private TextView mobile;
    private TextView howTo;
    private AlertDialog dialog;

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("实名认证");
        hideActionTVRight();
        // Runs for every layout, before the status branches.
        getSalesMan();
        if (!isRepayment) {
            if ("2".equals(authStatus) || "D".equals(authStatus)) {    //认证中
                authing_info = (TextView) v.findViewById(R.id.authing_info);
                String str = "您的资料已发送,我们将为您审核资料.您已经可以进行刷卡交易了,IC卡单卡单笔交易限额为<font color='#E94834'>10万元</font>,单卡单日交易限额为<font color='#E94834'>20万元</font>;磁条卡单卡单笔交易限额为<font color='#E94834'>3000元</font>,单卡单日交易限额为<font color='#E94834'>6000元</font>.您实名认证通过后账户资金方可进行清结算";
                // Html.fromHtml turns the font tags into colored spans around the limit amounts.
                authing_info.setText(Html.fromHtml(str));
                mobile = (TextView) v.findViewById(R.id.real_auth_phone);
                mobile.setText(AppConstants.CONTACT_TEL);
                // Tapping the number opens the contact dialog handled in onViewClick.
                mobile.setOnClickListener(this);
            } else if ("3".equals(authStatus) || "D".equals(authStatus)) {// 认证成功
                name = (TextView) v.findViewById(R.id.real_auth_name);
                cardId = (TextView) v.findViewById(R.id.real_auth_card_id);
                // The ID number is masked by replacing its last 8 characters with 8 asterisks; an
                // 18-character value keeps its first 10. A value of 8 characters or fewer leaves
                // the field as laid out.
                final String certPID = SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_CERTPID);
                if (!TextUtils.isEmpty(certPID)) {
                    if (certPID.length() > 8)
                        cardId.setText(certPID.substring(0, certPID.length() - 8) + "********");
                }
                // Shown as stored, with no masking.
                String readName = SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_REALNAME);
                name.setText(readName);
            } else {// 认证失败
                reason = (TextView) v.findViewById(R.id.real_auth_reason);
                howTo = (TextView) v.findViewById(R.id.real_auth_how_to);
                howTo.setOnClickListener(this);
                v.findViewById(R.id.real_auth_again).setOnClickListener(this);
                // The reason text is filled in asynchronously when the query answers.
                queryAuthErrorInfo();
            }
        } else {
            v.findViewById(R.id.real_auth).setOnClickListener(this);
        }
        // Cleared after every bind, so a setRepayment(true) affects only the next layout choice.
        CBAPIHelper.setRepayment(getActivity(), false);
    }

    private void queryAuthErrorInfo() {//查询失败信息
        SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
        XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.pay-service.example/unifiedAction.do");
        JfXmlRequestParams jfParams = new JfXmlRequestParams();
        jfParams.setApi("UserInfoQuery.Req");
        // The query is keyed by the phone number that SaveFileUtil holds.
        jfParams.put("mobileNo", saveFileUtil.getPhone());
        xmlRequest.post(jfParams, new PipeResponse() {
            @Override
            public void success(int what, Object data) {
                try {
                    LogUtils.e(data.toString());
                    String response_xml = (String) data;
                    // Only respCode "0000" takes the parsing path. The XML data element holds JSON
                    // whose resultBean field is itself a JSON string containing remark.
                    String respCode = APIXmlParse.getRespCode4Xml(response_xml);
                    if (respCode.equals("0000")) {
                        String realData = APIXmlParse.getStr4Xml(response_xml, "data");
                        JSONObject json = new JSONObject(realData);
                        String resultBeanJson = json.getString("resultBean");
                        JSONObject resultBean = new JSONObject(resultBeanJson);
                        String remark = resultBean.getString("remark");
                        LogUtils.e("remark = " + remark);
                        // An empty remark falls back to the default explanation string.
                        if (!"".equals(remark) && remark != null) {
                            reason.setText(remark);
                        } else {
                            reason.setText(R.string.auth_error_default_des);
                        }
                    } else {
                        // If the description contains "重新登录", message 5 goes to the host
                        // activity's baseHandler and no toast is shown; the host must be a
                        // BaseActivity.
                        if (APIXmlParse.getRespDesc4Xml(response_xml).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                            return;
                        }
                        showToast(APIXmlParse.getRespDesc4Xml(response_xml));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reason.setText(R.string.auth_error_default_des);
                }
            }

            @Override
            public void error(int what, Object data) {
                // A transport error shows the same default text as a parse failure.
                reason.setText(R.string.auth_error_default_des);
                LogUtils.e(data.toString());
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        // The retry, how-to and real_auth buttons finish the host activity after launching;
        // real_auth_how_to_pic opens the same how-to screen but keeps it open.
        switch (v.getId()) {
            case R.id.real_auth_again://再次认证
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));// 认证页面
                getActivity().finish();
                break;
            case R.id.real_auth_how_to://怎么认证
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_HOW_TO_PIC));// 怎么认证
                getActivity().finish();
                break;
            case R.id.real_auth_how_to_pic:
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_HOW_TO_PIC));// 怎么认证
                break;
            case R.id.real_auth_phone:
                // The message fills the resource's first two MessageFormat placeholders with a
                // site address and SERVICE_TEL.
                dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                        .setMessage(MessageFormat.format(getResources().
                                        getString(R.string.text_more_contact_info
                                        ), "http://www.contact-site.example/", AppConstants.SERVICE_TEL)
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer prefilled with CONTACT_TEL
                                // parsed as the intent URI; the user still places the call.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(AppConstants.CONTACT_TEL));
                                startActivity(intent);
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.real_auth://实名认证
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));// 认证页面
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    /**
     * 获取推荐人
     */
    private void getSalesMan() {
        // Keyed by the logged-in customer's mobile. bindUntilEvent(DESTROY) drops the subscription
        // when the fragment is destroyed, so callbacks do not run after that. The work runs on the
        // io scheduler and results arrive on the main thread.
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(FragmentRealName.this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<SalesManBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        // A failed query only logs and toasts; stored sales-man data is left as it
                        // was.
                        showToast(R.string.fragment_my_get_man_flase);
                    }

                    @Override
                    public void onNext(BaseBean<SalesManBean> salesManBean) {
                        LogUtils.e("实名认证==推荐人:    " + salesManBean.success);
                        // The success code is always stored as text. Name and phone are updated
                        // only when it equals 1, so earlier values remain otherwise.
                        CBAPIHelper.setHaveSalesMan(getActivity(), salesManBean.success + "");
                        if (salesManBean.success == 1) {
                            LogUtils.e("实名认证==推荐人:" + salesManBean.result.getSalesMan() + "    " + salesManBean.success);
                            CBAPIHelper.setSalesMan(getActivity(), salesManBean.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(getActivity(), salesManBean.result.getSalesManPhone());
                        }
                    }
                });
    }
}

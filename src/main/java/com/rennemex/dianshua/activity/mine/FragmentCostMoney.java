/*
 * A payment entry screen: the user types a payee phone number or picks one from contacts, and the
 * code validates it and chooses what happens next. The choice depends on three things: whether the
 * payee is the user's own mobile, whether a card is bound (getUserCard), and the authenFlag read
 * once in bindView. Most paths end in requestIsRegisterJf, which checks the payee with the
 * backend. It then either opens a suggest screen, or calls getAutoIsSell, which opens the pay-info
 * screen. onResume fills a grid of recent payees, and tapping one goes straight to pay-info.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.CheckEntity;
import com.rennemex.dianshua.api.entity.bean.AutoIsSell;
import com.rennemex.dianshua.api.entity.bean.RecentlyPayBean;
import com.rennemex.dianshua.api.entity.bean.StatusBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.PermissionsChecker;
import com.rennemex.dianshua.utils.ToolUtil;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;
import com.dramevex.pipe.utils.SaveFileUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentCostMoney extends BaseFragment {
    private EditText mobileText;
    private ImageView mainList;
    private Button nextBtn;
    private GridView recordGrid;
    /**
     * Reloaded on every onResume; MyAdapter and the grid click listener both read this field by
     * position, so they see whatever list the last resume loaded.
     */
    List<RecentlyPayBean.RecentlyBean> recentlyList;
    MyAdapter adapter;
    /**
     * Raw number returned by the contacts picker, kept before ToolUtil.trimMobile formats it for
     * the input field.
     */
    private String mobile;
    // 实名认证标识
    private String authenFlag;
    @Override
    public String getPageName() {
        return FragmentCostMoney.class.getSimpleName();
    }
    @Override
    public int getContentLayoutId() {
        return R.layout.fg_cost_money;
    }
    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        setActionTVTitle("付款");
        hideActionTVRight();
        mobileText = (EditText) rootView.findViewById(R.id.payee_name);
        mainList = (ImageView) rootView.findViewById(R.id.mail_list);
        mainList.setOnClickListener(this);
        nextBtn = (Button) rootView.findViewById(R.id.next_btn);
        recordGrid = (GridView) rootView.findViewById(R.id.recently_record_grid);
        nextBtn.setOnClickListener(this);
        //获取认证标识
        authenFlag=CBAPIHelper.getAuthFlag(getActivity());
        // Prefills the payee field with the user's own mobile, so pressing next without editing
        // takes the self-payment branches in onViewClick.
        mobileText.setText(CBAPIHelper.getCustomersBean().mobile);
    }
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.mail_list:
                // From API 23 contacts access is a runtime permission; when it is missing, the
                // request is made here and the picker is launched from onRequestPermissionsResult
                // instead of this click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_CODE);

                    } else {
                        // Request code 1 matches case 1 in onActivityResult, which reads the
                        // picked number back into the field.
                        startActivityForResult(new Intent(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PHONE_MAIL_LIST)), 1);
                    }
                } else {
                    // Pre-Marshmallow
                    startActivityForResult(new Intent(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PHONE_MAIL_LIST)), 1);
                }
                break;
            case R.id.next_btn:
                String cashReceiverPhone = mobileText.getText().toString().trim();
                if (TextUtils.isEmpty(cashReceiverPhone)) {
                    showToast(R.string.prompt_phone_is_null);
                    return;
                }
                // REGEX_MOBILE needs exactly 11 digits starting with 1: "13812345678" passes,
                // while "23812345678" or a 12-digit number shows the invalid-phone toast.
                if (!Pattern.matches(REGEX_MOBILE, cashReceiverPhone)) {
                    showToast(R.string.prompt_phone_is_false);
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before any dialog or network step starts.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Branch order matters: paying yourself with no card (count below 1) offers the
                // bind dialog; paying yourself with a card goes straight to the registration
                // check; paying someone else is blocked when authenFlag is "2". When paying
                // someone else with "3" or "D", a server card check runs first. Any other flag
                // when paying someone else does nothing.
                if (CBAPIHelper.getCustomersBean().mobile.equals(cashReceiverPhone) && CBAPIHelper.getUserCard(getActivity())<1) {
                    bindCardDialog(cashReceiverPhone);
                } else if (CBAPIHelper.getCustomersBean().mobile.equals(cashReceiverPhone) && CBAPIHelper.getUserCard(getActivity())>0) {
                    requestIsRegisterJf(cashReceiverPhone);

                }else if(!CBAPIHelper.getCustomersBean().mobile.equals(cashReceiverPhone) && "2".equals(authenFlag)){
                    showToast("实名认证中用户不可付款给他人");
                } else if(!CBAPIHelper.getCustomersBean().mobile.equals(cashReceiverPhone)  &&("3".equals(authenFlag)||"D".equals(authenFlag))){
                    // Final copy so the anonymous response callback can capture the payee number.
                    final String finalReceiverPhone = cashReceiverPhone;
                    final SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
                    XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.pay-service.example/unifiedAction.do");
                    JfXmlRequestParams params = new JfXmlRequestParams();
                    params.setApi("UserBindCardInfo.Req");
                    // Sends the user's own number from SaveFileUtil as mobileNo together with the
                    // payee as payPhone to the UserBindCardInfo.Req API.
                    params.put("mobileNo", saveFileUtil.getPhone());
                    params.put("payPhone", cashReceiverPhone);
                    xmlRequest.post(params, new PipeResponse() {
                        @Override
                        public void success(int statusCode, Object data) {
                            LogUtils.e(data.toString());
                            String xml = (String) data;
                            try {
                                String s = APIXmlParse.getRespCode4Xml(xml);
                                if ("0000".equals(s)) {//接口访问成功
                                    // On success the "data" element carries JSON that is parsed
                                    // into StatusBean.
                                    String d = APIXmlParse.getStr4Xml(xml, "data");
                                    StatusBean statusBean = JsonUtil.getInstance().get(d, StatusBean.class);
                                    String status = statusBean.getResultCode();
                                    // Result codes "0", "2" and "4" continue to the registration
                                    // check, and "1", "3" and "D" show the server message. Any
                                    // other code leaves the screen unchanged with no feedback.
                                    if ("0".equals(status) || "2".equals(status) || "4".equals(status)) {
                                        requestIsRegisterJf(finalReceiverPhone);
                                    } else if ("1".equals(status) || "3".equals(status) || "D".equals(status)) {
                                        showToast(statusBean.getMessage());
                                    }
                                } else {
                                    String dd = APIXmlParse.getRespDesc4Xml(xml);
                                    // A failure description containing the re-login text sends
                                    // message 5 to the host's baseHandler; the cast assumes the
                                    // host activity extends BaseActivity.
                                    if (dd.contains("重新登录")) {
                                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                                    } else {
                                        showToast(APIXmlParse.getRespDesc4Xml(xml));
                                    }
                                }
                            } catch (XmlPullParserException e) {
                                // Parse failures are only printed, so the user gets no toast in
                                // that case.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(int statusCode, Object data) {
                            showToast("获取用户信息异常，请稍后重试");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Both buttons close the dialog. "Later" still goes on to the registration check for the same
     * number. "Go bind" opens the drawing-account screen only when authenFlag is "3" or "D";
     * otherwise it first asks for real-name verification through showDialogAuth with type 2.
     */
    private void bindCardDialog(final String cashReceiverPhone) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(inflate);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        TextView textCancel = (TextView) inflate.findViewById(R.id.text_cancel);
        textCancel.setText("以后再说");
        TextView textOk = (TextView) inflate.findViewById(R.id.text_ok);
        textOk.setText("去绑定");
        TextView content = (TextView) inflate.findViewById(R.id.text_content);
        content.setText("您目前尚未绑定提款账户，是否现在去绑定？");
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestIsRegisterJf(cashReceiverPhone);
                alertDialog.cancel();
            }
        });
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("3".equals(authenFlag)||"D".equals(authenFlag)){
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING_ACCOUNT));
                } else{
                    showDialogAuth("您目前尚未进行实名认证(如已认证，请耐心等候审核)，是否现在先去认证？",2);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * OK always goes through gotoAuth. Cancel continues the payment only when type is 2, using the
     * field's current text untrimmed; other types just close the dialog.
     */
    private void showDialogAuth(String msg,final int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(inflate);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        TextView textCancel = (TextView) inflate.findViewById(R.id.text_cancel);
        TextView textOk = (TextView) inflate.findViewById(R.id.text_ok);
        TextView content=(TextView) inflate.findViewById(R.id.text_content);
        content.setText(msg);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==2){
                    requestIsRegisterJf(mobileText.getText().toString());
                }
                alertDialog.cancel();
            }
        });
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAuth();
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    private void gotoAuth(){
        // An empty flag, "0", "7", "1" or "5" all open the ID upload screen. Any other flag opens
        // the real-name screen and passes the flag under SP_KEY_AUTHENFLAG.
        if("".equals(authenFlag)||"0".equals(authenFlag)||"7".equals(authenFlag)){
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
        }else if("1".equals(authenFlag)) {
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
        }else if("5".equals(authenFlag)) {
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
        }else{
            Bundle bd=new Bundle();
            bd.putString(AppConstants.SP_KEY_AUTHENFLAG,authenFlag);
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME,bd));
        }
    }

    /**
     * Must match the code passed to requestPermissions in onViewClick so the result lands in the
     * REQUEST_CODE case below.
     */
    private static final int REQUEST_CODE = 101;

    static final String[] PERMISSIONS = new String[]{android.Manifest.permission.READ_CONTACTS};
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(new Intent(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PHONE_MAIL_LIST)), 1);
                else {
                    showToast("您已拒绝通讯录权限的获取");
                    // A denial both shows a toast and finishes the host activity, so the user
                    // leaves this screen rather than staying on it without the picker.
                    getActivity().finish();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final String REGEX_MOBILE = "^1[0-9]{10}$";

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        recentlyList = CBAPIHelper.getRecentlyPay();
        // The adapter and item listener are only set when the list has entries.
        if (recentlyList != null && recentlyList.size() > 0) {
            adapter = new MyAdapter();
            recordGrid.setAdapter(adapter);
            recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    // Applies the same block as typed numbers: a user with flag "2" cannot pick
                    // someone else. Otherwise it opens pay-info directly with the saved mobile and
                    // name, skipping the registration and auto-shop checks.
                    if (!CBAPIHelper.getCustomersBean().mobile.equals(recentlyList.get(i).mobile)
                            && "2".equals(authenFlag)) {
                        showToast("实名认证中用户不可付款给他人");
                    } else {
                        Bundle bd = new Bundle();
                        bd.putString("mobile", recentlyList.get(i).mobile);
                        bd.putString(AppConstants.SP_KEY_REALNAME, recentlyList.get(i).name);
                        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PAY_INFO, bd));
                    }
                }
            });
        }
    }

    /**
     * Runs on the IO scheduler and delivers on the main thread, and it is unsubscribed at DESTROY
     * so callbacks stop after the view goes away. The check uses cashReceiverPhone, but later
     * navigation reads mobileText, so both should hold the same number.
     */
    public void requestIsRegisterJf(final String cashReceiverPhone) {
            // The progress shown here stays up when the flow passes to getAutoIsSell, which
            // dismisses it; every other exit dismisses it in this subscriber.
            showProgress();
            BackendApi.getIntance().getISRegister(cashReceiverPhone)
                    .compose(this.<BaseBean<CheckEntity>>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseBean<CheckEntity>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                            LogUtils.e("FragmentCostMoney onError:" + e.toString());
                            showToast("获取收款人信息失败");
                        }

                        @Override
                        public void onNext(BaseBean<CheckEntity> backendBean) {
                            if(backendBean!=null){
                                if (backendBean.success == 1) {
                                    LogUtils.e("backendBean.result.authenFlag === "+backendBean.result.authenFlag);
                                    // A payee flag of "D", "3" or "B" proceeds. Flag "2" proceeds
                                    // only when the field, compared untrimmed, equals the user's
                                    // own mobile. For example, paying yourself while your flag is
                                    // "2" continues, while another payee with "2" goes to the
                                    // suggest screen.
                                    if("D".equals(backendBean.result.authenFlag)||"3".equals(backendBean.result.authenFlag)||"B".equals(backendBean.result.authenFlag)
                                            || (CBAPIHelper.getCustomersBean().mobile.equals(mobileText.getText().toString()) && "2".equals(backendBean.result.authenFlag))) {
                                        getAutoIsSell(backendBean.result.realName);
                                    } else {
                                        dismissProgress();
                                        Bundle bd = new Bundle();
                                        bd.putString("mobile", mobileText.getText().toString());
                                        // A payee who fails the flag test gets the suggest screen
                                        // with the entered number.
                                        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_SUGGEST_SHELL, bd));
                                    }
                                } else {
                                    dismissProgress();
                                    // A response with success other than 1 also leads to the
                                    // suggest screen rather than an error toast.
                                    Bundle bd = new Bundle();
                                    bd.putString("mobile", mobileText.getText().toString());
                                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_SUGGEST_SHELL, bd));
                                }
                            } else {
                                dismissProgress();
                                showToast("获取收款人信息失败");
                            }
                        }
                    });
    }

    /**
     * Calls BBCApi.getAuto with two empty strings and the trimmed payee number. realName comes
     * from the registration check and is passed on to the pay-info screen.
     */
    private void getAutoIsSell(final String realName) {
        BBCApi.getIntance().getAuto("", "", mobileText.getText().toString().trim())
                .compose(this.<BaseBean<AutoIsSell>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<AutoIsSell>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        LogUtils.e("==========getAutoIsSell:"+e.getMessage());
                        showToast("自动开店失败");
                    }

                    @Override
                    public void onNext(BaseBean<AutoIsSell> body) {
                        // Dismisses the progress left over from requestIsRegisterJf before
                        // choosing between navigation and a toast.
                        dismissProgress();
                        LogUtils.e("收款人自动开店==========getAutoIsSell=====bean.success:"+body.success);
                        if(body.success == 1){
                            Bundle bd = new Bundle();
                            bd.putString("mobile", mobileText.getText().toString());
                            bd.putString(AppConstants.SP_KEY_REALNAME,realName);
                            startActivity(CommonActivity.getLaunchIntent(getActivity(),CommonActivity.TYPE_MY_PAY_INFO,bd));
                        }else{
                            // On failure the message comes from body.result, so the failure
                            // response is expected to carry a result.
                            showToast(body.result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only resultCode 2 from the picker fills the field; any other result leaves the
                // typed number unchanged.
                if (resultCode == 2) {//通讯录选择成功
                    mobile = data.getStringExtra("phoneBean");
                    if (!TextUtils.isEmpty(mobile)) {
                        // An empty extra is ignored, so cancelling the picker keeps the previous
                        // number.
                        mobileText.setText(ToolUtil.trimMobile(mobile));
                    }
                }
                break;
        }
    }

    /**
     * Reads the outer recentlyList field on every call, so it follows whatever list onResume last
     * loaded; item ids are simply positions.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recentlyList.size();
        }

        @Override
        public Object getItem(int i) {
            return recentlyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view passed in is never reused.
            view = getActivity().getLayoutInflater().inflate(R.layout.item_recently_pay, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView mob = (TextView) view.findViewById(R.id.mobile);
            name.setText(recentlyList.get(i).name);
            mob.setText(recentlyList.get(i).mobile);
            return view;
        }
    }
}

/*
 * Shows the signed-in user's credit cards in a list and re-fetches them from the server each time
 * the fragment resumes. The fetch runs on an IO thread: it posts a request XML, reads the response
 * code and description, and turns the JSON in the "data" element into a UserCreditCardInfo that a
 * new CreditCardAdapter displays. A notice dialog appears while a per-mobile flag reads "YES", and
 * its button sets the flag to "NO". The static actionTag is set from the launch intent or by an
 * activity result, and the back-key listener reads it to decide whether to set result 129 on the
 * host activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.CreditCardAdapter;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.UserCreditCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentCreditCard extends BaseFragment {


    private ListView cardList;
    /**
     * Static, so every instance shares it. It holds the intent's "ActionTag" extra from bindView,
     * becomes "add" after an OK result for request 1211, and is read by backListener.
     */
    public static String actionTag ="";
    private String deleteId = "";
    private LinearLayout  addDrawingAccount;

    @Override
    public String getPageName() {
        return FragmentCreditCard.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("我的信用卡");
        setActionRightTVIcon(R.drawable.user_instroduction_info);
        showActionTVRight();

        cardList = (ListView) view.findViewById(R.id.account_credit_list);

        addDrawingAccount = (LinearLayout) view.findViewById(R.id.add_credit_card);
        addDrawingAccount.setOnClickListener(this);
        // The notice shows only while the stored flag for the current mobile is "YES". Its button
        // stores "NO", so it is not shown again for that number.
        if ("YES".equals(CBAPIHelper.getIsCreditCard(getActivity(),CBAPIHelper.getCustomersBean().mobile)) )
            showDialog();
        // This is null when the extra is absent. The back listener's TextUtils.isEmpty check
        // treats null like an empty string.
        actionTag = getActivity().getIntent().getStringExtra("ActionTag");

        LinearLayout lv = (LinearLayout)view.findViewById(R.id.lv);
        // The layout must be focusable in touch mode to receive the key events that backListener
        // handles.
        lv.setFocusable(true);
        lv.setFocusableInTouchMode(true);
        lv.setOnKeyListener(backListener);

    }
    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        Intent intent = new Intent(getActivity(), UserInstructionActivity.class);
        intent.putExtra("INTRO_CODE", AppConstants.INTRO_CODE_CREDITCARD_VERIFICATION);
        intent.putExtra("type", "");
        startActivity(intent);
    }
    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Because the dialog is not cancelable, the positive button is the only way to close it,
        // and that button is what clears the flag.
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml("尊敬的用户您好：系统推出验证他人信用卡功能，当您成功验证通过一张本人信用卡后便可验证他人信用卡，验证通过后磁条卡交易限额单卡单笔<font " + "color='#E94834'>5万元</font>，单卡单日<font " + "color='#E94834'>10万元</font>，立即到帐额度<font " + "color='#E94834'>10万元</font>，若多人验证同一张卡，则多人共用该额度。"));
        builder.setPositiveButton(R.string.mine_auth_error_alert_btn,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CBAPIHelper.setIsCreditCard(getActivity(), CBAPIHelper.getCustomersBean().mobile, "NO");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onViewClick(View v) {
        // The add-card row registers this fragment as its listener, so a tap opens CommonActivity
        // in add-credit-card mode. The view argument is not checked.
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ADD_CREDIT_CARD));
    }



    @Override
    public int getContentLayoutId() {
        return R.layout.fg_my_credit_card;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is queried on every resume, so cards added or removed on other screens show up
        // when the user returns.
        checkCreditCardInfo();
    }

    /**
     * 查证信用卡信息
     */
    private void checkCreditCardInfo() {
        Observable.create(new Observable.OnSubscribe<UserCreditCardInfo>() {
            @Override
            public void call(Subscriber<? super UserCreditCardInfo> subscriber) {
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    // The request XML is built by ApiLoginHelper and sent as the form field
                    // "requestXml".
                    params.put("requestXml", ApiLoginHelper.checkCreditCardInfo(getActivity(), "00", "20"));
                    String requestXML = HttpUtil.postMethod("https://app.example/unifiedAction.do", params);
                    LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
                    String respCode = APIXmlParse.getRespCode4Xml(requestXML);
                    String respDesc = APIXmlParse.getRespDesc4Xml(requestXML);
                    LogUtils.e("请求服务器数据..................:" + respDesc + "<<<<<<<<<" + APIXmlParse.getStr4Xml(requestXML, "data"));
                    // The data is parsed before the code is checked. Only when the code is "0000"
                    // is this parsed object emitted.
                    UserCreditCardInfo userCardInfo = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(requestXML, "data"), UserCreditCardInfo.class);
                    if ("0000".equals(respCode)) {
                        subscriber.onNext(userCardInfo);
                        subscriber.onCompleted();
                    } else if(APIXmlParse.getRespDesc4Xml(requestXML).equals("无记录")){
                        // No card is left: an empty list replaces the one shown.
                        UserCreditCardInfo noCards = new UserCreditCardInfo();
                        noCards.setResultBean(new ArrayList<UserCreditCardInfo.ResultBeanBean>());
                        subscriber.onNext(noCards);
                    }else {
                        // A description containing "重新登录" sends message 5 to the host's
                        // baseHandler instead of raising an error. This requires the host to be a
                        // BaseActivity.
                        if(APIXmlParse.getRespDesc4Xml(requestXML).contains("重新登录")){
                            ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(5);
                        }else {
                            subscriber.onError(new Throwable("获取信息失败" + APIXmlParse.getRespDesc4Xml(requestXML)));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the network call, the XML reads or the JSON parsing
                    // reaches onError, which logs it and shows the "网络异常" toast.
                    subscriber.onError(e);
                }
            }
        }).compose(this.<UserCreditCardInfo>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserCreditCardInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("vvvvvonError:" + e.toString());
                showToast("网络异常");
            }

            @Override
            public void onNext(UserCreditCardInfo response) {
                // A new adapter replaces the whole list each time, so the empty result from the
                // "无记录" branch clears previously shown cards.
                cardList.setAdapter(new CreditCardAdapter(getActivity(), response));
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, and only request code 1211 changes actionTag.
        if (resultCode == Activity.RESULT_OK && resultCode != 0) {
            switch (requestCode) {
                case 1211:
                    actionTag = "add";
                    break;
            }
        }
    }

    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                if (!TextUtils.isEmpty(actionTag) && (TextUtils.equals("add", actionTag) || TextUtils.equals("delete", actionTag))) {
                    // This is set only when a card was added or deleted. Returning false still
                    // lets the back press take its default action.
                    getActivity().setResult(129);
                }
                return false;
            }
            return false;
        }
    };
}

/*
 * Shows the user's withdrawal cards and returns a chosen card to the calling activity. On each
 * resume it fetches the card list on an IO thread and parses the XML reply's data field into
 * UserCardInfo. Back on the main thread it records the card count and fills the ListView through a
 * DrawingAccountAdapter, which is also given this fragment's handler. A message with what 0 on
 * that handler turns the selected card into a bundle, sets it as the activity result and finishes
 * the activity. The title-bar button opens the bank-card instructions, and the add row opens the
 * add-card screen.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.DrawingAccountAdapter;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.UserCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentDrawingAccount extends BaseFragment {
    /**
     * Registered as a click target in bindView; onViewClick does not check the view id, so any
     * click routed there opens the add-card screen.
     */
    private LinearLayout addDrawingAccount;
    private ListView cardList;

    @Override
    public String getPageName() {
        return FragmentDrawingAccount.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("提款账户");
        setActionRightTVIcon(R.drawable.user_instroduction_info);
        showActionTVRight();
        cardList = (ListView) view.findViewById(R.id.account_card_list);

        addDrawingAccount = (LinearLayout) view.findViewById(R.id.add_drawing_account);
        addDrawingAccount.setOnClickListener(this);
    }



    @Override
    public void onViewClick(View view) {
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ADD_CARD));
    }


    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        Intent intent=new Intent(getActivity(),UserInstructionActivity.class);
        // The instruction screen is told which text to show through INTRO_CODE_BANKCARD, with an
        // empty "type" extra.
        intent.putExtra("INTRO_CODE", AppConstants.INTRO_CODE_BANKCARD);
        intent.putExtra("type", "");
        startActivity(intent);
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Only what 0 is acted on, and
     * its obj must be a UserCardInfo.ResultBeanBean.
     */
    private Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                UserCardInfo.ResultBeanBean cardInfo=(UserCardInfo.ResultBeanBean)msg.obj;
                // The icon is looked up by name, for example bankId "102" gives the drawable
                // "bank_102"; getIdentifier returns 0 when no such drawable exists.
                int id = getActivity().getResources().getIdentifier("bank_" + cardInfo.getBankId(), "drawable", getActivity().getPackageName());
                if (id==0){
                    // Banks without their own icon fall back to the generic "bank_000" drawable.
                    id = getActivity().getResources().getIdentifier("bank_000", "drawable", getActivity().getPackageName());
                }
                String accountNo=cardInfo.getAccountNo();
                Bundle bundle=new Bundle();
                bundle.putInt("id",id);
                bundle.putString("cardname",cardInfo.getBankName());
                bundle.putString("cardIdx",cardInfo.getCardIdx());
                // Only the last four characters go back, so "6222001234" is returned as "1234".
                bundle.putString("cardnum",accountNo.substring(accountNo.length()-4,accountNo.length()));
                // The card is attached to the intent that started this activity and returned with
                // result code 302, so the caller reads it from the "bank" bundle in
                // onActivityResult.
                Intent intent=getActivity().getIntent();
                intent.putExtra("bank",bundle);
                getActivity().setResult(302, intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets a card added on the add-card screen appear when the user
        // comes back.
        checkCardInfo();
    }



    public void checkCardInfo() {
        // The request runs on Schedulers.io and results are delivered on the main thread.
        // bindUntilEvent(DESTROY) unsubscribes when the fragment is destroyed, so a late reply
        // does not touch the list.
        Observable.create(new Observable.OnSubscribe<UserCardInfo>() {

            @Override
            public void call(Subscriber<? super UserCardInfo> subscriber) {
                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    map.put("requestXml", ApiLoginHelper.checkCardInfo(getActivity(),"01", "00","20"));
                    String requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
                    String code = APIXmlParse.getRespCode4Xml(requestXML);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(requestXML) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(requestXML, "data"));
                    // The data field is parsed before the response code is checked, and it is
                    // logged only when parsing yields an object.
                    UserCardInfo sameWXUser = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(requestXML, "data"), UserCardInfo.class);
                    if (sameWXUser != null) {
                        LogUtils.e("..................:" + sameWXUser.toString() + "......................" + sameWXUser.getResult().getMessage());
                    }
                    // Only the code "0000" emits the parsed cards. Any other code either raises an
                    // error or, if the description contains "重新登录", sends empty message 5 to the
                    // host BaseActivity's baseHandler.
                    if ("0000".equals(code)) {
                        subscriber.onNext(sameWXUser);
                        subscriber.onCompleted();
                    } else {
                        if (APIXmlParse.getRespDesc4Xml(requestXML).contains("重新登录")){
                            ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(5);
                        }else {
                            subscriber.onError(new Throwable("获取提款卡信息失败"));
                        }
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<UserCardInfo>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserCardInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("FragmentDrawingAccount onError:" + e.toString());
                // Every failure shows the same toast, whether it is a parse or network exception
                // or the server's failure message; the details appear only in the log.
                showToast("网络异常");
            }

            @Override
            public void onNext(UserCardInfo cardInfo) {
                // The number of cards is stored through CBAPIHelper before the list is shown, so
                // it is refreshed on every successful load.
                CBAPIHelper.setUserCard(getActivity(),cardInfo.getResultBean().size());
                DrawingAccountAdapter adapter = new DrawingAccountAdapter(getActivity(),cardInfo,handler);
                cardList.setAdapter(adapter);
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_drawing_account;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}

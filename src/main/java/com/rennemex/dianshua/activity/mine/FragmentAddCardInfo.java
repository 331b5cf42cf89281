/*
 * Collects a holder name, a card number typed twice and an opening bank, checks them, and submits
 * them as a new bank card. Three background XML requests go to the same endpoint. bindView wires
 * the clicks, registers for scan events from EventBus and starts the bank-list fetch, whose result
 * the bank picker (request 202) needs before it can open. A scan click records in status which
 * field the next ScanBankCardBean event fills. When both card fields match beyond eleven digits, a
 * recognition request is sent; saving sends bankId with the confirm field's digits and closes the
 * activity on success.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.libproject.util.BankCardUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.entity.bean.BankListBean;
import com.rennemex.dianshua.api.entity.bean.ScanBankCardBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.StrUtil;
import com.rennemex.dianshua.utils.ToolsUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAddCardInfo extends BaseFragment {

  private Button save;
  private EditText infoName, infoPhone, infoCard;
  private TextView infoBank;
  private ImageView scan, scanAgain;
  /**
   * Null until getBankList delivers a list; until then, tapping the bank label shows a failure
   * toast instead of opening the picker.
   */
  private BankListBean bankListBean;
  /**
   * Empty until a bank is picked in onActivityResult, which sets it together with the bank label;
   * saveCardInfo sends it unchanged.
   */
  private String bankId = "";
  /**
   * Null until a scan icon is clicked, then "scan" or "scan_again"; onEvent uses it to choose
   * which card field receives the scanned number.
   */
  private String status;

  @Override
  public String getPageName() {
    return FragmentAddCardInfo.class.getSimpleName();
  }

  @Override
  public int getContentLayoutId() {
    return R.layout.fg_add_card_info;
  }

  @Override
  public void bindView(View view) {
    super.bindView(view);
    setActionTVTitle("新增银行卡");
    hideActionTVRight();

    // bindView may run again on the same instance while the registration made here is still active
    // until onDestroy, and EventBus throws if the same subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    infoName = view.findViewById(R.id.et_real_name);
    infoPhone = view.findViewById(R.id.et_passenger_name);
    infoCard = view.findViewById(R.id.et_bank_account_confirm);
    infoBank = view.findViewById(R.id.tv_bank_name);
    save = view.findViewById(R.id.apply_shop_info_open_shop);
    scan = view.findViewById(R.id.iv_scan);
    scanAgain = view.findViewById(R.id.iv_scan_again);

    infoBank.setOnClickListener(this);
    save.setOnClickListener(this);
    scan.setOnClickListener(this);
    scanAgain.setOnClickListener(this);

    // The card fields can contain spaces, so most later reads strip them with replaceAll(" ", "")
    // before checking lengths or building requests.
    new ToolsUtil().bankNumAddSpace(infoPhone);
    new ToolsUtil().bankNumAddSpace(infoCard);
    // Prefills the name from the real name stored in shared preferences, so the user usually only
    // confirms it.
    infoName.setText(
        SharedPreferencesHelper
            .getInstance(getActivity())
            .getString(AppConstants.SP_KEY_REALNAME));
    // The bank list is fetched up front because the bank picker cannot open without it.
    getBankList();
    listenerPhoneNumber();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ScanBankCardBean bean) {
    // The scan result is read as JSON with a code field. For "0000", data is itself a JSON string
    // holding cardNum; for any other code, data is a message that is shown as is. A parse failure
    // at either level shows the same scan-error toast.
    String result = BankCardUtil.getResult(getActivity(), 0, bean.getResultCode(), bean.getData());
    try {
      JSONObject resultObj = new JSONObject(result);
      try {
        String code = resultObj.getString("code");
        if ("0000".equals(code)) {
          String data = resultObj.getString("data");
          JSONObject dataObj = new JSONObject(data);
          String cardNum = dataObj.getString("cardNum");
          // "scan" fills the first card field and "scan_again" fills the confirm field; any other
          // value leaves both fields unchanged.
          if (status.equals("scan")) {
            infoPhone.setText(cardNum);
          } else if (status.equals("scan_again")) {
            infoCard.setText(cardNum);
          }
        } else {
          String msg = resultObj.getString("data");
          Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in bindView, so scan events reach this fragment only while it is
    // alive.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.iv_scan_again:
        status = "scan_again";
        // 150: bank card scan page
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SELECT_BANK_CARD));
        break;
      case R.id.iv_scan:
        status = "scan";
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SELECT_BANK_CARD));
        break;
      case R.id.apply_shop_info_open_shop:
        // Checks run in order and stop at the first failure, which shows its toast. The name rules
        // replace "•" with "·" first; a name without "·" must be 2 to 8 characters and one with
        // "·" 2 to 15, counted on the untrimmed text. For example, a 9-character name without a
        // dot fails with 请输入真实姓名.
        if (infoName.getText().toString().trim().equals("")) {
          showToast("请输入姓名");
        } else if (!StrUtil.checkChineseName(infoName.getText().toString().replace("•", "·"))) {
          showToast("请输入正确的中文姓名");
        } else if ((!infoName.getText().toString().replace("•", "·").contains("·")
                && (infoName.getText().toString().length() < 2
                    || infoName.getText().toString().length() > 8))
            || (infoName.getText().toString().replace("•", "·").contains("·")
                && (infoName.getText().toString().length() < 2
                    || infoName.getText().toString().length() > 15))) {
          showToast("请输入真实姓名");
        } else if ("".equals(infoPhone.getText().toString().trim())) {
          showToast("请输入卡号");
        } else if (infoPhone.getText().toString().replaceAll(" ", "").length() < 12) {
          showToast("卡号输入不正确");
        } else if ("".equals(infoCard.getText().toString().trim())) {
          showToast("请输入确认卡号");
        } else if (infoCard.getText().toString().replaceAll(" ", "").length() < 12) {
          showToast("确认卡号卡号输入不正确");
        } else if (!infoCard.getText().toString().trim().equals(infoPhone.getText().toString().trim())) {
          showToast("两次输入的银行帐号不一致");
        } else if ("".equals(infoBank.getText().toString().trim())) {
          showToast("请选择开户行");
        } else {
          saveCardInfo();
        }
        break;
      case R.id.tv_bank_name:
        // The picker receives the whole list under "bankcardlist"; its answer comes back under
        // request code 202.
        if (bankListBean != null) {
          Bundle bundle = new Bundle();
          bundle.putSerializable("bankcardlist", bankListBean);
          // 115: bank selection page, answers with result code 201
          startActivityForResult(
              CommonActivity.getLaunchIntent(
                  getActivity(), CommonActivity.TYPE_CARDS_LIST, bundle),
              202);
        } else {
          showToast("获取开户行信息失败");
        }
        break;
      default:
        break;
    }
  }

  /**
   * The request runs on the io scheduler and the result arrives on the main thread.
   * bindUntilEvent(DESTROY) stops delivery once the fragment is destroyed. Only the confirm field
   * is sent, because validation has already made it equal to the first card field.
   */
  private void saveCardInfo() {
    // Dismissed in both onNext and onError, so the progress indicator never outlasts the request.
    showProgress();
    Observable.create(
            new Observable.OnSubscribe<String>() {
              @Override
              public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> params = new HashMap<>();
                try {
                  params.put(
                      "requestXml",
                      ApiLoginHelper.saveCardInfo(
                          getActivity(),
                          bankId,
                          infoCard.getText().toString().replaceAll(" ", "")));
                  String responseXml = HttpUtil.postMethod("https://service.example/unifiedAction.do", params);
                  String code = APIXmlParse.getRespCode4Xml(responseXml);
                  String message = APIXmlParse.getRespDesc4Xml(responseXml);
                  // The server's "0000" code counts as success. Any other code becomes an error
                  // whose message is the response description, which lets onError look for the
                  // re-login text.
                  if ("0000".equals(code)) {
                    subscriber.onNext(message);
                    subscriber.onCompleted();
                  } else {
                    subscriber.onError(
                        new Throwable(APIXmlParse.getRespDesc4Xml(responseXml)));
                  }
                } catch (Exception e) {
                  subscriber.onError(e);
                }
              }
            })
        .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<String>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                try {
                  dismissProgress();
                  LogUtils.e("错误信息：" + e.getMessage());
                  // The error message is the response description. If it contains "重新登录",
                  // message 5 goes to the activity's baseHandler and no failure toast is shown. If
                  // the message is missing, the code falls through to the toast.
                  String msg = e.getMessage();
                  if (msg.contains("重新登录")) {
                    ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                    return;
                  }
                } catch (Exception e2) {
                  e2.printStackTrace();
                }
                LogUtils.e("onError:" + e.toString());
                showToast("新增银行卡失败");
              }

              @Override
              public void onNext(String message) {
                dismissProgress();
                showToast("新增银行卡成功");
                // On success the hosting activity is closed, so the user returns to the previous
                // screen.
                getActivity().finish();
              }
            });
  }

  /**
   * Fetches the selectable banks in the background and stores them in bankListBean for the picker.
   * The list is parsed from the response's data element before the code is checked.
   */
  private void getBankList() {
    Observable.create(
            new Observable.OnSubscribe<BankListBean>() {
              @Override
              public void call(Subscriber<? super BankListBean> subscriber) {
                HashMap<String, String> params = new HashMap<>();
                try {
                  params.put("requestXml", ApiLoginHelper.getCardsInfo(getActivity()));
                  String responseXml = HttpUtil.postMethod("https://service.example/unifiedAction.do", params);
                  String code = APIXmlParse.getRespCode4Xml(responseXml);
                  String dataStr = APIXmlParse.getStr4Xml(responseXml, "data");
                  BankListBean bean = JsonUtil.getInstance().get(dataStr, BankListBean.class);
                  if ("0000".equals(code)) {
                    subscriber.onNext(bean);
                    subscriber.onCompleted();
                  } else {
                    String msg = APIXmlParse.getRespDesc4Xml(responseXml);
                    // For the re-login text, the activity's handler gets message 5 and the stream
                    // ends without onNext or onError. No toast appears, and bankListBean stays
                    // null.
                    if (msg.contains("重新登录")) {
                      ((BaseActivity) getActivity())
                          .baseHandler.sendEmptyMessage(5);
                      return;
                    } else {
                      subscriber.onError(
                          new Throwable("获取信息失败:" + APIXmlParse.getRespDesc4Xml(responseXml)));
                    }
                  }
                } catch (Exception e) {
                  subscriber.onError(e);
                }
              }
            })
        .compose(this.<BankListBean>bindUntilEvent(FragmentEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<BankListBean>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                LogUtils.e("onError:" + e.toString());
                showToast("网络异常，请稍后重试");
              }

              @Override
              public void onNext(BankListBean bean) {
                // Only stores and logs the list; nothing is shown until the bank label is tapped.
                LogUtils.e("银行卡数量: " + bean.getResultBean().size());
                bankListBean = bean;
                for (int i = 0; i < bean.getResultBean().size(); i++) {
                  LogUtils.e("第" + i + "张银行卡名字: " + bean.getResultBean().get(i).getBankName());
                }
              }
            });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both codes must match; a cancelled or unrelated result leaves the bank label and bankId as
    // they were.
    if (requestCode == 202 && resultCode == 201) {
      BankListBean.ResultBeanBean bollBean =
          (BankListBean.ResultBeanBean) data.getSerializableExtra("result");
      infoBank.setText(bollBean.getBankName());
      bankId = bollBean.getBankId();
    }
  }

  /**
   * Both card fields get the same rule on every text change. After removing spaces, if the first
   * field has 12 or more digits and equals the confirm field, CardAutoDiscern runs. For example,
   * "6222 0000 0000" in both fields triggers a request. Typing one more digit into only one field
   * stops the match, and matching it in the other field triggers another request.
   */
  private void listenerPhoneNumber() {
    infoPhone.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = infoPhone.getText().toString().replaceAll(" ", "");
            String card = infoCard.getText().toString().replaceAll(" ", "");
            if (phone.length() > 11) {
              if (phone.equals(card)) CardAutoDiscern();
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    infoCard.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String card = infoCard.getText().toString().replaceAll(" ", "");
            String phone = infoPhone.getText().toString().replaceAll(" ", "");
            if (phone.length() > 11) {
              if (phone.equals(card)) CardAutoDiscern();
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
  }

  /**
   * Sends the confirm field's digits for recognition. onNext is empty, so a successful reply
   * changes nothing, and only failures show a network toast. As in getBankList, the re-login text
   * sends message 5 and ends the stream without any callback.
   */
  private void CardAutoDiscern() {
    Observable.create(
            new Observable.OnSubscribe<String>() {
              @Override
              public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> params = new HashMap<>();
                try {
                  params.put(
                      "requestXml",
                      ApiLoginHelper.CardAutoDiscern(
                          getActivity(),
                          infoCard.getText().toString().replaceAll(" ", "")));
                  String responseXml = HttpUtil.postMethod("https://service.example/unifiedAction.do", params);
                  String code = APIXmlParse.getRespCode4Xml(responseXml);
                  String message = APIXmlParse.getRespDesc4Xml(responseXml);
                  if ("0000".equals(code)) {
                    subscriber.onNext(message);
                    subscriber.onCompleted();
                  } else {
                    String msg = APIXmlParse.getRespDesc4Xml(responseXml);
                    if (msg.contains("重新登录")) {
                      ((BaseActivity) getActivity())
                          .baseHandler.sendEmptyMessage(5);
                      return;
                    } else {
                      subscriber.onError(
                          new Throwable(
                              "获取信息失败" + APIXmlParse.getRespDesc4Xml(responseXml)));
                    }
                  }
                } catch (Exception e) {
                  subscriber.onError(e);
                }
              }
            })
        .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<String>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                LogUtils.e("onError:" + e.toString());
                showToast("网络异常，请稍后重试");
              }

              @Override
              public void onNext(String response) {}
            });
  }

  @Override
  public boolean isDisplayDefaultActionTV() {
    return true;
  }
}

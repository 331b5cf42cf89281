package com.rennemex.dianshua.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.fragment.FragmentMy;
import com.rennemex.dianshua.activity.mine.GuideDownloadActivity;
import com.rennemex.dianshua.activity.mine.licai.JfLicaiRequestParams;
import com.rennemex.dianshua.activity.mine.licai.NewFrontRequest;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.backend.bean.ImUserBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AutoIsSell;
import com.rennemex.dianshua.api.entity.bean.GuideDownloadBean;
import com.rennemex.dianshua.api.entity.bean.NoticeInfoBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.common.Notification;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.StringUtils;
import com.rennemex.dianshua.utils.SystemBarTintManager;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;
import com.dramevex.pipe.utils.JsonAdapter;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    private class TabProperty {
        int normalIcon;
        int pressIcon;
        String title;
        TextView indicator;
        TextView unRead;
    }

    public  static final String TAG = "MainActivity";

    /**
     * NAME_TABS and IMAGE_TABS are parallel arrays. Index i selects the title and the {normal,
     * pressed} icon pair for the same tab, so both need the same length and order.
     */
    private static final int[] NAME_TABS = {

            R.string.chats,
            R.string.my
    };

    private static final int[][] IMAGE_TABS = {
            {R.drawable.tab_chat_normal, R.drawable.tab_chat_pressed},
            {R.drawable.tab_my_normal, R.drawable.tab_my_pressed}

    };


    private ArrayList<TabProperty> mTabLabels = new ArrayList<TabProperty>();
    public FragmentTabHost mTabHost;



    private YWIMKit mIMKit;
    private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
    private IYWTribeChangeListener mTribeChangedListener;
    private IYWContactOperateNotifyListener mContactOperateNotifyListener;
    private IYWContactCacheUpdateListener mContactCacheUpdateListener;
    private IYWContactHeadClickCallback mContactHeadClickCallback;
    private IYWConversationService mConversationService;
    private IYWMessageLifeCycleListener mMessageLifeCycleListener;
    private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getContentLayoutId() {
        LogUtils.e("创建对象view次数", "x");
        return R.layout.activity_main;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void initBindView() {
        // The IM user lookup is asynchronous, so the IM login it triggers finishes after the rest
        // of this setup has run.
        requestOnlineIMUser(this);
        onGetUserInstruction();
        CBIMHelper.getInstance().initIMKit(CBAPIHelper.getCustomersBean().mobile);
        mIMKit = CBIMHelper.getInstance().getIMKit();
        if (mIMKit == null) {
            return;
        }
        mConversationService = mIMKit.getConversationService();


        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The spec id and the tab title are the same localized string; the tab-change listener
        // finds the selected tab by comparing its id to TabProperty.title, so the two must stay
        // equal.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // The first tab's fragment class comes from the IM kit, so initIMKit must run before the
        // tabs are added. If the kit is null, the method returns before any tab or listener is set
        // up.
        mTabHost.addTab(mTabHost.newTabSpec(getTabSepcId(0)).setIndicator(generateTab(0)), CBIMHelper.getInstance().getIMKit().getConversationFragmentClass(), null);
        mTabHost.addTab(mTabHost.newTabSpec(getTabSepcId(1)).setIndicator(generateTab(1)), FragmentMy.class, null);

        // The listener is registered before the explicit call and setCurrentTab(1), so both of
        // those repaint the indicator colors and icons.
        mTabHost.setOnTabChangedListener(listener);
        listener.onTabChanged(getTabSepcId(0));
        mTabHost.setCurrentTab(1);

        // Automatic store opening is requested only for users with isSell 0 whose auth flag is "3"
        // or "D".
        if (CBAPIHelper.getCustomersBean().isSell == 0 && (CBAPIHelper.getAuthFlag(this).equals("3") || CBAPIHelper.getAuthFlag(this).equals("D"))) {
            getAutoIsSell();
        }

        initListeners();
        initSystemBar(this);
        getRegisterDayStatue();
        getSalesMan();

    }

    /**
     * 获取用户登录后生效的生效协议
     */
    private void onGetUserInstruction() {
        String originalCode = SharedPreferencesHelper.getInstance(this).getString(AppConstants.NOTICE_CODE, "");
        if(StringUtils.isBlank(originalCode)){
            // The stored version is read but the request always starts from the first version
            SharedPreferencesHelper.getInstance(this).getString("introduce_code", "0.0.0.0");
        }
        XmlRequest request = new XmlRequest(this, "https://app.payhub.example/unifiedAction.do");
        JfXmlRequestParams requestParams = new JfXmlRequestParams();
        requestParams.setApi("GetUserInstruction2.Req");
        requestParams.put("mobileNo","");
        requestParams.put("instrVersion","0.0.0.0");
        request.post(requestParams, new PipeResponse() {
            @Override
            public void success(int HttpStatus, Object response) {
                try {
                    String resp = (String) response;
                    String jsonObjectStr = "";
                    String result =  null;
                    result = APIXmlParse.getRespCode4Xml(resp);
                    // On "0000", a non-blank server version replaces "introduce_code". The
                    // instruction list is then rewritten as {"resultBean":[{instrContent,
                    // instrCode}, ...], "result":{"resultCode":"0000","message":"success"}} and
                    // stored under "intro". When the list is null, "intro" keeps its old value.
                    if (result.equals("0000")) {
                        jsonObjectStr = APIXmlParse.getStr4Xml(resp, "data");
                       NoticeInfoBean  noticeInfoBean = JsonUtil.getInstance().
                                get(jsonObjectStr, NoticeInfoBean.class);
                        if(!StringUtils.isBlank(noticeInfoBean.getSummary().getVersion())){
                            SharedPreferencesHelper.getInstance(MainActivity.this)
                                    .putString("introduce_code",noticeInfoBean.getSummary().getVersion());
                        }
                        if (noticeInfoBean.getResultBean() != null) {
                            List<NoticeInfoBean.ResultBeanBean> resultBean = noticeInfoBean.getResultBean();
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < resultBean.size(); i++) {
                                NoticeInfoBean.ResultBeanBean resBean = resultBean.get(i);
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("instrContent", resBean.getInstrContent());
                                jsonObject1.put("instrCode", resBean.getInstrCode());
                                jsonArray.put(jsonObject1);
                            }
                            jsonObject.put("resultBean", jsonArray);
                            JSONObject results = new JSONObject();
                            results.put("resultCode", "0000");
                            results.put("message", "success");
                            jsonObject.put("result", results);
                            SharedPreferencesHelper.getInstance(MainActivity.this).putString("intro", jsonObject.toString());
                        }
                    } else if (result.equals("00B2")) {
                        new android.app.AlertDialog.Builder(MainActivity.this).setTitle(R.string
                            .hint_info).setMessage(APIXmlParse.getRespDesc4Xml(resp))
                                .setCancelable(false).setPositiveButton(R.string.button_ok, null).show();
                    } else {
                                // A description containing "重新登录" sends message 5 to the base
                                // handler instead of showing a toast. The same check appears in
                                // getRegisterDayStatue.
                                if (APIXmlParse.getRespDesc4Xml(resp).contains("重新登录")) {
                                    baseHandler.sendEmptyMessage(5);
                                } else {
                                    showToast(APIXmlParse.getRespDesc4Xml(resp));
                                }

                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void error(int HttpStatus, Object response) {
            }
        });
    }

    /**
     * The blocking HTTP call runs on the io scheduler and results arrive on the main thread. The
     * subscription ends when the activity is destroyed.
     */
    private void getRegisterDayStatue() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> requestParams = new HashMap<>();
                try {
                    requestParams.put("requestXml", ApiLoginHelper.getRegisterDayStatue(MainActivity.this));
                    String result = HttpUtil.postMethod("https://app.payhub.example/unifiedAction.do", requestParams);
                    LogUtils.e("请求服务器数据..................getRegisterDayStatue:" + result);
                    String resultCode = APIXmlParse.getRespCode4Xml(result);
                    String resultDesc = APIXmlParse.getRespDesc4Xml(result);
                    String data = APIXmlParse.getStr4Xml(result, "data");
                    LogUtils.e("请求服务器数据..................:" + resultDesc + "<<<<<<<<<" + data);
                    if ("0000".equals(resultCode)) {
                        subscriber.onNext(APIXmlParse.getStr4Xml(result, "data"));
                        subscriber.onCompleted();
                    } else {
                        // On the re-login path the stream neither emits nor errors, so no failure
                        // toast appears.
                        if (APIXmlParse.getRespDesc4Xml(result).contains("重新登录")) {
                            baseHandler.sendEmptyMessage(5);
                        } else {
                            subscriber.onError(new Throwable(APIXmlParse.getRespDesc4Xml(result)));
                        }
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("FragmentPersonCencer onError:" + e.toString());
                        showToast("获取用户注册时间状态失败");
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // The server's integer "tag" is stored as the 90-day registration
                            // state. A missing or non-integer tag is only printed, and the stored
                            // state is left unchanged.
                            CBAPIHelper.setIsRegister90Days(MainActivity.this, object.getInt("tag"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getSalesMan() {
        BBCApi.getIntance()
                .getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(this.<BaseBean<SalesManBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<SalesManBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        showToast("获取推荐人失败");
                    }

                    @Override
                    public void onNext(BaseBean<SalesManBean> baseBean) {
                        LogUtils.e("MainActivity==推荐人SalesMan:    " + baseBean.success);
                        // The success flag is stored as a string for every response. The salesman
                        // name and phone are written only when success is 1; otherwise their
                        // previous stored values remain.
                        CBAPIHelper.setHaveSalesMan(MainActivity.this, baseBean.success + "");
                        if (baseBean.success == 1) {

                            LogUtils.e("MainActivity==推荐人SalesMan:" + baseBean.result.getSalesMan() + "    " + baseBean.success);
                            CBAPIHelper.setSalesMan(MainActivity.this, baseBean.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(MainActivity.this, baseBean.result.getSalesManPhone());
                        }
                    }
                });
    }

    private void getAutoIsSell() {
        String realName = SharedPreferencesHelper.getInstance(this).getString(AppConstants.SP_KEY_REALNAME, "");
        // The id code sent to the server is the MD5 of the mobile number, not a real identity
        // number.
        String idCode = MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile);
        String mobile = CBAPIHelper.getCustomersBean().mobile;
        BBCApi.getIntance()
                .getAuto(realName, idCode, mobile)
                .compose(this.<BaseBean<AutoIsSell>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<AutoIsSell>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("==========getAutoIsSell:" + e.getMessage());
                        showToast("用户自动开店失败");
                    }

                    @Override
                    public void onNext(BaseBean<AutoIsSell> baseBean) {
                        // Any success value other than 1 shows the server's message. The call is
                        // not retried.
                        if (baseBean.success != 1) {
                            showToast(baseBean.result.getMessage());
                        }
                        LogUtils.e("==========getAutoIsSell:" + baseBean.success);
                    }
                });
    }


    private String getTabSepcId(int i) {

        return getString(NAME_TABS[i]);
    }

    /**
     * Each call appends to mTabLabels, so the order of the generateTab calls fixes which index the
     * unread badge and the listener use for each tab.
     */
    private View generateTab(int i) {
        View view = View.inflate(this, R.layout.item_tab, null);
        TabProperty tabProperty = new TabProperty();
        tabProperty.title = getTabSepcId(i);
        tabProperty.normalIcon = IMAGE_TABS[i][0];
        tabProperty.pressIcon = IMAGE_TABS[i][1];
        tabProperty.indicator = (TextView) view.findViewById(R.id.tab_text);
        tabProperty.unRead = (TextView) view.findViewById(R.id.unread);
        tabProperty.indicator.setText(NAME_TABS[i]);
        Drawable img = getResources().getDrawable(IMAGE_TABS[i][0]);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic size
        // is set first.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        tabProperty.indicator.setCompoundDrawables(null, img, null, null);
        mTabLabels.add(tabProperty);
        return view;
    }

    /**
     * Marks the matching tab with the pressed icon and a red title, and resets every other tab to
     * its normal icon and color.
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            LogUtils.e("TABID:" + tabId);
            for (TabProperty tab : mTabLabels) {
                Drawable img;
                if (tabId.equals(tab.title)) {
                    tab.indicator.setTextColor(Color.parseColor("#EF4836"));
                    img = getResources().getDrawable(tab.pressIcon);
                } else {
                    tab.indicator.setTextColor(getResources().getColor(R.color.aliwx_color_blue_light));
                    img = getResources().getDrawable(tab.normalIcon);
                }

                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                tab.indicator.setCompoundDrawables(null, img, null, null);

            }
            // The new-order flag is cleared when the selected tab id is anything other than "圈子".
            if (!TextUtils.equals(tabId, "圈子")) {
                MyApplication.isNewOrder = false;
            }

        }
    };


    private void initListeners() {
        initConversationServiceAndListener();
        initContactListeners();
        addContactListeners();
        setMessageLifeCycleListener();
        setSendMessageToContactInBlackListListener();
    }


    /**
     * 初始化聊天监听的回调
     */
    private void initConversationServiceAndListener() {
        mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {

            @Override
            public void onUnreadChange() {
                // The update is posted to the main looper because it changes views, and the
                // callback thread is not known here.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The IM kit and conversation service are fetched again on each update, so
                        // the field always points at the current kit's service.
                        YWIMKit mIMKit2 = CBIMHelper.getInstance().getIMKit();
                        mConversationService = mIMKit2.getConversationService();


                        int landUnread = mConversationService.getAllUnreadCount();
                        // Writes to the badge of the first (chat) tab built by generateTab; the
                        // check expects both tabs to exist. For example, 42 unread shows "42", while 100 or
                        // more shows "99+". Zero or less hides the badge with INVISIBLE, which
                        // keeps its layout space.
                        if (mTabLabels != null && mTabLabels.size() > 1) {
                            if (landUnread > 0) {
                                mTabLabels.get(0).unRead.setVisibility(View.VISIBLE);
                                if (landUnread < 100) {
                                    mTabLabels.get(0).unRead.setText("" + landUnread);
                                } else {
                                    mTabLabels.get(0).unRead.setText("99+");
                                }
                            } else {
                                mTabLabels.get(0).unRead.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                });
            }
        };
    }

    /**
     * Each contact listener is attached only if initContactListeners has created it; initListeners
     * calls that method first.
     */
    private void addContactListeners() {
        if (mIMKit != null) {
            if (mContactOperateNotifyListener != null) {
                mIMKit.getContactService().addContactOperateNotifyListener(mContactOperateNotifyListener);
            }
            if (mContactCacheUpdateListener != null) {
                mIMKit.getContactService().addContactCacheUpdateListener(mContactCacheUpdateListener);
            }
            if (mContactHeadClickCallback != null) {
                mIMKit.getContactService().setContactHeadClickCallback(mContactHeadClickCallback);
            }
        }
    }

    /**
     * The head-click callback is not removed here; only the two listeners that were added are
     * detached.
     */
    private void removeContactListeners() {
        if (mIMKit != null) {
            if (mContactOperateNotifyListener != null) {
                mIMKit.getContactService().removeContactOperateNotifyListener(mContactOperateNotifyListener);
            }
            if (mContactCacheUpdateListener != null) {
                mIMKit.getContactService().removeContactCacheUpdateListener(mContactCacheUpdateListener);
            }
        }
    }

    private void initContactListeners() {
        mContactOperateNotifyListener = new IYWContactOperateNotifyListener() {

            @Override
            public void onVerifyAddRequest(IYWContact contact, String reason) {
                YWLog.d(TAG, contact.getUserId() + "用户请求加你为好友");
                Notification.showToastMsg(MainActivity.this, contact.getUserId() + "用户请求加你为好友");
            }

            @Override
            public void onNotifyAddOK(IYWContact contact) {

            }

            @Override
            public void onAcceptVerifyRequest(IYWContact contact) {
                YWLog.d(TAG, contact.getUserId() + "用户接受了你的好友请求");
                Notification.showToastMsg(MainActivity.this, contact.getUserId() + "用户接受了你的好友请求");
            }

            @Override
            public void onDenyVerifyRequest(IYWContact contact) {
                YWLog.d(TAG, contact.getUserId() + "用户拒绝了你的好友请求");
                Notification.showToastMsg(MainActivity.this, contact.getUserId() + "用户拒绝了你的好友请求");
            }

            @Override
            public void onSyncAddOKNotify(IYWContact contact) {

                YWLog.d(TAG, "云旺服务端（或其它终端）进行了好友添加操作对" + contact.getUserId());
                Notification.showToastMsg(MainActivity.this, "云旺服务端（或其它终端）进行了好友添加操作对" + contact.getUserId());
            }

            @Override
            public void onDeleteOKNotify(IYWContact contact) {

                YWLog.d(TAG, contact.getUserId() + "用户从好友名单删除了您");
                Notification.showToastMsg(MainActivity.this, contact.getUserId() + "用户从好友名单删除了您");
            }
        };

        mContactCacheUpdateListener = new IYWContactCacheUpdateListener() {

            @Override
            public void onFriendCacheUpdate(String appKey, String changeType) {
                YWLog.d(TAG, "好友缓存发生变化");
                Notification.showToastMsg(MainActivity.this, "好友缓存发生变化");
            }
        };


        mContactHeadClickCallback = new IYWContactHeadClickCallback() {

            @Override
            public Intent onDisposeProfileHeadClick(Context context, String userId, String appKey) {
                // A head click on any user other than the signed-in IM user opens a one-to-one
                // chat. Returning null leaves the SDK with no profile Intent to start.
                if (!userId.equals(CBAPIHelper.getImUserBean().imUserName)) {
                    CBIMHelper.getInstance().jumpChatting2P2P(context, userId);
                }
                return null;
            }

            @Override
            public Intent onShowProfileActivity(String userId, String appKey) {
                return null;
            }
        };

    }

    /**
     * The listener is installed on the conversation service captured during initBindView. It must
     * run after that service is set, or the call fails.
     */
    private void setMessageLifeCycleListener() {
        mMessageLifeCycleListener = new IYWMessageLifeCycleListener() {

            @Override
            public YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message) {
                // Messages are inspected but passed on unchanged
                if (conversation.getConversationType() == YWConversationType.Tribe) {

                } else {

                }
                if (message.getSubType() == 1
                        || message.getSubType() == 8
                        || message.getSubType() == 2
                        || message.getSubType() == 66) {
                }
                return message;
            }

            @Override
            public void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState sendState) {
            }
        };
        mConversationService.setMessageLifeCycleListener(mMessageLifeCycleListener);
    }

    private void setSendMessageToContactInBlackListListener() {
        mSendMessageToContactInBlackListListener = new IYWSendMessageToContactInBlackListListener() {

            @Override
            public boolean sendMessageToContactInBlackList(YWConversation conversation, YWMessage message) {
                // Returns true for every message, whatever the conversation or contact.
                return true;
            }
        };

        mConversationService.setSendMessageToContactInBlackListListener(mSendMessageToContactInBlackListListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIMKit == null) {
            return;
        }
        // The unread and tribe listeners live only between onResume and onPause, so the badge does
        // not update while the activity is in the background. Contact listeners are added once at
        // setup and removed in onDestroy instead.
        mConversationService.removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
        mIMKit.getTribeService().removeTribeListener(mTribeChangedListener);
        YWLog.i(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIMKit == null) {
            return;
        }
        showTab();
        YWIMKit mIMKit1 = CBIMHelper.getInstance().getIMKit();
        mConversationService = mIMKit1.getConversationService();
        // The badge is refreshed once before the listener is re-added, so changes that happened
        // while paused are shown right away.
        if (mConversationUnreadChangeListener != null) {
            mConversationUnreadChangeListener.onUnreadChange();
        }
        mConversationService.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
        mIMKit1.getTribeService().addTribeListener(mTribeChangedListener);
        YWLog.i(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        YWLog.i(TAG, "onDestroy");
        super.onDestroy();
        removeContactListeners();
        if (mIMKit != null) {
            mIMKit.getContactService().setContactHeadClickCallback(null);
            mConversationService.setMessageLifeCycleListener(null);
            mConversationService.setSendMessageToContactInBlackListListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YWLog.i(TAG, "onNewIntent");
        if (intent != null) {
            // The "type_jump_page" extra picks the tab to show. When it is absent, the first tab
            // is shown.
            int position = intent.getIntExtra("type_jump_page", 0);
            mTabHost.setCurrentTab(position);
        }
    }

    private long mBackTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // The first press, or any press more than 2000 ms after the last armed press, arms the
        // timer and shows the hint. For example, presses at 0 ms and 1500 ms exit the activity and
        // then log the user out.
        if (mBackTime == 0 || currentTime - mBackTime > 2000) {
            mBackTime = System.currentTimeMillis();
            Toast.makeText(MainActivity.this, "再次点击退出", Toast.LENGTH_SHORT).show();
        } else {
            // Exits only when the second press comes within 2000 ms of the armed press.
            if (currentTime - mBackTime <= 2000) {
                super.onBackPressed();
                CBAPIHelper.logout(this);
            }
        }
    }

    public static void initSystemBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so it is set only there. The status bar
        // tint is applied on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_cb_theme_red);
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void requestOnlineIMUser(final BaseActivity activity){
        long  storeId = 0;
        // storeId stays 0 when no customers bean is available.
        if(CBAPIHelper.getCustomersBean()!=null){
            storeId=CBAPIHelper.getCustomersBean().storeId;
        }
        BackendApi.getIntance().getIMUser(CBAPIHelper.getCustomersBean().mobile,storeId)
                .compose(this.<BaseBean<ImUserBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<ImUserBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("IMUse聊天系统请求失败"+ e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean<ImUserBean> imUserBeanBaseBean) {
                        LogUtils.e("getIMUser : " + imUserBeanBaseBean);
                        if (imUserBeanBaseBean == null) {
                        } else {
                            // The IM credentials are saved before login, because login reads them
                            // back through CBAPIHelper.getImUserBean().
                            CBAPIHelper.setImUserBean(imUserBeanBaseBean.result);
                            login(activity);
                        }
                    }
                });
    }

    /**
     * Message 3 is sent to the base handler both after a successful login and when the name or
     * password is empty. A login error only logs and sends nothing.
     */
    public static void login(final BaseActivity activity) {
        String name = CBAPIHelper.getImUserBean().imUserName;
        String pass = CBAPIHelper.getImUserBean().imPassword;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
            CBIMHelper.getInstance().login(name, pass, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    activity.baseHandler.sendEmptyMessage(3);
                    LogUtils.e("IM登陆成功=======");
                }

                @Override
                public void onError(int i, String code) {
                    LogUtils.e("code:" + i + " msg:" + code);
                }

                @Override
                public void onProgress(int i) {
                }
            });
        } else {
            activity.showToast("IM账号异常");
            activity.baseHandler.sendEmptyMessage(3);
        }
    }

    public CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Activity results are forwarded to Cordova only after cordovaInterface has been set, so
        // plugins that started an activity get the result.
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Uses GONE so the tab bar gives up its layout space while hidden.
     */
    public void hideTab() {
        mTabHost.setVisibility(View.GONE);
    }

    public void showTab() {
        mTabHost.setVisibility(View.VISIBLE);
    }
    /**
     * 查询用户账户类型，需要时打开下载引导页
     */
    private void guideDownload(){
        NewFrontRequest request = new NewFrontRequest(this,"https://download.payhub.example/front/");
        JfLicaiRequestParams requestParams = new JfLicaiRequestParams();
        requestParams.setUrl("getUserAccountType.Req");
        requestParams.put("mobileNo", CBAPIHelper.getCustomersBean().mobile);
        baseHandler.sendEmptyMessage(2);
        request.post(requestParams, new PipeResponse() {
            @Override
            public void success(int HttpStatus, Object response) {
                LogUtils.e("guideDownload："+response);
                baseHandler.sendEmptyMessage(3);
                GuideDownloadBean bean = JsonAdapter.getBaseBean((String) response, GuideDownloadBean.class);
                if("0000".equals(bean.getRespCode())){
                    if("01".equals(bean.getData().getType())){
                        startActivity(new Intent(MainActivity.this, GuideDownloadActivity.class));
                    }
                }
            }

            @Override
            public void error(int HttpStatus, Object response) {
                baseHandler.sendEmptyMessage(3);
                showToast("网络错误，请稍后重试");
                startActivity(new Intent(MainActivity.this, GuideDownloadActivity.class));
            }
        });
    }

}

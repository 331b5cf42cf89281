/*
 * Loads the HTML of one instruction into a WebView. It first looks in the JSON cached in shared
 * preferences and, when that has no match, fetches the list on an IO thread and shows the result
 * on the main thread. findContent serves both paths and matches on introCode, so initBindView sets
 * introCode before either path runs.
 */
package com.rennemex.dianshua.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.NoticeInfoBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.utils.JsonUtil;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one user instruction, picked by the "INTRO_CODE" extra among the instructions
 * (instrCode / instrContent). The list MainActivity keeps under "intro" is used when it holds the
 * code; otherwise the list is asked for with GetUserInstruction2.
 */
public class UserInstructionActivity extends BaseActivity {
    private WebView webView;
    /**
     * Taken from the INTRO_CODE extra; when the extra is missing it is null, and TextUtils.equals
     * then matches only an item whose instrCode is also null.
     */
    private String introCode;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_webview_back;
    }

    @Override
    public void initBindView() {
        introCode = getIntent().getStringExtra("INTRO_CODE");
        findViewById(R.id.view_action_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.order_list_title)).setText("使用说明");
        webView = (WebView) findViewById(R.id.web_view);

        String cached = SharedPreferencesHelper.getInstance(this).getString("intro", "");
        // An empty cache goes straight to the network; a cached list that lacks the code also
        // yields null and falls back to the request.
        String content = TextUtils.isEmpty(cached) ? null
                : findContent(JsonUtil.getInstance().get(cached, NoticeInfoBean.class));
        if (content != null) {
            showContent(content);
        } else {
            requestInstruction();
        }
    }

    /**
     * Returns the content of the first item whose instrCode equals introCode. It returns null when
     * the bean, its list or a match is missing, and the caller then fetches from the server or
     * reports an error.
     */
    private String findContent(NoticeInfoBean bean) {
        if (bean == null || bean.getResultBean() == null) {
            return null;
        }
        List<NoticeInfoBean.ResultBeanBean> list = bean.getResultBean();
        for (NoticeInfoBean.ResultBeanBean item : list) {
            if (TextUtils.equals(item.getInstrCode(), introCode)) {
                return item.getInstrContent();
            }
        }
        return null;
    }

    private void showContent(String content) {
        // The HTML string is rendered directly as text/html in UTF-8 rather than fetched from an
        // address.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private void requestInstruction() {
        // The progress shown here is dismissed in onError or onNext below.
        showProgress();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    // The request body is the XML built by ApiLoginHelper, posted as the
                    // requestXml form field.
                    map.put("requestXml", ApiLoginHelper.onGetUserInstruction(UserInstructionActivity.this));
                    String response = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    // On code "0000" the "data" element holds the instruction list as JSON, which
                    // goes through the same findContent as the cache.
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(response))) {
                        String content = findContent(JsonUtil.getInstance()
                                .get(APIXmlParse.getStr4Xml(response, "data"), NoticeInfoBean.class));
                        if (content == null) {
                            // A successful answer without the wanted code is reported as an error,
                            // which onError shows as a toast.
                            subscriber.onError(new Throwable("暂无说明"));
                        } else {
                            subscriber.onNext(content);
                            subscriber.onCompleted();
                        }
                    } else if (APIXmlParse.getRespDesc4Xml(response).contains("重新登录")) {
                        // A description asking to log in again goes to baseHandler as messages 3
                        // and then 5, not to the subscriber.
                        baseHandler.sendEmptyMessage(3);
                        baseHandler.sendEmptyMessage(5);
                    } else {
                        subscriber.onError(new Throwable(APIXmlParse.getRespDesc4Xml(response)));
                    }
                } catch (Exception e) {
                    // Any exception from building, posting or parsing reaches onError and is shown
                    // as a toast with its message.
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast("获取说明失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(String content) {
                        dismissProgress();
                        showContent(content);
                    }
                });
    }

    @Override
    public void onViewClick(View view) {
        // The left action bar button closes the page.
        if (view.getId() == R.id.view_action_left_tv) {
            finish();
        }
    }
}

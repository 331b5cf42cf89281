/*
 * Builds and sends statistics records. getIdCardStatistic gathers the ID card flow's counts and
 * timings into an ordered map. uploadData wraps any payload in an envelope holding type, source,
 * channel and client time, turns it into JSON with Gson and posts it to the statistics URL. One
 * shared instance is reached through getInstance.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoForm;
import com.syvano.android.sdk.facerecognition.fpputil.AppUtil;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.PrefsUtil;
import com.syvano.android.sdk.facerecognition.fpputil.StatisticTimer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 打点数据上传
 */
public class RequestUpload {

    /**
     * Set once by getInstance and shared by all callers.
     */
    private static RequestUpload instance;

    private RequestUpload() {
    }

    public static RequestUpload getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check under the
        // class lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (RequestUpload.class) {
                if (instance == null) {
                    instance = new RequestUpload();
                }
            }
        }
        return instance;
    }

    /**
     * 身份证流程的打点：识别次数、流程总耗时与各字段的修改耗时（毫秒）
     */
    public Map<String, Object> getIdCardStatistic(IDCardInfoForm idCardInfoForm) {
        StatisticTimer timer = StatisticTimer.getInstance();
        // LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
        // put here.
        Map<String, Object> statistic = new LinkedHashMap<String, Object>();
        statistic.put("ugid", PrefsUtil.getPref(Constants.NANKING_USER_GID));
        statistic.put("idcard", idCardInfoForm.getId_card_number());
        // The counts are read from static fields of Constants at the moment of the call, so they
        // reflect whatever the flow has set up to now.
        statistic.put("frontRecognitionCount", Constants.STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT);
        statistic.put("backRecognitionCount", Constants.STATISTIC_BACK_IDCARD_RECOGNITION_COUNT);
        statistic.put("faceRecognitionCount", Constants.STATISTIC_FACE_RECOGNITION_COUNT);
        statistic.put("allFlowTime", timer.get(Constants.KEY_STATISTIC_IDCARD_ALL_FLOW_TIME));
        statistic.put("editNameTime", timer.get(Constants.KEY_STATISTIC_EDIT_NAME_TIME));
        statistic.put("editIdCardNumberTime", timer.get(Constants.KEY_STATISTIC_EDIT_ID_CARD_NUMBER_TIME));
        statistic.put("editBirthdayTime", timer.get(Constants.KEY_STATISTIC_EDIT_BIRTHDAY_TIME));
        statistic.put("editRaceTime", timer.get(Constants.KEY_STATISTIC_EDIT_RACE_TIME));
        statistic.put("editAddressTime", timer.get(Constants.KEY_STATISTIC_EDIT_ADDRESS_TIME));
        statistic.put("editIssuingAuthorityTime", timer.get(Constants.KEY_STATISTIC_EDIT_ISSUING_AUTHORITY_TIME));
        statistic.put("editPeriodOfValidityTime", timer.get(Constants.KEY_STATISTIC_EDIT_PERIOD_OF_VALIDITY_TIME));
        return statistic;
    }

    /**
     * 上传一条打点数据，type 为打点类型（如 IDCARD01）。结果不影响流程。
     */
    public void uploadData(Object data, String type) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("type", type);
        body.put("from", Constants.STATISTIC_FROM);
        body.put("ch", AppUtil.getChannel());
        body.put("ch_biz", Constants.CH_BIZ_VALUE);
        body.put("ch_sub", Constants.CH_SUB_VALUE);
        // Client time in milliseconds, sent as text rather than as a number.
        body.put("ctime", String.valueOf(System.currentTimeMillis()));
        body.put("data", data);
        RequestParams params = new RequestParams(RequestUrl.statisticUrl);
        // Marks the request as JSON content, so the serialised map is sent as the raw request
        // body.
        params.setAsJsonContent(true);
        params.setBodyContent(JsonUtil.Gson2String(body));
        // The post runs asynchronously and every callback is empty, so the server reply and any
        // error are dropped and the caller never waits.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}

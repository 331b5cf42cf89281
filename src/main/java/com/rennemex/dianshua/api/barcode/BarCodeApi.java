/*
 * Lazily creates one shared Retrofit client for bar code lookups and returns an Observable, which
 * the caller subscribes to and schedules. Each request's headers carry a bearer token that
 * getSettingHeaders reads from the application.
 */
package com.rennemex.dianshua.api.barcode;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.BarCodeBean;
import com.alreza.lib.network.BaseAPI;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Looks up goods by their bar code on the shop server, to fill name and description when a
 * product is added.
 */
public class BarCodeApi extends BaseAPI {

    /**
     * volatile makes the double-checked locking in getIntance publish a fully built instance to
     * other threads.
     */
    private static volatile BarCodeApi _instance;

    public static BarCodeApi getIntance() {
        // The outer check skips the lock once an instance exists; the inner check stops two
        // threads that both passed the first check from each building one.
        if (_instance == null) {
            synchronized (BarCodeApi.class) {
                if (_instance == null) {
                    _instance = new BarCodeApi();
                }
            }
        }
        return _instance;
    }

    private BarCodeService mBarCodeService;

    protected BarCodeApi() {
        // Retrofit generates the implementation of the private BarCodeService interface.
        mBarCodeService = getRetrofit().create(BarCodeService.class);
    }

    public Observable<BarCodeBean> getBarCode(String barcode) {
        return mBarCodeService.getBarCode(barcode);
    }

    @Override
    protected String getBaseApiServerUrl() {
        return "https://api.shop.example:8443/";
    }

    @Override
    protected HashMap<String, String> getSettingHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read each time the headers are built, so the current stored token is used.
        headers.put("Authorization", "Bearer " + CBAPIHelper.getBBCToken(MyApplication.app()));
        return headers;
    }

    private interface BarCodeService {

        /**
         * 条形码查询商品
         */
        @GET("goods/barcode")
        Observable<BarCodeBean> getBarCode(@Query("barcode") String barcode);
    }
}

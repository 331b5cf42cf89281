/*
 * Calls the backend over HTTP for IM group blacklists, IM user lookup, banner ads, the
 * registration check, the apply request and its status, and the app version check. Each public
 * method builds its path, query values or query map and hands it to a private Retrofit interface,
 * then returns that call's RxJava Observable to the caller. One shared instance is created lazily
 * through double-checked locking. The base address comes from getBaseApiServerUrl.
 */
package com.rennemex.dianshua.api.backend;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.AdvAdsBean;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.backend.bean.ImUserBean;
import com.rennemex.dianshua.api.entity.CheckEntity;
import com.rennemex.dianshua.api.entity.bean.AppVersion;
import com.rennemex.dianshua.api.entity.bean.TribeBlackList;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.alreza.lib.network.BaseAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public class BackendApi extends BaseAPI {

    /**
     * Volatile so that the unlocked first check in getIntance sees a fully built instance from
     * another thread.
     */
    private static volatile BackendApi _instance;

    public static BackendApi getIntance() {
        if (_instance == null) {
            synchronized (BackendApi.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (_instance == null) {
                    _instance = new BackendApi();
                }
            }
        }
        return _instance;
    }

    private IMService mIMService;

    /**
     * Builds the service proxy once from the Retrofit instance that getRetrofit() supplies; each
     * public method reuses it.
     */
    protected BackendApi(){
        mIMService = getRetrofit().create(IMService.class);
    }

    public Observable<BaseBean> getTribeValidationBalckList(String tribeId,String imUid){
        HashMap<String,Object> map = new HashMap<>();
        map.put("tribeId",tribeId);
        map.put("imUid",imUid);
        return mIMService.getTribeValidationBalckList(map);
    }

    public Observable<BaseBean<List<TribeBlackList>>> getTribeBlackList(String tribeId){
        return mIMService.getTribeBlackList(tribeId);
    }

    public Observable<BaseBean> postTribeBlackList(String tribeId,String imUids){
        HashMap<String,Object> map = new HashMap<>();
        map.put("tribeId",tribeId);
        map.put("imUids",imUids);
        return mIMService.postTribeBlackList(map);
    }

    public Observable<BaseBean> deleteTribeBlackList(String tribeId,String imUid){
        HashMap<String,Object> map = new HashMap<>();
        map.put("tribeId",tribeId);
        map.put("imUid",imUid);
        return mIMService.deleteTribeBlackList(map);
    }

    public Observable<BaseBean<ImUserBean>> getIMUser(String mobile, long storeId){
        String token = null;
        try {
            // The token is derived from the mobile and the stored JF token. If the encoding fails,
            // token stays null and null is put into the map.
            token = ApiLoginHelper.getRequestBBCLogin(mobile, CBAPIHelper.getJfToken(MyApplication.app()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("token", token);
        // A storeId of 0 means no store, so the parameter is left out of the request.
        if (storeId != 0)
            map.put("storeId",storeId);
        return mIMService.getIMUser(map);
    }

    public Observable<BaseBean<AdvAdsBean>> getAdvAds(String token){
        // The caller's token goes into the {mobile} path segment, and the ad id is always "1".
        return mIMService.getAdvAds(token, "1");
    }


    public Observable<BaseBean<CheckEntity>> getISRegister(String mobile) {
        return mIMService.getISRegister(mobile);
    }

    public Observable<BaseBean> getApplyStatus(String mobile){
        HashMap<String,Object> map = new HashMap<>();
        map.put("mobile",mobile);
        return mIMService.getApplyStatus(map);
    }

    public Observable<BaseBean> postApply(String mobile, String name, String addressJSON){
        HashMap<String,Object> map = new HashMap<>();
        map.put("mobile",mobile);
        try {
            // These values are percent-encoded here, and @QueryMap without encoded=true encodes
            // them again. Removing this step changes what the server receives. If encoding fails,
            // the raw values are sent.
            name = URLEncoder.encode(name,"UTF-8");
            addressJSON = URLEncoder.encode(addressJSON,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("address", addressJSON);
        map.put("name", name);
        return mIMService.postApply(map);
    }

    public Observable<BaseBean<AppVersion>> getUpdate(int num){
        HashMap<String,Object> map = new HashMap<>();
        // The caller's num goes out unchanged as the single query parameter of the version check.
        map.put("num",num);
        return mIMService.getUpdate(map);
    }

    @Override
    protected String getBaseApiServerUrl() {
        return "https://backend.example/be/";
    }

    /**
     * Holds one Retrofit declaration per endpoint. The relative paths resolve against the base URL
     * that getBaseApiServerUrl returns.
     */
    private interface IMService {

        /**
         * 获取当前群聊是否在许可范围内，在的话就可以邀请指定的用户
         */
        @GET("api/im/tribe/validationBlacklist.htm")
        Observable<BaseBean> getTribeValidationBalckList(@QueryMap HashMap<String, Object> map);

        /**
         * 查询当前群黑名单
         */
        @GET("api/im/tribe/blacklist.htm")
        Observable<BaseBean<List<TribeBlackList>>> getTribeBlackList(@Query("tribeId") String tribeId);

        /**
         * 添加黑名单
         */
        @POST("api/im/tribe/blacklistForBatch.htm")
        Observable<BaseBean> postTribeBlackList(@QueryMap HashMap<String, Object> map);

        /**
         * 删除群黑名单
         */
        @DELETE("api/im/tribe/blacklist.htm")
        Observable<BaseBean> deleteTribeBlackList(@QueryMap HashMap<String, Object> map);

        /*获取im user */
        @GET("api/im/user.htm")
        Observable<BaseBean<ImUserBean>> getIMUser(@QueryMap HashMap<String,Object> map);

        /**
         * 获取轮播图广告
         */
        @GET("api/adv/ads/{mobile}/{adv_id}.htm")
        Observable<BaseBean<AdvAdsBean>> getAdvAds(@Path("mobile") String mobile,@Path("adv_id") String advId);

        /**
         * 判断是否立码通过
         */
        @GET("api/user/check.htm")
        Observable<BaseBean<CheckEntity>> getISRegister(@Query("mobile") String mobile);

        /**
         * 获取当前是否申请公排位
         */
        @GET("api/apply.htm")
        Observable<BaseBean> getApplyStatus(@QueryMap HashMap<String,Object> map);

        /**
         * 发起申请公排位
         */
        @POST("api/apply.htm")
        Observable<BaseBean> postApply(@QueryMap HashMap<String,Object> map);

        /**
         * Fetches the Android app version record. The query map carries only the num value that
         * getUpdate supplies.
         */
        @GET("api/app/android/version.htm")
        Observable<BaseBean<AppVersion>> getUpdate(@QueryMap HashMap<String,Object> map);


    }

}

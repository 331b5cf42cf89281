/*
 * Builds signed order requests for the virtual-card shop service and returns each call as an
 * Observable of the raw response string. One lazily created instance holds a single Retrofit-made
 * OrderService that all public methods share. Each public method fills a JSONObject, reads the
 * current time in milliseconds as ts, and signs the JSON text followed by ts through getSignStr.
 * It then sends req, ts and sign as query parameters of a POST. Query, create and pay use three
 * paths, and both pay methods post to the same pay path.
 */
package com.rennemex.dianshua.api.bbc;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.DoOrderBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.constant.APIConstants;
import com.rennemex.dianshua.utils.UUIDUtil;
import com.alreza.lib.network.BaseAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 类描述：虚拟卡BBC请求接口
 */
public class VirtualCardApi extends BaseAPI {

    /**
     * Double-checked locking: the unsynchronized read keeps the common path lock-free. The second
     * check inside the lock stops two threads that both saw null from building two instances, and
     * the volatile field makes the finished object visible to other threads.
     */
    public static VirtualCardApi getIntance() {
        if (_instance == null) {
            synchronized (VirtualCardApi.class) {
                if (_instance == null) {
                    _instance = new VirtualCardApi();
                }
            }
        }
        return _instance;
    }

    private static volatile VirtualCardApi _instance;

    private OrderService mOrderService;

    protected VirtualCardApi() {
        // Retrofit builds the OrderService implementation once here, so every call on this
        // instance reuses it.
        mOrderService = getRetrofit().create(OrderService.class);
    }

    /**
     * The base URL comes from the ip.server.url system property, with a fixed default when the
     * property is unset.
     */
    @Override
    protected String getBaseApiServerUrl() {
		// The setting points the server the code names by its address elsewhere (tests: the stand-in).
		return System.getProperty("ip.server.url", "http://203.0.113.10:9090/");
    }

    /**
     * @param currentItem
     * @param pageNum
     * @return
     * @explain 请求订单
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Observable<String> postQueryOrder(int currentItem, int pageNum) {
        HashMap<String, Object> param = new HashMap<>();
        long ts = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("currentItem", currentItem);
            jsonObject.put("pageNum", pageNum);//当前页数
            // Page size is fixed here, so callers move through results by pageNum alone.
            jsonObject.put("pageSize", 5);//每页显示个数
            // The Bearer prefix is placed inside the signed JSON, not in an HTTP header.
            jsonObject.put("token", "Bearer " + CBAPIHelper.getBBCToken(MyApplication.app()));

            // ts is read once and used both in the signed text and as the ts parameter, so both
            // carry the same value. req is the same JSON text that was signed.
            String params = jsonObject.toString() + ts;
            String sign = getSignStr(params);
            param.put("req", jsonObject.toString());
            param.put("ts", ts);
            param.put("sign", sign);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mOrderService.postQueryOrder(param);
    }

    /**
     * @param data
     * @return
     * @explain 订单申请
     */

    public Observable<String> postCreateOrder(Context context, String merId, String data, DoOrderBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            // transLogNo is the time of day as six digits in HHmmss, so 14:05:09 gives "140509".
            // Two orders created in the same second get the same value.
            SimpleDateFormat transLogNoFormat = new SimpleDateFormat("HHmmss");
            Date d = new Date();
            String transLogNo = transLogNoFormat.format(d);
            jsonObject.put("token", CBAPIHelper.getJfToken(context));
            jsonObject.put("uuid", UUIDUtil.getUUid(context, CBAPIHelper.getCustomersBean().mobile));
            jsonObject.put("version", "4.3.6");
            jsonObject.put("appUser", "dianshua");
            jsonObject.put("appId", merId);
            jsonObject.put("mobileSerialNum", APIConstants.MOBILESERIALNUM);
            jsonObject.put("transLogNo", transLogNo);
            // The order id goes out twice: as a string under orderId and as the bean's own value
            // under oldOrderId.
            jsonObject.put("orderId", String.valueOf(bean.orderId));
            jsonObject.put("oldOrderId", bean.orderId);
            jsonObject.put("data", data);
            jsonObject.put("amount",yuanToFen(String.valueOf(bean.orderPrice)));//单位：分，传入的是元
            jsonObject.put("params", bean.params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long ts = System.currentTimeMillis();
        String req = jsonObject.toString();
        String sign = getSignStr(req + ts);

        HashMap<String, Object> param = new HashMap<>();
        param.put("req", req);
        param.put("ts", ts);
        param.put("sign", sign);


        return mOrderService.postCreateOrder(param);
    }


    /**
     * @param orderId
     * @return
     * @explain 订单支付
     */

    public Observable<String> postOrderPay(String orderId, DoOrderBean bean) {

        JSONObject jsonObject = new JSONObject();
        try {

            // Characters 7 to 10 of the mobile number, the last four of an 11-digit number, are
            // appended to the merchant name. A shorter or null number throws, and the catch below
            // turns that into Observable.error, so nothing is sent.
            String merchantName = URLEncoder.encode("点刷特约商户" + bean.mobile.substring(7, 11), "UTF-8");
            String goodDesc = URLEncoder.encode("商品描述", "UTF-8"); //商品描述
            // These three values are URL-encoded before they go into the JSON, so the JSON carries
            // percent-escaped text.
            String orderID = URLEncoder.encode(orderId, "UTF-8");
            jsonObject.put("merchantName", merchantName);
            jsonObject.put("goodDesc", goodDesc);
            jsonObject.put("orderId", orderID);

        } catch (Exception e) {
            e.printStackTrace();
            return Observable.error(e);
        }
        long ts = System.currentTimeMillis();
        String req = jsonObject.toString();
        String sign = getSignStr(req + ts);

        HashMap<String, Object> param = new HashMap<>();
        param.put("req", req);
        param.put("ts", ts);
        param.put("sign", sign);
        return mOrderService.postOrderPay(param);
    }

    /**
     * @param orderId
     * @return
     * @explain 订单详情支付
     */

    public Observable<String> postOrderDetailPay(String orderId, OrderDetailBean data) {

        JSONObject jsonObject = new JSONObject();
        try {

            // Same steps as postOrderPay, but the mobile number comes from data.thirdStoreInfo;
            // the request goes to the same pay endpoint.
            String merchantName = URLEncoder.encode("点刷特约商户" + data.thirdStoreInfo.mobile.substring(7, 11), "UTF-8");
            String goodDesc = URLEncoder.encode("商品描述", "UTF-8"); //商品描述
            String orderID = URLEncoder.encode(orderId, "UTF-8");
            jsonObject.put("merchantName", merchantName);
            jsonObject.put("goodDesc", goodDesc);
            jsonObject.put("orderId", orderID);

        } catch (Exception e) {
            e.printStackTrace();
            return Observable.error(e);
        }
        long ts = System.currentTimeMillis();
        String req = jsonObject.toString();
        String sign = getSignStr(req + ts);

        HashMap<String, Object> param = new HashMap<>();
        param.put("req", req);
        param.put("ts", ts);
        param.put("sign", sign);
        return mOrderService.postOrderPay(param);
    }

    /**
     * The input is URL-encoded as UTF-8, a fixed salt is appended, and the bytes go to
     * ApiLoginHelper.EncodeDigest. For req {"a":1} and ts 123, the text before the salt is
     * %7B%22a%22%3A1%7D123.
     */
    private String getSignStr(String str) {
        String sign = null;
        try {
            sign = URLEncoder.encode(str, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ApiLoginHelper.EncodeDigest(((sign + "YOUR_SIGN_SALT").getBytes()));
    }

    /**
     * 抽象接口
     */
    private interface OrderService {
        @POST("nextpay_shop/v1/shop/xk/order/list")
        Observable<String> postQueryOrder(@QueryMap HashMap<String, Object> queryMap);

        @POST("nextpay_shop/v1/shop/xk/order/create")
        Observable<String> postCreateOrder(@QueryMap HashMap<String, Object> queryMap);

        @POST("nextpay_shop/v1/shop/xk/order/pay")
        Observable<String> postOrderPay(@QueryMap HashMap<String, Object> queryMap);

    }

    /**
     * Parses the yuan text as a double, multiplies by 100 and formats with no decimals, so binary
     * rounding error is rounded away: "0.29" gives 28.999999999999996, printed as "29". Null gives
     * "0", and text that is not a number throws NumberFormatException out to the caller.
     */
    private String yuanToFen(String yuan){
        if(yuan==null){
            return "0";
        }else {
            Double f = Double.parseDouble(yuan) * 100;
            DecimalFormat decimalFormat = new DecimalFormat("##0");
            String p = decimalFormat.format(f);
            return p;
        }
    }
}

/*
 * Runs the app's payment flows and helpers. A static list tracks open activities so they can all
 * be finished together. Two decoders turn Base64 payloads carried behind fixed link prefixes into
 * key/value maps. Each doPay overload checks cached location, builds an ampersand-joined key=value
 * request from an order bean, and passes it to the PaySdkTask singleton with a PayCallback. That
 * callback calls afterPayment, which uses the PayState and one of the PAY_ flag constants to pick
 * a toast, the next screen, or a request that closes the order on the server.
 */
package com.rennemex.dianshua.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.OrderManagerActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.DoOrderBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.rennemex.dspsdk.task.PayCallback;
import com.rennemex.dspsdk.task.PaySdkTask;
import com.rennemex.dspsdk.task.PayState;
import com.alreza.lib.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付，订单支付，收钱，付钱，立即结算，购物车结算
 */
public class PayUtil {
    /**
     * 立即结算
     */
    public static final int PAY_LIJI_JIESUAN = 1;
    /**
     * 购物车结算
     */
    public static final int PAY_GOUWUCHE_JIESUAN = 2;
    /**
     * 订单结算
     */
    public static final int PAY_DINGDAN_JIESUAN = 3;
    /**
     * 当面付款
     */
    public static final int PAY_FUKUAN = 4;
    /**
     * 当面收款
     */
    public static final int PAY_SHOUKUAN = 5;
    /**
     * 当面收钱
     */
    public static final int PAY_SHOUQIAN = 6;
    // 退出应用对activity支持
    private static ArrayList<Activity> activityStack = null;

    /**
     * 退出应用程序
     */
    public static void exitApp() {
        // Finishes every tracked activity, skipping null entries, before killing the process. The
        // list itself is left as it was.
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        // Ends this app's own process immediately, so nothing queued after the finish calls is
        // guaranteed to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Does the same finishing pass as exitApp but leaves the process alive.
     */
    public static void exitApp2(Context context) {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }


    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public static void addToStack(Activity activity) {
        // The list is created lazily on first use, so exitApp and popFromStack must tolerate a
        // null list before any activity has registered.
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        // Duplicates are allowed: adding the same activity twice stores it twice, and each
        // popFromStack call removes only one occurrence.
        activityStack.add(activity);
    }

    /**
     * Callers should pair this with addToStack so that finished activities do not stay referenced
     * in the static list.
     */
    public static void popFromStack(Activity activity) {

        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Returns null unless the URL carries the login prefix and its decoded payload has at least
     * one '&'. For example, payload "a=1&b=x%20y" yields {a=1, b=x y}.
     */
    public static Map<String, String> decodeUrl(String url) {
        String head = "https://open.paysvc.example/openlogin?code=";
        // Any other URL falls through to the final null return.
        if (url.startsWith(head)) {
            // replace strips every occurrence of the prefix, not just the leading one, leaving the
            // Base64 text.
            url = url.replace(head, "");
            try {
                // The decoded bytes become a String using the platform default charset.
                String sa = new String(Base64Utils.decode(url));
                // A payload with a single pair and no '&' is rejected here, so a one-parameter
                // payload gives null rather than a one-entry map.
                if (!sa.contains("&")) {
                    return null;
                }
                // 每个参数键值对的分隔符
                int count = 0;
                int location = -1;
                for (int i = 0; i < sa.length(); i++) {
                    if (sa.indexOf("&", location + 1) != -1) {
                        location = sa.indexOf("&", location + 1);
                        count++;
                    }
                }
                System.out.print("解密后的数据--->" + sa + "\n");
                Map<String, String> map = new HashMap<String, String>();
                String[] sList = new String[count + 1];
                // String.split drops trailing empty parts, so "a=1&" gives one pair, not two.
                String key_values[] = sa.split("&");
                for (int i = 0; i < key_values.length; i++) {
                    System.out.print("数据是---->" + key_values[i] + "\n");
                    // Each pair is split at its first '='; a pair without a value maps to an
                    // empty string. A repeated key keeps
                    // the last value, because HashMap.put overwrites.
                    String[] str = key_values[i].split("=", 2);
                    map.put(str[0].trim(),
                            str.length > 1 ? URLDecoder.decode(str[1].trim(), "utf-8") : "");
                }
                // The map is mutable and has no defined order.
                return map;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Reached for any URL without the prefix.
        return null;
    }

    /**
     * Follows the same steps as decodeUrl but for the pay-link prefix, with the same null results
     * for a wrong prefix or a payload without '&'.
     */
    public static Map<String, String> decodeUrl4Pay(String url) {
        String head = "paysvc://open.paysvc.example/openpay?code=";
        if (url.startsWith(head)) {
            url = url.replace(head, "");
            try {
                String sa = new String(Base64Utils.decode(url));
                if (!sa.contains("&")) {
                    return null;
                }
                // 每个参数键值对的分隔符
                int count = 0;
                int location = -1;
                for (int i = 0; i < sa.length(); i++) {
                    if (sa.indexOf("&", location + 1) != -1) {
                        location = sa.indexOf("&", location + 1);
                        count++;
                    }
                }
                System.out.print("解密后的数据--->" + sa + "\n");
                Map<String, String> map = new HashMap<String, String>();
                String[] sList = new String[count + 1];
                String key_values[] = sa.split("&");
                for (int i = 0; i < key_values.length; i++) {
                    System.out.print("数据是---->" + key_values[i] + "\n");
                    // This splits at every '='. The value is only the text between the first and
                    // second '=', so "k=a=b" maps k to "a".
                    String[] str = key_values[i].split("=");
                    map.put(str[0].trim(),
                            str.length > 1 ? URLDecoder.decode(str[1].trim(), "utf-8") : "");
                }
                return map;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 收款后马上付款,购物车结算，订单支付，
     * payflag 1：马上付款  2：购物车结算  3：订单支付
     */
    public static void doPay(String payType, final BaseActivity context, final OrderDetailBean orderBean, String productName, final int payFlag, String selectMerchantId, String selectTerminalId, String isSelectMerchant) {
        // Location is the gate for the whole payment. Without a usable cached latitude, the user
        // gets a settings prompt and no pay task starts.
        String latitude = ACache.get(context).getAsString("latitude");
        /*纬度*/
        if (!"4.9E-324".equals(latitude) && latitude != null) {
            // Longitude and city are read only once latitude passes, and they are sent as they
            // are, even if null.
            String longitude = ACache.get(context).getAsString("longitude");
            /*经度*/
            String city = ACache.get(context).getAsString("province_city_district");
            /*区*/
            LogUtils.e("==========cc========latitude:" + latitude + "longitude" + longitude);
            LogUtils.e("订单支付－收款＋付款：start               productName:" + productName + "      payFlag:" + payFlag);
            // A given productName is prefixed only for the three face-to-face flags. For other
            // flags it is sent unchanged.
            if (!TextUtils.isEmpty(productName)) {
                if (payFlag == PAY_SHOUKUAN) {
                    productName = "当面收款：" + productName;
                } else if (payFlag == PAY_SHOUQIAN) {
                    productName = "当面收钱：" + productName;
                } else if (payFlag == PAY_FUKUAN) {
                    productName = "当面付款：" + productName;
                }
            } else {
                // Without a productName, the first goods name is used, with "等" appended when
                // there are two or more items. An empty or null list gives "无商品".
                if (orderBean.orderGoodsList != null && orderBean.orderGoodsList.size() > 0) {
                    if (orderBean.orderGoodsList.size() > 1) {
                        productName = orderBean.orderGoodsList.get(0).goodsName + "等";
                    } else {
                        productName = orderBean.orderGoodsList.get(0).goodsName;
                    }
                } else {
                    productName = "无商品";
                }

            }
            // Builds the key=value request the pay SDK reads. Values are appended without
            // encoding, in this fixed field order.
            StringBuffer sb = new StringBuffer();
            sb.append("orderId=" + orderBean.orderId + "&");
            // The order price is converted to whole fen. For example, 25.5 becomes "2550".
            sb.append("amount=" + yuanToFen("" + orderBean.orderPrice) + "&");
            sb.append("receMobileNo=" + orderBean.thirdStoreInfo.mobile + "&");
            sb.append("payMobileNo=" + CBAPIHelper.getCustomersBean().mobile + "&");
            // Requires the receiving mobile to be at least 11 characters. Characters 8 to 11
            // become the merchant name suffix.
            sb.append("merchantName=点刷特约商户" + orderBean.thirdStoreInfo.mobile.substring(7, 11) + "&");
            sb.append("goodsName=" + productName + "&");
            sb.append("orderMsg=" + orderBean.params + "&");
            sb.append("longitude=" + longitude + "&");
            sb.append("latitude=" + latitude + "&");
            sb.append("city=" + city + "&");
            sb.append("selectMerchantId=" + selectMerchantId + "&");
            sb.append("selectTerminalId=" + selectTerminalId + "&");
            // This overload adds isSelectMerchant as the last field, with no trailing '&'.
            sb.append("isSelectMerchant=" + isSelectMerchant);

            LogUtils.e("==================SB:" + sb);

            // isMpos(false) is set on the shared SDK instance before every task.
            PaySdkTask.getInstance().isMpos(false);
            // The pay task runs with the calling activity as context. Its result arrives only
            // through the callback.
            PaySdkTask.getInstance().getPayTask(context, sb.toString(),
                    payType, new PayCallback() {
                        @Override
                        public void result(PayState state, String message) {
                            LogUtils.e("支付回调返回   " + state + "    " + message);
                            // orderPrice and orderId are read from the captured bean when the
                            // callback fires, not when the request was built.
                            PayUtil.afterPayment(payFlag, orderBean.orderPrice, orderBean.orderId, state, message, context);
                        }
                    });
        } else {
//            创建提示对话框
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage("请开启本应用的定位权限！")

                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭dialog
                            dialog.dismiss();
                            //跳转系统设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // Opens the general system settings screen, not this app's permission
                            // page, so the user has to find the location setting there.
                            context.startActivity(intent);
                        }
                    }
                    ).create();
            // This prompt can be dismissed by tapping outside or pressing back, because
            // setCancelable is not called.
            dialog.show();
        }

    }


    /**
     * 收款后马上付款,购物车结算，订单支付，
     * payflag 1：马上付款  2：购物车结算  3：订单支付   4 当面付款 5 当面收款
     */
    public static void doPay(String payType, final BaseActivity context, final OrderDetailBean orderBean, String productName, final int payFlag) {
        // Same as the eight-argument overload, except the merchant and terminal selection fields
        // are always sent empty and isSelectMerchant is omitted.
        String latitude = ACache.get(context).getAsString("latitude");
        /*纬度*/
        if (!"4.9E-324".equals(latitude) && latitude != null) {
            String longitude = ACache.get(context).getAsString("longitude");
            /*经度*/
            String city = ACache.get(context).getAsString("province_city_district");
            /*区*/
            LogUtils.e("==========cc========latitude:" + latitude + "longitude" + longitude);
            LogUtils.e("订单支付－收款＋付款：start               productName:" + productName + "      payFlag:" + payFlag);
            if (!TextUtils.isEmpty(productName)) {
                if (payFlag == PAY_SHOUKUAN) {
                    productName = "当面收款：" + productName;
                } else if (payFlag == PAY_SHOUQIAN) {
                    productName = "当面收钱：" + productName;
                } else if (payFlag == PAY_FUKUAN) {
                    productName = "当面付款：" + productName;
                }
            } else {
                if (orderBean.orderGoodsList != null && orderBean.orderGoodsList.size() > 0) {
                    if (orderBean.orderGoodsList.size() > 1) {
                        productName = orderBean.orderGoodsList.get(0).goodsName + "等";
                    } else {
                        productName = orderBean.orderGoodsList.get(0).goodsName;
                    }
                } else {
                    productName = "无商品";
                }

            }
            // The field order is identical to the other overload so the SDK sees the same layout.
            StringBuffer sb = new StringBuffer();
            sb.append("orderId=" + orderBean.orderId + "&");
            sb.append("amount=" + yuanToFen("" + orderBean.orderPrice) + "&");
            sb.append("receMobileNo=" + orderBean.thirdStoreInfo.mobile + "&");
            sb.append("payMobileNo=" + CBAPIHelper.getCustomersBean().mobile + "&");
            sb.append("merchantName=点刷特约商户" + orderBean.thirdStoreInfo.mobile.substring(7, 11) + "&");
            sb.append("goodsName=" + productName + "&");
            sb.append("orderMsg=" + orderBean.params + "&");
            sb.append("longitude=" + longitude + "&");
            sb.append("latitude=" + latitude + "&");
            sb.append("city=" + city + "&");
            // Both selection keys are still sent, with empty values.
            sb.append("selectMerchantId=&");
            sb.append("selectTerminalId=");

            LogUtils.e("==================SB:" + sb);

            PaySdkTask.getInstance().isMpos(false);
            // The result goes to the same afterPayment handling as the other overloads.
            PaySdkTask.getInstance().getPayTask(context, sb.toString(),
                    payType, new PayCallback() {
                        @Override
                        public void result(PayState state, String message) {
                            LogUtils.e("支付回调返回   " + state + "    " + message);
                            PayUtil.afterPayment(payFlag, orderBean.orderPrice, orderBean.orderId, state, message, context);
                        }
                    });
        } else {
//            创建提示对话框
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage("请开启本应用的定位权限！")

                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭dialog
                            dialog.dismiss();
                            //跳转系统设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                    ).create();
            dialog.show();
        }

    }

    /**
     * 立即结算
     */
    public static void doPay(String payType, final BaseActivity context, final DoOrderBean orderBean, String productName, final int payFlag) {
        // Used for checkout from a DoOrderBean. The receiver mobile comes straight from the bean,
        // and no goods list is consulted.
        String latitude = ACache.get(context).getAsString("latitude");
        /*纬度*/
        if (!"4.9E-324".equals(latitude) && latitude != null) {
            String longitude = ACache.get(context).getAsString("longitude");
            /*经度*/
            String city = ACache.get(context).getAsString("province_city_district");
            /*区*/
            LogUtils.e("==================latitude:" + latitude + "longitude" + longitude);
            LogUtils.e("购物车结算、立即结算：start               productName:" + productName + "      payFlag:" + payFlag);
            // Only an empty name is replaced. No face-to-face prefix is added in this overload.
            if (TextUtils.isEmpty(productName)) {
                productName = "无商品";
            }
            StringBuffer sb = new StringBuffer();
            sb.append("orderId=" + orderBean.orderId + "&");
            sb.append("amount=" + yuanToFen("" + orderBean.orderPrice) + "&");
            sb.append("receMobileNo=" + orderBean.mobile + "&");
            sb.append("payMobileNo=" + CBAPIHelper.getCustomersBean().mobile + "&");
            // Needs bean.mobile to have at least 11 characters for this substring.
            sb.append("merchantName=点刷特约商户" + orderBean.mobile.substring(7, 11) + "&");
            sb.append("goodsName=" + productName + "&");
            sb.append("orderMsg=" + orderBean.params + "&");
            sb.append("longitude=" + longitude + "&");
            sb.append("latitude=" + latitude + "&");
            sb.append("city=" + city + "&");
            sb.append("selectMerchantId=&");
            sb.append("selectTerminalId=");
            LogUtils.e("==================SB:" + sb);

            PaySdkTask.getInstance().isMpos(false);
            PaySdkTask.getInstance().getPayTask(context, sb.toString(),
                    payType, new PayCallback() {
                        @Override
                        public void result(PayState state, String message) {
                            LogUtils.e("支付回调返回   " + state + "    " + message);
                            PayUtil.afterPayment(payFlag, orderBean.orderPrice, orderBean.orderId, state, message, context);
                        }
                    });
        } else {
            // Unlike the other prompts, this one cannot be dismissed by back or outside taps. The
            // only way out is the settings button.
            AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage("请开启本应用的定位权限！")

                    .setNegativeButton("立即设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭dialog
                            dialog.dismiss();
                            //跳转系统设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                    ).create();
            dialog.show();
        }

    }


    /**
     * Converts a yuan amount string to a whole number of fen, as text.
     */
    private static String yuanToFen(String money) {
        if (money == null)
            return "0";
        // A non-numeric or empty string makes parseDouble throw NumberFormatException. Callers
        // pass "" + a double, so that input is never null.
        Double d = Double.parseDouble(money);
        Double cent = d * 100;
        // The "##0" pattern prints no grouping and no decimals, rounding with DecimalFormat's
        // default HALF_EVEN. For example, "0.125" becomes 12.5 cents and formats as "12".
        DecimalFormat df = new DecimalFormat("##0");
        return df.format(cent);
    }

    /**
     * @param flag    枚举值 支付标记
     * @param payMone 订单总价
     * @param orderId 订单标号
     * @param state   返回码
     * @param message 返回信息
     * @param context 上下文
     */
    public static void afterPayment(final int flag,
                                    final double payMone, final int orderId, PayState state,
                                    String message, final BaseActivity context) {
        // MSG holds the user-facing text chosen for the known states below. It stays empty for any
        // other state.
        String MSG = "";
        String codeImgUrl = null, codeUrl = null;
        // The code is the part of the message before its first ':'. For example, "DS11:limit"
        // gives "DS11". A message without ':' leaves it empty.
        String code = "";
        if (message.contains(":"))
            code = message.substring(0, message.indexOf(":"));
        LogUtils.e("CODE:" + code);
        // Runs for every result, before the state is looked at.
        CBAPIHelper.setMoneyStatus(context, "1");
        // Both success states share the text "支付成功", but only card success uses it below.
        if (state == PayState.RESULT_CARD_PAY_SUCCESS
                || state == PayState.RESULT_ACCOUNT_PAY_SUCCESS) {
            MSG = "支付成功";
        } else if (state == PayState.RESULT_CARD_PAY_FAIL
                || state == PayState.RESULT_ACCOUNT_PAY_FAIL) {
            MSG = message;
        } else if (state == PayState.RESULT_PAY_ERROR) {
            MSG = "支付出错";
        } else if (state == PayState.RESULT_PAY_CANCLE) {
            MSG = "支付取消";
        }

        // Card success goes back to the main screen and finishes the payment activity.
        if (state == PayState.RESULT_CARD_PAY_SUCCESS) {
            context.showToast(MSG);
            context.startActivity(new Intent(context,
                    MainActivity.class));
            // 结束支付页面
            context.finish();
        } else if (state == PayState.RESULT_CARD_PAY_FAIL
                || state == PayState.RESULT_ACCOUNT_PAY_FAIL) {
            // Code DS11 opens the single-transaction-limit dialog instead of the usual toast and
            // navigation.
            if (code.equals("DS11")) {
                showDialog(context, flag);
            } else {
                // Other failures are explained using the order total. For example, 5 shows the
                // minimum-limit toast, 60000 shows the balance toast, and 500 shows the SDK's
                // message. The order list opens afterwards.
                if (payMone < 10) {
                    context.showToast("低于最小限额");
                } else if (payMone > 50000) {
                    context.showToast("可用余额不足");
                } else {
                    context.showToast(MSG);
                }
                teepInto(context, flag);
            }
        } else if (state == PayState.RESULT_PAY_CANCLE) {
            context.showToast(MSG);
            // Cart and order checkout cancellations return to the order list with fromPage 2. Any
            // flag not listed, such as PAY_LIJI_JIESUAN, does the same in the last branch.
            if (flag == PAY_GOUWUCHE_JIESUAN) {
                Intent intent = new Intent(context,
                        OrderManagerActivity.class);
                intent.putExtra("fromPage", 2);
                context.startActivity(intent);
                context.finish();
            } else if (flag == PAY_DINGDAN_JIESUAN) {
                Intent intent = new Intent(context,
                        OrderManagerActivity.class);
                intent.putExtra("fromPage", 2);
                context.startActivity(intent);
                context.finish();
            } else if (flag == PAY_SHOUKUAN) {
                // For face-to-face collection, a cancel closes the sale order on the server. The
                // current screen stays open.
                closeOrder(orderId);
            } else if (flag == PAY_FUKUAN || flag == PAY_SHOUQIAN) {
                // For face-to-face paying and the other collection flag, a cancel closes the
                // buyer-side order instead, again without leaving the screen.
                closeBuyerOrder(orderId);
            } else {
                // Fallback for any other flag: return to the order list with fromPage 2 and
                // finish.
                Intent intent = new Intent(context,
                        OrderManagerActivity.class);
                intent.putExtra("fromPage", 2);
                context.startActivity(intent);
                context.finish();
            }
        } else if (state == PayState.RESULT_ACCOUNT_PAY_SUCCESS) {
            // Account success carries JSON in the message. codeUrl and codeImgUrl are read from
            // it.
            if (message != null) {
                try {
                    // If the JSON is malformed or a key is missing, getString throws. The
                    // exception is only printed, so the URLs stay null or partly filled.
                    JSONObject jobj = new JSONObject(message);
                    codeUrl = jobj.getString("codeUrl");
                    codeImgUrl = jobj.getString("codeImgUrl");
                    LogUtils.e("==================codeImgUrl:" + codeImgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This bundle is built but not attached to the intent below.
            Bundle b = new Bundle();
            b.putString("imageUrl", codeImgUrl);
            b.putString("codeUrl", codeUrl);

            // Only the image URL, rewritten by getWXUrl, is passed on. If it is null, the web
            // activity receives a null url extra.
            context.startActivity(new Intent(context,
                    BackWebViewActivity.class).putExtra("url", getWXUrl(codeImgUrl)));
            // 结束支付页面
            context.finish();
        } else {
            // Any other state, including RESULT_PAY_ERROR, toasts the SDK's raw message and leaves
            // the current screen open.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信H5支付 需调用此方法，拼出微信支付的url
     */
    public static String getWXUrl(String url) {
        // Rebuilds the URL as host/h5pay.html with the old path, minus its leading '/', as ur and
        // the query appended after a second '?'. For example, path "/a/b" with query "q=1" gives
        // ".../h5pay.html?ur=a/b?q=1". Returns null for a null URL or on a syntax error.
        if (url == null) {
            // A null URL yields null before any parsing.
            return null;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();
            // Assumes the path starts with '/', which is dropped.
            String ur = path.substring(1, uri.getPath().length());
            String rawQuery = uri.getQuery();

            // URI.getPort returns -1 when no port is given, so the port is written out only when
            // one was in the URL.
            if (port > 0) {
                return scheme + "://" + host + ":" + port + "/" + "h5pay.html?" + "ur=" + ur
                        + "?" + rawQuery;
            } else {
                return scheme + "://" + host + "/" + "h5pay.html?" + "ur=" + ur
                        + "?" + rawQuery;
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 跳转到订单管理页
     */
    private static void teepInto(final BaseActivity context, int flag) {
        // Opens the order list. fromPage tells it whether the user came from a collection flow or
        // a paying flow.
        Intent intent = new Intent(context, OrderManagerActivity.class);
        // Both collection flags use fromPage 1. Every other flag uses 2.
        if (flag == PAY_SHOUQIAN || flag == PAY_SHOUKUAN) {
            intent.putExtra("fromPage", 1);
            context.startActivity(intent);
        } else {
            intent.putExtra("fromPage", 2);
            context.startActivity(intent);
        }
        // The calling payment activity is always finished after navigating.
        context.finish();
    }

    /**
     * 单笔交易金额受限时的弹框
     */
    private static void showDialog(final BaseActivity context, final int flag) {
        // Builds a custom two-button dialog from the cancle_ok_dialog layout. It is shown when a
        // failure carries code DS11.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.cancle_ok_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView textContent = (TextView) view.findViewById(R.id.text_content);
        TextView textOk = (TextView) view.findViewById(R.id.text_ok);
        TextView textCancel = (TextView) view.findViewById(R.id.text_cancel);
        // The OK button is relabeled as the credit card verification action, and the body text
        // explains the single-transaction limit.
        textOk.setText("立即验证信用卡");
        textContent.setText("交易失败\n单笔交易金额限制\n如需提升单笔交易金额请使用验证\n后的信用卡");
        // Cancel runs the normal failure navigation, which finishes the payment activity, and then
        // closes the dialog.
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teepInto(context, flag);
                dialog.cancel();
            }
        });
        // OK never finishes the payment activity. It either opens verification or shows a toast,
        // then closes the dialog.
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only auth flags "3" or "D" may open the credit card verification screen. Every
                // other value, including null, gets the not-verified toast.
                if ("3".equals(CBAPIHelper.getAuthFlag(context)) || "D".equals(CBAPIHelper.getAuthFlag(context))) {
                    context.startActivity(CommonActivity.getLaunchIntent(context, CommonActivity.TYPE_CREDIT_CARD));
                } else {
                    Toast.makeText(context, "您目前尚未认证，暂时不能验证信用卡.",
                            Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
            }
        });
        // setCancelable(true) lets back or outside taps dismiss this dialog without running either
        // button's action.
        dialog.show();
    }

    /**
     * Asks the server to close a sale-side order. The request runs on an IO thread and its
     * callbacks run on the main thread.
     */
    public static void closeOrder(int orderId) {
        // The response body is ignored. Only completion and error are logged, so the caller is
        // never told whether the close worked.
        BBCApi.getIntance().deleteCloseSaleOrder(orderId).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                    }
                });
    }

    /**
     * Buyer-side counterpart of closeOrder, with the same threading and the same ignored result.
     */
    public static void closeBuyerOrder(int orderId) {
        BBCApi.getIntance().deleteCloseBuyerOrder(orderId).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                    }
                });
    }
}

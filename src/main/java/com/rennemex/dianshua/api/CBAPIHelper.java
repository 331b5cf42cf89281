/*
 * Keeps the signed-in user's session state in shared preferences: the two login tokens, the
 * customer and IM user profiles as fastjson strings, and many per-user flags. Most flag keys start
 * with the current customer's mobile, which is read back through getCustomersBean(), so those
 * methods need setCustomersBean to have run first. Other flags take the mobile as an argument or
 * use one global key. logout ends the IM session and then clears the tokens and the IM user JSON;
 * the customer JSON and every mobile-prefixed flag stay stored.
 */
package com.rennemex.dianshua.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rennemex.dianshua.api.backend.bean.ImUserBean;
import com.rennemex.dianshua.api.entity.TokenInfo;
import com.rennemex.dianshua.api.entity.bean.CustomersBean;
import com.rennemex.dianshua.api.entity.bean.RecentlyPayBean;
import com.rennemex.dianshua.im.CBIMHelper;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.List;

import static com.rennemex.dianshua.MyApplication.app;
import static com.rennemex.dianshua.constant.AppConstants.*;

public class CBAPIHelper {

    /**
     * Ends the IM session before the stored tokens are cleared, so the IM logout still runs while
     * a session exists.
     */
    public static void logout(Context context){
        CBIMHelper.getInstance().loginOut();
        cleanToken(context);
    }


    /**
     * Leaves SP_CUSTOMERS_JSON untouched, so getCustomersBean and every mobile-keyed flag keep
     * working on the last customer after logout.
     */
    public static void cleanToken(Context context) {
        SharedPreferencesHelper.getInstance(context).putString(SP_JF_TOKEN,null);
        SharedPreferencesHelper.getInstance(context).putString(SP_BBC_TOKEN,null);
        SharedPreferencesHelper.getInstance(context).putString(SP_BACKEND_JSON,null);
    }

    public static String getBBCToken(Context context) {
        return  SharedPreferencesHelper.getInstance(context).getString(SP_BBC_TOKEN);
    }

    public static String getJfToken(Context context){
        return SharedPreferencesHelper.getInstance(context).getString(SP_JF_TOKEN);
    }

    /**
     * Writes both tokens through the application context from app() rather than a caller's
     * context, so it can be called from anywhere once the application exists.
     */
    public static void setToken(TokenInfo tokenInfo) {
        SharedPreferencesHelper.getInstance(app()).putString(SP_JF_TOKEN,tokenInfo.jfToken);
        SharedPreferencesHelper.getInstance(app()).putString(SP_BBC_TOKEN,tokenInfo.bbcToken);
    }


    public static void setCustomersBean(CustomersBean customersBean) {
        SharedPreferencesHelper.getInstance(app()).putString(SP_CUSTOMERS_JSON, JSON.toJSONString(customersBean));
    }

    /**
     * Returns null when nothing is stored. Every method below that reads .mobile from this result
     * depends on a stored customer.
     */
    public static CustomersBean getCustomersBean() {
        String s = SharedPreferencesHelper.getInstance(app()).getString(SP_CUSTOMERS_JSON);
        if (TextUtils.isEmpty(s)) return null;
        return JSON.parseObject(s,CustomersBean.class);
    }

    public static void setImUserBean(ImUserBean imUserBean){
        SharedPreferencesHelper.getInstance(app()).putString(SP_BACKEND_JSON,JSON.toJSONString(imUserBean));
    }

    public static ImUserBean getImUserBean(){
        String s = SharedPreferencesHelper.getInstance(app()).getString(SP_BACKEND_JSON);
        if (TextUtils.isEmpty(s)) return null;
        return JSON.parseObject(s,ImUserBean.class);
    }

    public static void setRecentlyPay(RecentlyPayBean recentlyPayBean) {
        // The key is the customer's mobile followed by SP_KEY_RECENTLY_PAY. For a mobile "m1" the
        // list is saved under "m1" + SP_KEY_RECENTLY_PAY, so each account keeps its own
        // recent-payment list.
        SharedPreferencesHelper.getInstance(app()).putObject(getCustomersBean().mobile + SP_KEY_RECENTLY_PAY, recentlyPayBean);
    }

    /**
     * Returns null when this mobile has no stored object. Otherwise it returns the stored
     * recentList, which can itself be null.
     */
    public static List<RecentlyPayBean.RecentlyBean> getRecentlyPay(){
        RecentlyPayBean obj = (RecentlyPayBean) SharedPreferencesHelper.getInstance(app()).getObject(getCustomersBean().mobile + SP_KEY_RECENTLY_PAY, RecentlyPayBean.class);
        if (obj != null) {
            return obj.recentList;
        }
        return null;
    }

    /**
     * 是否首次升级
     */
    public static void setFirstSN(Context context) {
        // Only ever stores true. Its reader defaults to false, so an absent key and a false value
        // look the same.
        SharedPreferencesHelper.getInstance(context).putBoolean(
                getCustomersBean().mobile + SP_KEY_SN, true);
    }

    public static boolean getFirstSN(Context context) {
        return SharedPreferencesHelper.getInstance(context).getBoolean(
                getCustomersBean().mobile + SP_KEY_SN, false);
    }

    /**
     * 设置是否需要信用卡
     */
    public static void setIsCreditCard(Context context, String moblie, String isCreditCard) {
        // This key joins the mobile with an underscore, mobile + "_" + constant, unlike the mobile
        // + constant keys built from getCustomersBean().
        SharedPreferencesHelper.getInstance(context).putString(
                moblie + "_" + SP_KEY_CREDIT_CARD, isCreditCard);
    }

    /**
     * 获取是否需要信用卡默认true
     */
    public static String getIsCreditCard(Context context, String moblie) {
        // Falls back to the string "YES" when this mobile has never been set.
        return SharedPreferencesHelper.getInstance(context).getString(
                moblie + "_" + SP_KEY_CREDIT_CARD, "YES");
    }

    public static void setRealNameAuthFlag(Context context, String moblie, String willAuthen) {
        SharedPreferencesHelper.getInstance(context).putString(
                moblie + "_" + SP_KEY_AUTHENFLAG, willAuthen);
    }

    /**
     * Stores the literal four-letter string "null", not a null value, so the getter returns "null"
     * here and "" when the key was never written.
     */
    public static void setDefaultRealNameAuthFlag(Context context, String moblie) {
        SharedPreferencesHelper.getInstance(context).putString(
                moblie + "_" + SP_KEY_AUTHENFLAG, "null");
    }

    public static String getRealNameAuthFlag(Context context, String moblie) {
        return SharedPreferencesHelper.getInstance(context).getString(
                moblie + "_" + SP_KEY_AUTHENFLAG, "");
    }

    /**
     * Uses the bare SP_KEY_AUTHENFLAG key with no mobile prefix; a changed status is also written
     * to the last mobile's "mobile_" + SP_KEY_AUTHENFLAG entry.
     */
    public static void setAuthFlag(Context context, String authen) {
        // A new status is also the per-mobile flag the main screen tells the user about once.
        if (!TextUtils.equals(authen, getAuthFlag(context))) {
            // SP_KEY_LASTMOBILE is read here but written by nothing in this class. This write
            // happens only when the new value differs from the old one: for example, an old value
            // "0" and a new value "1" update the per-mobile flag, while "1" again does not.
            setRealNameAuthFlag(context, SharedPreferencesHelper.getInstance(context).getString(SP_KEY_LASTMOBILE), authen);
        }
        // Must run after the comparison above; if the global value were written first, the
        // comparison would always see equal values and the per-mobile flag would never change.
        SharedPreferencesHelper.getInstance(context).putString(SP_KEY_AUTHENFLAG,
                authen);
    }

    public static String getAuthFlag(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_KEY_AUTHENFLAG);
    }

    public static void setRealName(Context context, String json) {
        SharedPreferencesHelper.getInstance(context).putString(SP_KEY_REALNAME, json);
    }

    public static String getRealName(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_KEY_REALNAME);
    }

    public static void setUserCard(Context context, int userCard) {
        // Keyed by the current customer's mobile, so it needs a stored customer.
        SharedPreferencesHelper.getInstance(context).putInteger(getCustomersBean().mobile + SP_KEY_USERCARD, userCard);
    }

    /* 用户是否绑定银行卡，若已绑定的带入添加银行卡页面 */
    public static int getUserCard(Context context) {
        // Returns 0 when this customer has no stored value.
        return SharedPreferencesHelper.getInstance(context).getInteger(getCustomersBean().mobile + SP_KEY_USERCARD, 0);
    }


    public static void setMoneyStatus(Context context, String data) {
        SharedPreferencesHelper.getInstance(context).putString(SP_KEY_FLAG, data);
    }

    public static String getMoneyStatus(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_KEY_FLAG);
    }

    /**
     * 设置秒验的手机号和userId
     */
    public static void setCertPid(Context context, String certPid) {
        SharedPreferencesHelper.getInstance(context).putString(SP_KEY_CERTPID, certPid);
    }

    public static String getCertPid(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_KEY_CERTPID);
    }

    /**
     * 设置秒验的数据
     */
    public static void setCertPidData(Context context, String json) {
        SharedPreferencesHelper.getInstance(context).putString(SP_CERDPID_DATA, json);
    }

    public static String getCertPidData(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_CERDPID_DATA);
    }

    /**
     * 设置是否接收邮件
     */
    public static void setEmail(Context context, String email) {
        SharedPreferencesHelper.getInstance(context).putString(SP_SKY_EMAIL, email);
    }

    public static String getEmail(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(SP_SKY_EMAIL);
    }

    /**
     * 立码注册是否满90天
     */
    public static void setIsRegister90Days(Context context, int b) {
        SharedPreferencesHelper.getInstance(context).putInteger(SP_KEY_IS90, b);
    }

    public static int getIsRegister90Days(Context context) {
        // Returns 0 when nothing is stored. The value is global, not tied to a mobile.
        return SharedPreferencesHelper.getInstance(context).getInteger(SP_KEY_IS90, 0);
    }

    /**
     * 是否填写直推业务员邀请码
     */
    public static void setSalesMan(Context context, String isHaveSalesManCode) {
        // Stored per current customer. The mobile-keyed getters below return whatever getString
        // gives for a missing key.
        SharedPreferencesHelper.getInstance(context).putString(getCustomersBean().mobile + SP_KEY_SALESMAN, isHaveSalesManCode);
    }

    public static String getSalesMan(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(getCustomersBean().mobile + SP_KEY_SALESMAN);
    }

    /**
     * 设置是否有直推业务员
     */
    public static void setHaveSalesMan(Context context, String isHaveSalesMan) {
        SharedPreferencesHelper.getInstance(context).putString(getCustomersBean().mobile + SP_KEY_HAVE_SALEAMAN, isHaveSalesMan);
    }

    public static String getHaveSalesMan(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(getCustomersBean().mobile + SP_KEY_HAVE_SALEAMAN);
    }

    /**
     * 直推业务员电话
     */
    public static void setSalesManPhone(Context context, String phone) {
        SharedPreferencesHelper.getInstance(context).putString(getCustomersBean().mobile + SP_KEY_SALEAMAN_PHONE, phone);
    }

    public static String getSalesManPhone(Context context) {
        return SharedPreferencesHelper.getInstance(context).getString(getCustomersBean().mobile + SP_KEY_SALEAMAN_PHONE);
    }


    /**
     * 消费页面判断用户是消费还是还款记录
     */
    public static void setRepayment(Context context, boolean isRepayment) {
        // Reads the mobile first, so a missing customer fails here before anything is written.
        String mobile = getCustomersBean().mobile;
        SharedPreferencesHelper.getInstance(context).putBoolean(mobile + SP_KEY_IS_REPAYMENT,
                isRepayment);
    }

    public static boolean getRepayment(Context context) {
        String mobile = getCustomersBean().mobile;
        // Returns false when this customer never stored a value.
        return SharedPreferencesHelper.getInstance(context).getBoolean(
                mobile + SP_KEY_IS_REPAYMENT, false);
    }
}

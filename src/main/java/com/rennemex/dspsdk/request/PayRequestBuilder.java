/*
 * Builds the request bodies for the pay, order, user, record-list and goods calls. Each method
 * fills a flat JSON object and serializes it once. An outer object then gets a "sign" computed
 * over that string and a "body" holding the same string encrypted, both made with the shared
 * CipherUtil. The outer JSON is then URL-encoded as UTF-8. buildSignedBody instead signs with
 * signPlain, keeps the body as plain JSON and skips URL-encoding. Any exception makes a method
 * return an empty string.
 */
package com.rennemex.dspsdk.request;

import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dspsdk.util.CipherUtil;
import com.rennemex.dsscsdk.controller.SwiperFlags;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class PayRequestBuilder {
    /**
     * A single CipherUtil per builder, used by every method for signing and encryption.
     */
    private CipherUtil cipher = new CipherUtil();

    public String buildPayRequest(OrderAuthInfo orderInfo, ResultInfo cardInfo,
                                  String transNo, String path) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("mobileNo", orderInfo.getReceMobileNo());
            json.put("fromMobileNo", orderInfo.getPayMobileNo());
            json.put("payMethod", orderInfo.getPayType());
            json.put("payOrderNo", orderInfo.getSysOrderId());
            json.put("amount", orderInfo.getAmount());
            json.put("cardInfo", cardInfo.getMessage());
            json.put("cardPassword", cardInfo.getKey());
            // isEnabled() true gives passwordType "2", false gives "1".
            json.put("passwordType", cardInfo.isEnabled() ? "2" : "1");
            json.put("path", path);
            json.put("transNo", transNo);
            // These wire keys are filled from getters with unrelated names (getSignature,
            // getExtraData, getNotifyUrl, and getRemark for city below), so the key, not the
            // getter, defines the field.
            json.put("isSelectMerchant", orderInfo.getSignature());
            json.put("selectMerchantId", orderInfo.getExtraData());
            json.put("selectTerminalId", orderInfo.getNotifyUrl());
            json.put("longitude", orderInfo.getLongitude());
            json.put("latitude", orderInfo.getLatitude());
            json.put("city", orderInfo.getRemark());
            json.put("params", orderInfo.getParams());

            String jsonStr = json.toString();
            // sign and body both come from the same jsonStr, so a field added to json must be put
            // before this serialization to be covered.
            rootJson.put("sign", new String(cipher.sign(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", new String(cipher.encrypt(jsonStr.getBytes(), true, "UTF-8")));
            return URLEncoder.encode(rootJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get "" rather than an exception, so an empty result means the build failed.
            return "";
        }
    }

    public String buildOrderRequest(OrderAuthInfo orderInfo, String transNo) {
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("merchantMessage", orderInfo.getOrderMsg());
            json.put("mobileNo", orderInfo.getReceMobileNo());
            json.put("clientType", orderInfo.getPhoneType());
            // Formats the current device-local time as 14 digits, year first down to seconds;
            // Locale.US keeps the digits ASCII.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            json.put("timestemp", dateFormat.format(Calendar.getInstance().getTime()));
            json.put("encoding", "utf-8");
            json.put("transNo", transNo);
            // isNfc is "0" only when the pay type equals the swipe-card code; any other type gives
            // "1", and a null pay type throws, which returns "".
            json.put("isNfc", orderInfo.getPayType().equals(SwiperFlags.PayType.PAY_SWIPE_CARD.getCode()) ? "0" : "1");

            String jsonStr = json.toString();
            rootJson.put("sign", new String(cipher.sign(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", new String(cipher.encrypt(jsonStr.getBytes(), true, "UTF-8")));
            return URLEncoder.encode(rootJson.toString(), "UTF-8");
        } catch (Exception e) {
            // Unlike the pay, user and record builders, this failure path prints no stack trace.
            return "";
        }
    }

    public String buildUserRequest(String id, String mobileNo) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("mobileNo", mobileNo);

            String jsonStr = json.toString();
            rootJson.put("sign", new String(cipher.sign(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", new String(cipher.encrypt(jsonStr.getBytes(), true, "UTF-8")));
            return URLEncoder.encode(rootJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * pageIndex and pageSize are passed through as strings with no range check.
     */
    public String buildRecordListRequest(String mobileNo, String fromMobileNo, String pageIndex, String pageSize) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("mobileNo", mobileNo);
            json.put("fromMobileNo", fromMobileNo);
            json.put("pageSize", pageSize);
            json.put("pageIndex", pageIndex);

            String jsonStr = json.toString();
            rootJson.put("sign", new String(cipher.sign(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", new String(cipher.encrypt(jsonStr.getBytes(), true, "UTF-8")));
            return URLEncoder.encode(rootJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String buildSignedBody(OrderAuthInfo orderInfo, String handSign) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("mobileNo", orderInfo.getReceMobileNo());
            json.put("orderId", orderInfo.getSysOrderId());
            // Concatenating with "" turns a null handSign into the text "null" instead of leaving
            // the key out.
            json.put("handSign", "" + handSign);

            String jsonStr = json.toString();
            // this body is sent unencrypted, only signed
            rootJson.put("sign", new String(cipher.signPlain(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", jsonStr);
            // Returned without URL-encoding, unlike the other builders.
            return rootJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String buildGoodsRequest(OrderAuthInfo orderInfo, String transNo) {
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("merchantMessage", orderInfo.getOrderMsg());
            json.put("mobileNo", orderInfo.getReceMobileNo());
            json.put("merchantName", orderInfo.getMerchantName());
            json.put("goodsDesc", orderInfo.getGoodsName());
            json.put("transNo", transNo);

            String jsonStr = json.toString();
            rootJson.put("sign", new String(cipher.sign(jsonStr.getBytes(), true, "UTF-8")));
            rootJson.put("body", new String(cipher.encrypt(jsonStr.getBytes(), true, "UTF-8")));
            return URLEncoder.encode(rootJson.toString(), "UTF-8");
        } catch (Exception e) {
            // Failures here also return "" without printing a trace.
            return "";
        }
    }
}

/*
 * Decodes server answers into SDK models. Order details and generic bodies are URL-decoded and
 * then decrypted with CipherUtil before use. Card data is only URL-decoded and read as JSON whose
 * "message" field holds a second JSON text. The order and card parsers return null on any failure,
 * and decodeBody returns an empty string.
 */
package com.rennemex.dspsdk.request;

import com.rennemex.dspsdk.model.CardPayInfo;
import com.rennemex.dspsdk.model.KeyboardInfo;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.Base64Codec;
import com.rennemex.dspsdk.util.CipherUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseParser {
    public OrderAuthInfo parseOrderDetail(String responseData, OrderAuthInfo orderInfo) {
        CipherUtil cipher = new CipherUtil();
        List<KeyboardInfo> keyboards = new ArrayList<KeyboardInfo>();
        // The list is attached before parsing, so even on failure the passed orderInfo holds a
        // keyboard list, possibly with the entries added before the error.
        orderInfo.setKeyboards(keyboards);

        try {
            String decoded = URLDecoder.decode(responseData, "UTF-8");
            byte[] decryptedData = cipher.decrypt(decoded.getBytes(), true, "UTF-8");
            String decryptedStr = new String(decryptedData);
            JSONObject json = new JSONObject(decryptedStr);
            JSONArray keyboardArray = json.getJSONArray("keyboards");

            for (int i = 0; i < keyboardArray.length(); i++) {
                JSONObject item = keyboardArray.getJSONObject(i);
                KeyboardInfo keyboard = new KeyboardInfo();
                // Each image string is inflated through Base64Codec.InflateDecoder before being
                // stored.
                keyboard.setImgBase64(new String(Base64Codec.InflateDecoder.inflate(item.getString("imgBase64").getBytes())));
                keyboard.setIndexValue(item.getString("indexValue"));
                keyboard.setOrder(item.getString("order"));
                keyboards.add(keyboard);
            }

            // Fields are set one after another on the caller's object. An exception at a later key
            // leaves the earlier fields already overwritten, yet null is returned.
            orderInfo.setKeyboards(keyboards);
            orderInfo.setNfcTerminalKey(json.getString("nfcTerminalKey"));
            orderInfo.setOrderValidityPeriod(json.getString("orderValidityPeriod"));
            orderInfo.setAmount(json.getString("amount"));
            orderInfo.setSysOrderId(json.getString("sysOrderId"));
            orderInfo.setMerchantOrderId(json.getString("merchantOrderId"));
            orderInfo.setParams(json.getString("params"));
        } catch (Exception e) {
            e.printStackTrace();
            // Like parseCardInfo, an answer that cannot be read gives null.
            return null;
        }

        return orderInfo;
    }

    public String decodeBody(String encodedData) {
        CipherUtil cipher = new CipherUtil();
        try {
            String decoded = URLDecoder.decode(encodedData, "UTF-8");
            byte[] decryptedData = cipher.decrypt(decoded.getBytes(), true, "UTF-8");
            return new String(decryptedData);
        } catch (Exception e) {
            // Any decode or decrypt failure yields "" and prints nothing.
            return "";
        }
    }

    public CardPayInfo parseCardInfo(String responseData) {
        CardPayInfo cardInfo = new CardPayInfo();
        try {
            String decoded = URLDecoder.decode(responseData, "UTF-8");
            JSONObject json = new JSONObject(decoded);
            String message = json.getString("message");
            // message is itself a JSON string, so it is parsed a second time; the card fields live
            // only in this inner object.
            json = new JSONObject(message);

            // Setter names do not match the keys they read (for example setExpireDate takes
            // "acquiringBand"), so go by the key when tracing a field.
            cardInfo.setTerminalId(json.getString("terminalId"));
            cardInfo.setExpireDate(json.getString("acquiringBand"));
            cardInfo.setTraceNo(json.getString("bankCardAssociation"));
            cardInfo.setSerialNo(json.getString("merchantName"));
            cardInfo.setMerchantId(json.getString("dateTime"));
            cardInfo.setBatchNo(json.getString("expiry"));
            cardInfo.setCardType(json.getString("issuingBank"));
            cardInfo.setBankName(json.getString("merchantId"));
            cardInfo.setCardNo(json.getString("cardNo"));
            cardInfo.setReferNo(json.getString("selectId"));
            // The amount goes through ActivityStack's formatAmount and is stored with setBankCode.
            cardInfo.setBankCode(ActivityStack.getInstance().formatAmount(json.getString("amount")));
            cardInfo.setAuthCode(json.getString("transactionType"));
            return cardInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

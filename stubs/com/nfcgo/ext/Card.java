/* Stand-in for the NFC payment SDK's card record (com.nfcgo.ext, not served): what NFCPay read from a
 * tapped card for one trade. */
package com.nfcgo.ext;

import org.json.JSONException;
import org.json.JSONObject;

public class Card {

    String cardNo = "";
    String expiry = "";
    String track2 = "";
    String icData = "";
    String cardSeqNo = "";
    String amount = "";
    String transNo = "";
    String ksn = "";
    /** Set when the reader could not read the card. */
    String readError = "";

    /** "" when the card and trade data are complete, otherwise what is wrong. */
    public String checkValues() {
        if (readError.length() > 0) return readError;
        if (cardNo.length() < 12) return "卡号错误";
        if (icData.length() == 0) return "IC数据为空";
        if (amount.length() != 12) return "金额错误";
        if (transNo.length() == 0) return "流水号为空";
        return "";
    }

    /** The card data as JSON, in the keys the card readers' data uses, plus the trade fields. */
    public String getCardInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("ksn", ksn);
            json.put("trackInfo", track2);
            json.put("randomNumber", cardNo);
            json.put("handBrushWay", "NFC");
            json.put("icData", icData);
            json.put("deviceType", "NFC");
            json.put("cardNo", cardNo);
            json.put("expiry", expiry);
            json.put("cardSeqNo", cardSeqNo);
            json.put("amount", amount);
            json.put("transNo", transNo);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}

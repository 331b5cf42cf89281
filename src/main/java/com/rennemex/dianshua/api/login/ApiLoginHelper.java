/*
 * Builds signed XML request strings for account, password, profile, bank-card, cash-out,
 * transaction and notice calls, and returns them for the caller to send. Each public method
 * formats the current time and date, fills a root element whose attributes carry the device serial
 * from APIConstants, a phone number and a token, then appends call-specific child elements and a
 * sign element holding a fixed token. The text is then URL-decoded, URL-encoded and MD5-hashed to
 * uppercase hex, and that hex replaces the fixed token. Account passwords pass through getPass
 * first.
 */
package com.rennemex.dianshua.api.login;

import android.content.Context;
import android.text.TextUtils;

import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.constant.APIConstants;
import com.rennemex.dianshua.utils.RSAHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static builders and no fields. Each call creates its own SimpleDateFormat instances
 * and StringBuffer, so no formatter or buffer is shared between calls. The only outside state read
 * is APIConstants.MOBILESERIALNUM and whatever CBAPIHelper returns for the token and the
 * customer's mobile number.
 */
public class ApiLoginHelper {

    /**
     * Builds a UserLogin request that carries both the current and a new password, each run
     * through getPass with the user as second argument. The token attribute is the fixed text 0000
     * rather than a stored session token, so no earlier login is needed. It is declared to throw
     * Exception, but the only checked exception it can raise comes from getSignStr.
     */
    public static String getNewLogin(String user, String password,
                                     String nnewPassword) throws Exception {
        // Formats the device's current time in its default time zone with a 24-hour clock, so
        // 14:05:09 becomes "140509". The same six digits fill both transTime and transLogNo, so
        // two requests built within the same second carry the same log number.
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        // A second Date is created here, so the date is read a moment after the time. The pattern
        // always gives eight digits: year, month, day.
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        // Attributes are joined by hand, and each quote and space is part of the signed text.
        // StringBuffer appends a null String as the four characters null, so a null user puts that
        // word into both the phone attribute and mobileNo.
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserLogin.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(user).append("\"");
        temp.append(" token=\"0000\" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(user).append("</mobileNo>");
        // Both password fields are encrypted with the same user value as key input, so getPass
        // must receive the login name exactly as it appears in mobileNo.
        temp.append("<password>").append(getPass(password, user)).append("</password>");
        temp.append("<newPassword>").append(getPass(nnewPassword, user)).append("</newPassword>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        // This literal must match the pattern in getSignStr character for character. If it
        // differs, replaceAll finds nothing and the request goes out with this token instead of a
        // digest.
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        // Signing happens last, after the closing tag, because the digest covers the whole
        // finished text, including the sign element as written above.
        return getSignStr(temp.toString());
    }

    /**
     * Builds the plain UserLogin request. It is the same as getNewLogin without the newPassword
     * element, so the password goes through getPass once, keyed by user.
     */
    public static String getRequestPayLogin(String user, String password)
            throws Exception {
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserLogin.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(user).append("\"");
        temp.append(" token=\"0000\" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(user).append("</mobileNo>");
        temp.append("<password>").append(getPass(password, user)).append("</password>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a CheckToken request. The password argument is written verbatim into the token
     * attribute and never passes through getPass, so callers pass a session token here rather than
     * a password. The body uses a mobile element instead of mobileNo.
     */
    public static String getRequestBBCLogin(String user, String password)
            throws UnsupportedEncodingException {
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CheckToken.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(user).append("\"");
        // The argument lands inside a quoted attribute, so a value containing a double quote would
        // end the attribute early and change the signed text.
        temp.append(" token=\"").append(password).append("\" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobile>").append(user).append("</mobile>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds an OpenLoginCheckSession request from a scanned code. The token comes from
     * CBAPIHelper.getJfToken, so it depends on state saved for the current session. The md5
     * argument is only placed in signKey and plays no part in computing the sign element.
     */
    public static String getScanLogin(Context context, String user, String tempCode,
                                      String appid, String user_scope, String redirect_url,
                                      String return_param, String md5) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"OpenLoginCheckSession.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        // The osType attribute here ends in a space, and the next line starts with another, so the
        // root tag holds two spaces before token. The digest covers this exact spacing, so it must
        // not be tidied unless the receiver computes the same text.
        temp.append(" osType=\"android5.0\" ");
        // Unlike the login builders, token comes before phone in the attribute order. Attribute
        // order is part of the hashed text, so moving attributes changes the digest.
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(user).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<tempCode>").append(tempCode).append("</tempCode>");
        temp.append("<client_id>").append(appid).append("</client_id>");
        temp.append("<user_scope>").append(user_scope).append("</user_scope>");
        temp.append("<redirect_url>").append(redirect_url).append("</redirect_url>");
        temp.append("<return_param>").append(return_param).append("</return_param>");
        temp.append("<signKey>").append(md5).append("</signKey>");

        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a UserRegister request with a fixed token of 0002 and certType 01. The login name
     * fills phone, mobileNo and userName alike. The mobileMac argument is copied unchanged into
     * its element.
     */
    public static String getRequestPayRegister(String user, String password,
                                               String tel, String mobileMac)
            throws UnsupportedEncodingException {
        String loginName = user;
        String psw = password;
        String referrerMobileNo = tel;
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());

        // TextUtils.isEmpty is true for both null and "", so a missing referrer is sent as an
        // empty element. Without this, StringBuffer would write the word null.
        if (TextUtils.isEmpty(referrerMobileNo)) {
            referrerMobileNo = "";
        }

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserRegister.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(loginName).append("\"");
        temp.append(" token=\"0002\" userIP=\"192.168.0.129\" version=\"4.3.6\">");
        temp.append("<certType>").append("01").append("</certType>");//类型暂时先写死
        temp.append("<mobileNo>").append(loginName).append("</mobileNo>");
        temp.append("<userName>").append(loginName).append("</userName>");
        // Only the password is encrypted. The referrer, mobileMac and names are written as given.
        temp.append("<password>")
                .append(getPass(psw, loginName))
                .append("</password>");
        temp.append("<mobileMac>").append(mobileMac).append("</mobileMac>");
        temp.append("<referrerMobileNo>").append(referrerMobileNo).append("</referrerMobileNo>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a RetrievePassword request. The caller supplies real name, certificate number and the
     * new password, and only the new password is encrypted, keyed by the login name. No old
     * password or stored token is involved, because the token attribute is the fixed 0000.
     */
    public static String getRequestForgetPwd(Context context, String user, String xm,
                                             String idCard, String pwd,
                                             String mobileMac) throws UnsupportedEncodingException {
        String loginName = user;
        String behindPassword = pwd;
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"RetrievePassword.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(loginName).append("\"");
        temp.append(" token=\"0000\" userIP=\"192.168.0.129\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(loginName).append("</mobileNo>");
        temp.append("<realName>").append(xm).append("</realName>");
        temp.append("<certPid>").append(idCard).append("</certPid>");
        temp.append("<certType>").append("01").append("</certType>");
        // Keyed by loginName so the encryption matches the one used at login and registration for
        // the same account.
        temp.append("<newPassword>")
                .append(getPass(behindPassword, loginName))
                .append("</newPassword>");
        temp.append("<mobileMac>").append(mobileMac).append("</mobileMac>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a UserUpdatePwd request for a signed-in user. The token comes from getJfToken, and
     * both the old and the new password go through getPass with the same login name, in that
     * order.
     */
    public static String getRequestManagePwd(Context context, String user, String oldPwd,
                                             String newPwd, String mobileMac)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String loginName = user;
        String behindPassword = newPwd;
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserUpdatePwd.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(user).append("\"");
        temp.append(" token=\"").append(userToken).append("\" userIP=\"192.168.0.129\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(loginName).append("</mobileNo>");
        // The old password must be encrypted the same way as at login so the receiver can compare
        // the two.
        temp.append("<password>")
                .append(getPass(oldPwd, loginName))
                .append("</password>");
        temp.append("<newPassword>")
                .append(getPass(behindPassword, loginName))
                .append("</newPassword>");
        temp.append("<mobileMac>").append(mobileMac).append("</mobileMac>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a GetMobileMac request whose appType is UserRegister, with the fixed token 0002. Only
     * the mobile number is variable, so for one user and one second the output is the same on
     * every call.
     */
    public static String getRequestMobileMac(String user)
            throws UnsupportedEncodingException {
        String loginName = user;
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetMobileMac.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(loginName).append("\"");
        temp.append(" token=\"0002\" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(loginName).append("</mobileNo>");
        temp.append("<appType>").append("UserRegister").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a GetMobileMac request with appType RetrievePassword. The type argument decides which
     * token goes into the root element.
     */
    public static String getRequestMobileMac4ForgetPwd(Context context,
                                                       String user, int type)
            throws UnsupportedEncodingException {
        String loginName = user;
        // When type equals LoginApi.FORGET_PWD, the fixed 0002 is used and getJfToken is never
        // called, so no session is needed. Any other value reads the stored token through the
        // context.
        String dToken = type == LoginApi.FORGET_PWD ? "0002" : CBAPIHelper
                .getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetMobileMac.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" phone=\"").append(loginName).append("\"");
        temp.append(" token=\"").append(dToken).append("\" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(loginName).append("</mobileNo>");
        temp.append("<appType>").append("RetrievePassword").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Signs a built request and returns it. First it URL-decodes and then URL-encodes the whole
     * text as UTF-8 to get the hash input. It hashes that ASCII string with EncodeDigest, then
     * puts the uppercase hex digest wherever the fixed sign token occurs. The digest is taken over
     * text that still contains the fixed token, so a receiver must restore that token before
     * checking.
     */
    private static String getSignStr(String xmlRequest) throws UnsupportedEncodingException {
        // Decoding turns %xx sequences and plus signs back into characters, and encoding then
        // escapes everything except letters, digits and a few marks. So <a b="1"> becomes
        // %3Ca+b%3D%221%22%3E. A literal % not followed by two hex digits makes URLDecoder throw
        // IllegalArgumentException, which is unchecked and not covered by the throws clause.
        String signSrc = URLEncoder.encode(
                URLDecoder.decode(xmlRequest.toString(), "UTF-8"),
                "UTF-8");
        // replaceAll treats its first argument as a regular expression, but the token has only
        // letters and digits, so it matches literally. The replacement is hex with no $ or
        // backslash, so it is inserted as is. If EncodeDigest returned null, replaceAll would
        // throw NullPointerException.
        String signSTR = xmlRequest.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(signSrc.getBytes()));
        return signSTR;
    }

    /**
     * Hands the password and user name to RSAHelper.getPwdEncipher and returns its result
     * unchanged. The exact output format depends entirely on that helper.
     */
    private static String getPass(String pwd, String userName) {
        new RSAHelper();
        return RSAHelper.getPwdEncipher(pwd, userName);
    }

    /**
     * Hashes the given bytes with MD5 and returns the 16-byte result as 32 uppercase hex
     * characters. If the platform reports no MD5 provider, it prints the stack trace and returns
     * null instead of throwing, and callers then pass that null on.
     */
    public static String EncodeDigest(byte[] sourceStr) {
        MessageDigest alg;
        try {
            alg = MessageDigest.getInstance("MD5");
            alg.reset();
            alg.update(sourceStr);
            // toHexString gives lowercase digits, and toUpperCase converts them so the sign value
            // is all capitals, for example 0A1F rather than 0a1f.
            return toHexString(alg.digest(), "").toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Turns each byte into exactly two lowercase hex digits, with delim appended after every byte,
     * the last one included. With delim "," the bytes 10 and -1 give "0a,ff,". An empty array
     * gives "".
     */
    private static String toHexString(byte[] b, String delim) {
        String hexString = "";
        for (int i = 0; i < b.length; i++) {
            // Java bytes are signed. Without the mask, byte -1 widens to int -1 and prints as
            // ffffffff. Masked, it becomes 255 and prints as ff.
            int j = b[i] & 0x00FF;
            String tmp = Integer.toHexString(j);
            // Integer.toHexString drops leading zeros, so values below 16 give one digit. Byte 10
            // gives "a", and the added zero makes it "0a", which keeps every byte two characters
            // wide.
            if (tmp.length() == 1)
                hexString = hexString + "0";
            // Builds by string concatenation, so a 16-byte digest makes 16 short-lived strings.
            // That is harmless at this size.
            hexString = hexString + tmp + delim;
        }
        return hexString;
    }

    /**
     * Builds a UserUpdateInfo request for the signed-in user with the stored token. Real name,
     * certificate number, valid date and email are written as given, and certType is fixed at 01.
     * The phone argument fills both the phone attribute and mobileNo.
     */
    public static String completionPersonInfo(Context context, String phone, String realName, String certPid,
                                              String validDate, String email) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserUpdateInfo.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<realName>").append(realName).append("</realName>");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<certType>").append("01").append("</certType>");
        temp.append("<certPid>").append(certPid).append("</certPid>");
        temp.append("<validDate>").append(validDate).append("</validDate>");
        temp.append("<email>").append(email).append("</email>");
        temp.append("<appType>").append("UserUpdateInfo").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        return getSignStr(temp.toString());
    }

    /**
     * Builds a UserIdentityPicUpload2 request carrying an image, its type, its signature and an
     * authenFlag. The phone number is read from CBAPIHelper.getCustomersBean().mobile rather than
     * passed in, so customer data must already be loaded. Unlike uploadAuthImg, it has no
     * channelId attribute and includes authenFlag.
     */
    public static String realNameAuthen(Context context, String img, String imgApplyType,
                                        String imgSign, String authenFlag) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserIdentityPicUpload2.Req\" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        // The img argument is copied straight into the XML and later through URL decoding. Any %
        // or + inside an encoded image string is therefore changed in the hash input, though not
        // in the returned text.
        temp.append("<img>").append(img).append("</img>");
        temp.append("<imgApplyType>").append(imgApplyType).append("</imgApplyType>");
        temp.append("<imgSign>").append(imgSign).append("</imgSign>");
        temp.append("<authenFlag>").append(authenFlag).append("</authenFlag>");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<appType>").append("UserIdentityPicUpload2").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        // Signs inline with the same decode, encode and MD5 steps as getSignStr, so the result
        // equals what getSignStr would return for xmlsrc. Changing the signing rule means editing
        // getSignStr and every inline copy in this class.
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }


    /**
     * Builds a UserInfoQuery request for the stored customer. This method and every later builder
     * in the class add a channelId attribute of 0009 right after the application name. The appType
     * is the literal UesrInfoQuery, spelled as it stands.
     */
    public static String getAuthFlag(Context context) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserInfoQuery.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<appType>").append("UesrInfoQuery").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetBankCardList2 request for the stored customer. The cardIdx and cardNum elements
     * are fixed at 00 and 20, and bindType at 01. The bankId, bankNum and cardIdx arguments are
     * not written into the XML.
     */
    public static String checkCardInfo(Context context, String bankId, String bankNum,
                                       String cardIdx) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetBankCardList2.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<bindType>").append("01").append("</bindType>");
        temp.append("<cardIdx>").append("00").append("</cardIdx>");
        temp.append("<cardNum>").append("20").append("</cardNum>");
        temp.append("<appType>").append("GetBankCardList2").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetBankList request whose token attribute is the fixed 0000 and whose phone
     * attribute is empty. The getJfToken call and the customer's mobile number do not reach the
     * output, and the body carries only appType and the time fields.
     */
    public static String getCardsInfo(Context context) throws UnsupportedEncodingException {
        CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetBankList.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append("0000").append("\" phone=\"").append("").append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<appType>").append("GetBankList").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a BankCardBind request for the stored customer with bindType 01. The argument named
     * mobileMac is written into bankId and the argument named mobileNo into accountNo, so callers
     * pass values in that order.
     */
    public static String saveCardInfo(Context context, String mobileMac,
                                      String mobileNo) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"BankCardBind.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<bankId>").append(mobileMac).append("</bankId>");
        temp.append("<bindType>").append("01").append("</bindType>");
        temp.append("<accountNo>").append(mobileNo).append("</accountNo>");
        temp.append("<appType>").append("BankCardBind").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a CardAutoDiscern request. The customer's stored mobile number fills the phone
     * attribute and mobileNo, and the mobileNo_ argument fills cardNo.
     */
    public static String CardAutoDiscern(Context context, String mobileNo_)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CardAutoDiscern.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<cardNo>").append(mobileNo_).append("</cardNo>");
        temp.append("<appType>").append("CardAutoDiscern").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a BankCardUnBind request. The position argument is sent as cardIdx exactly as given,
     * so its format, such as zero padding, is set by the caller.
     */
    public static String deleteCard(Context context, String position)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"BankCardUnBind.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<cardIdx>").append(position).append("</cardIdx>");
        temp.append("<appType>").append("BankCardUnBind").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a CreditCardIdentificationListQuery request with the same fixed paging values as
     * checkCardInfo: cardIdx 00 and cardNum 20. The bankId and bankNum arguments are not written
     * into the XML.
     */
    public static String checkCreditCardInfo(Context context, String bankId,
                                             String bankNum) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CreditCardIdentificationListQuery.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<cardIdx>").append("00").append("</cardIdx>");
        temp.append("<cardNum>").append("20").append("</cardNum>");
        temp.append("<appType>").append("CreditCardIdentificationListQuery").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a CreditCardIdentificationDelete request that names the record by both id and
     * accountNo, each copied as given, alongside the stored customer's mobile number.
     */
    public static String deleteCreditCard(Context context, String id,
                                          String accountNo) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CreditCardIdentificationDelete.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<id>").append(id).append("</id>");
        temp.append("<accountNo>").append(accountNo).append("</accountNo>");
        temp.append("<appType>").append("CreditCardIdentificationDelete").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetMobileMac request with appType CreditCardSave. Unlike the other card builders,
     * mobileNo comes from the mobileNo_ argument, while the phone attribute still uses the stored
     * customer number. The two can differ, for example when the card is registered to another
     * number.
     */
    public static String getMobileMac(Context context, String mobileNo_,
                                      String orderId) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetMobileMac.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(mobileNo_).append("</mobileNo>");
        temp.append("<orderId>").append(orderId).append("</orderId>");
        temp.append("<appType>").append("CreditCardSave").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }


    /**
     * Has the same body as CardAutoDiscern. Called with the same card number in the same second,
     * the two return identical text.
     */
    public static String queryCardAutoDiscern(Context context, String mobileNo_)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CardAutoDiscern.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<cardNo>").append(mobileNo_).append("</cardNo>");
        temp.append("<appType>").append("CardAutoDiscern").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a CreditCardIdentificationSave request. The id element is fixed at -1 and source at
     * the app's own user name. The mobileNo argument goes into bankMobileNo, while mobileNo is
     * taken from the stored customer. Verification code, card number, bank name, bank id and
     * mobileMac are copied as given.
     */
    public static String queryCreditSave(Context context, String mobileNo,
                                         String realName, String accountNo, String verificationCode,
                                         String bankName, String bankId, String mobileMac)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"CreditCardIdentificationSave.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<id>").append("-1").append("</id>");
        temp.append("<bankMobileNo>").append(mobileNo).append("</bankMobileNo>");//信用卡联系方式
        temp.append("<realName>").append(realName).append("</realName>");
        temp.append("<source>").append("dianshua").append("</source>");
        temp.append("<verificationCode>").append(verificationCode).append("</verificationCode>");
        temp.append("<accountNo>").append(accountNo).append("</accountNo>");
        temp.append("<bankName>").append(bankName).append("</bankName>");
        temp.append("<bankId>").append(bankId).append("</bankId>");
        temp.append("<mobileMac>").append(mobileMac).append("</mobileMac>");
        temp.append("<appType>").append("CreditCardIdentificationSave").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds an account enquiry request for the stored customer with acctType fixed at 00. Nothing
     * is taken from the caller except the context used to read the token.
     */
    public static String getRenneMexAcctEnquiry(Context context)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"RenneMexAcctEnquiry.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<acctType>").append("00").append("</acctType>");
        temp.append("<appType>").append("RenneMexAcctEnquiry").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }


    /**
     * Builds a GetUserT0Amount request for the stored customer. The only variable parts are the
     * token, the mobile number and the time fields.
     */
    public static String getMagnetic(Context context) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetUserT0Amount.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<appType>").append("GetUserT0Amount").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a UserBindCardInfo request in which the stored mobile number fills the phone
     * attribute, mobileNo and payPhone alike.
     */
    public static String getRegisterDayStatue(Context context) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserBindCardInfo.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<payPhone>").append(phone).append("</payPhone>");
        temp.append("<appType>").append("UserBindCardInfo").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetDianShuaTransactionDetail request. serverCode is always the fixed
     * comma-separated list shown, and flag is appended as a decimal int in offset, so 20 is sent
     * as 20 and -1 as -1.
     */
    public static String getTransaction(Context context, int flag) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());

        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetDianShuaTransactionDetail.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<serverCode>").append("100017,400019,400034").append("</serverCode>");
        temp.append("<offset>").append(flag).append("</offset>");
        temp.append("<appType>").append("GetDianShuaTransactionDetail").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a QuitGoods request with merchantId and bizType fixed. The order id and amount are
     * copied as given, so the amount's format, such as decimal places, is up to the caller. The
     * postcode argument is written into sysFldTrnTxRefNo.
     */
    public static String doReturnGoods(Context context, String orderId, String orderAmt, String postcode)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"QuitGoods.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<orderId>").append(orderId).append("</orderId>");
        temp.append("<orderAmt>").append(orderAmt).append("</orderAmt>");
        temp.append("<merchantId>").append("0002000006").append("</merchantId>");
        temp.append("<bizType>").append("0").append("</bizType>");
        temp.append("<sysFldTrnTxRefNo>").append(postcode).append("</sysFldTrnTxRefNo>");
        temp.append("<appType>").append("QuitGoods").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");

        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetRenneMexDetail4 request that names one earlier transaction by its log number,
     * date and time from the caller. The appType text, GetJFPalDetail4, differs from the
     * application attribute. The huTranstime argument fills the hxTranstime element.
     */
    public static String getTransDetail(Context context, String hxTranslogno,
                                        String hxTransdate, String huTranstime)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetRenneMexDetail4.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<hxTranslogno>").append(hxTranslogno).append("</hxTranslogno>");
        temp.append("<hxTransdate>").append(hxTransdate).append("</hxTransdate>");
        temp.append("<hxTranstime>").append(huTranstime).append("</hxTranstime>");
        temp.append("<appType>").append("GetJFPalDetail4").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetMobileMac request with appType RenneMexCash and an empty orderId element, which
     * appears as an open and close tag with nothing between them.
     */
    public static String getMsmCode(Context context) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetMobileMac.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.0\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"192.168.0.126\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<appType>").append("RenneMexCash").append("</appType>");
        temp.append("<orderId>").append("").append("</orderId>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a RenneMexCash request. The osType and userIP attributes use different fixed values
     * from the earlier builders. The pass argument is written into password as given, without
     * getPass, so any encryption must already be done by the caller. The accountNo argument fills
     * cardTag and cash fills cashAmt.
     */
    public static String sentRequest(Context context, String cardIdx, String cashType, String accountNo,
                                     String cash, String pass, String mobileMac) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"RenneMexCash.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.1.1\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"localhost/127.0.0.1\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<cardIdx>").append(cardIdx).append("</cardIdx>");
        temp.append("<cashType>").append(cashType).append("</cashType>");
        temp.append("<cardTag>").append(accountNo).append("</cardTag>");
        temp.append("<cashAmt>").append(cash).append("</cashAmt>");
        temp.append("<password>").append(pass).append("</password>");
        temp.append("<mobileMac>").append(mobileMac).append("</mobileMac>");
        temp.append("<appType>").append("RenneMexCash").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetPublicNotice request with noticeCode fixed at 0000. The stored phone number
     * appears only as an attribute, and the body has no mobileNo element.
     */
    public static String requestNews(Context context) throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetPublicNotice.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.1.1\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"localhost/127.0.0.1\" version=\"4.3.6\">");
        temp.append("<noticeCode>").append("0000").append("</noticeCode>");
        temp.append("<appType>").append("GetPublicNotice").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    //UserIdentityPicUpload2认证
    public static String uploadAuthImg(Context context, String imgType, String img,
                                       String sign) throws UnsupportedEncodingException {
        // The image type, image and its signature are copied as given. Unlike realNameAuthen, this
        // request adds channelId and leaves out authenFlag.
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;
        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"UserIdentityPicUpload2.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.1.1\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"localhost/127.0.0.1\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<imgApplyType>").append(imgType).append("</imgApplyType>");
        temp.append("<img>").append(img).append("</img>");
        temp.append("<imgSign>").append(sign).append("</imgSign>");
        temp.append("<appType>").append("UserIdentityPicUpload2").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }

    /**
     * Builds a GetUserInstruction2 request for the stored customer, with no caller-supplied fields
     * beyond the context used to read the token.
     */
    public static String onGetUserInstruction(Context context)
            throws UnsupportedEncodingException {
        String userToken = CBAPIHelper.getJfToken(context);
        String transLogNo = new SimpleDateFormat("HHmmss")
                .format(new Date());
        String transDate = new SimpleDateFormat("yyyyMMdd")
                .format(new Date());
        String phone = CBAPIHelper.getCustomersBean().mobile;

        StringBuffer temp = new StringBuffer("<JFPay appUser=\"dianshua\"");
        temp.append(" application=\"GetUserInstruction2.Req\" channelId=\"0009\" ");
        temp.append(" clientType=\"02\" mobileSerialNum=\"");
        temp.append(APIConstants.MOBILESERIALNUM).append("\"");
        temp.append(" osType=\"android5.1.1\" ");
        temp.append(" token=\"").append(userToken).append("\" phone=\"").append(phone).append("\"");
        temp.append(" userIP=\"localhost/127.0.0.1\" version=\"4.3.6\">");
        temp.append("<mobileNo>").append(phone).append("</mobileNo>");
        temp.append("<appType>").append("GetUserInstruction2").append("</appType>");
        temp.append("<transDate>").append(transDate).append("</transDate>");
        temp.append("<transTime>").append(transLogNo).append("</transTime>");
        temp.append("<transLogNo>").append(transLogNo).append("</transLogNo>");
        temp.append("<sign>e46e0821d5c08c09f814a53c45bd8b06</sign>");
        temp.append("</JFPay>");
        String xmlsrc = temp.toString();

        // Signed inline like the builders above, so the returned text matches getSignStr applied
        // to xmlsrc.
        return xmlsrc.replaceAll("e46e0821d5c08c09f814a53c45bd8b06",
                EncodeDigest(URLEncoder.encode(
                        URLDecoder.decode(xmlsrc, "UTF-8"), "UTF-8")
                        .getBytes()));
    }
}

/*
 * Builds the Intent that launches IdCardActivity for one of four scan types, and turns the
 * activity's result back into a JSON reply string. A caller either has scan start the activity for
 * a result, or takes the prepared Intent and launches it itself; either way it then passes the
 * returned result code and Intent to getResult. getResult maps failure codes to a message. On
 * success it reads the recognised fields and result images from the Intent extras, according to
 * which card side came back, and crops regions out of the front image when rectangles are
 * supplied. Replies are wrapped by the inherited backSucceed or backFailure. Each image field
 * carries PNG bytes passed through Base64Utils.encode, paired with a value from
 * CryptoUtils.EncodeDigest over the same bytes.
 */
package com.sensetime.utils;

import com.dramevex.pipe.utils.CryptoUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.sensetime.R;
import com.sensetime.idcard.IdCardActivity;
import com.sensetime.senseid.sdk.ocr.id.IdCardSource;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Inherits the PNG conversion and the reply wrapping from OcrUtils; every member here is static.
 */
public class IDCardUtils extends OcrUtils{

    /**
     * Scan types accepted by both scan overloads; any other value produces an Intent with no mode,
     * side or key-requirement extras.
     */
    public static final int SCAN_TYPE_SINGLE_FRONT = 0;
    public static final int SCAN_TYPE_SINGLE_BACK = 1;
    public static final int SCAN_TYPE_DOUBLE_AUTO = 2;
    public static final int SCAN_TYPE_QUICK = 3;

    /**
     * Starts the scan activity with the extras chosen by scanType, so its outcome arrives in the
     * caller's onActivityResult under requestCode. The context must be an Activity, because the
     * cast below throws ClassCastException otherwise.
     */
    public static void scan(Context context, int scanType, int requestCode) {
        final Intent scanIntent = new Intent(context, IdCardActivity.class);
        // The mode, side and key-requirement numbers are passed to the activity unchanged. The
        // same four branches appear in the Intent-returning overload below, so a change to one set
        // of extras belongs in both.
        switch (scanType) {
            case SCAN_TYPE_SINGLE_FRONT:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 1);
                scanIntent.putExtra("extra_key_require", 63);
                break;
            case SCAN_TYPE_SINGLE_BACK:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 2);
                scanIntent.putExtra("extra_key_require", 192);
                break;
            case SCAN_TYPE_DOUBLE_AUTO:
                scanIntent.putExtra("extra_scan_mode", 2);
                scanIntent.putExtra("extra_scan_side", 0);
                scanIntent.putExtra("extra_key_require", 255);
                break;
            // Quick scan asks for the front side only and also sets extra_is_only_name, which
            // getResult looks for in the returned data to pick the name-and-number reply.
            case SCAN_TYPE_QUICK:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 1);
                scanIntent.putExtra("extra_key_require", 33);
                scanIntent.putExtra("extra_is_only_name", true);
                break;
            default:
                break;
        }
        ((Activity)context).startActivityForResult(scanIntent, requestCode);
    }
    /**
     * Builds the same Intent as the overload above but leaves launching to the caller, so any
     * Context works here; the activity's result still has to be handed to getResult.
     */
    public static Intent scan(Context context, int scanType) {
        final Intent scanIntent = new Intent(context, IdCardActivity.class);
        switch (scanType) {
            case SCAN_TYPE_SINGLE_FRONT:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 1);
                scanIntent.putExtra("extra_key_require", 63);
                break;
            case SCAN_TYPE_SINGLE_BACK:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 2);
                scanIntent.putExtra("extra_key_require", 192);
                break;
            case SCAN_TYPE_DOUBLE_AUTO:
                scanIntent.putExtra("extra_scan_mode", 2);
                scanIntent.putExtra("extra_scan_side", 0);
                scanIntent.putExtra("extra_key_require", 255);
                break;
            case SCAN_TYPE_QUICK:
                scanIntent.putExtra("extra_scan_mode", 1);
                scanIntent.putExtra("extra_scan_side", 1);
                scanIntent.putExtra("extra_key_require", 33);
                scanIntent.putExtra("extra_is_only_name", true);
                break;
            default:
                break;
        }
        return scanIntent;
    }
    /**
     * Turns the scan activity result into a JSON reply: success carries the card data,
     * failure carries an error message.
     */
    public static String getResult(Context mContext, int requestCode, int resultCode, Intent data, int idMode){
        // Stays empty for result codes not listed below and for an unknown card side, in which
        // case the failure reply carries an empty message.
        String result = "";
        // -1 and 0 are the platform's RESULT_OK and RESULT_CANCELED. The other listed codes are
        // scan failures, each mapped to a string resource, except the timeout code, whose message
        // is fixed text asking the user to try again.
        switch (resultCode) {
            case 0:
                result = mContext.getResources().getString(R.string.canceled);
                break;
            // Both codes produce the same camera error message.
            case 2:
            case 3:
                result = mContext.getResources().getString(R.string.error_camera);
                break;
            case 4:
                result = mContext.getResources().getString(R.string.license_file_not_found);
                break;
            case 5:
                result = mContext.getResources().getString(R.string.error_wrong_state);
                break;
            case 6:
                result = mContext.getResources().getString(R.string.license_expire);
                break;
            case 7:
                result = mContext.getResources().getString(R.string.error_package_name);
                break;
            case 8:
                result = mContext.getResources().getString(R.string.license_invalid);
                break;
            case 9:

                result = "扫描超时，请重试一次";
                break;
            case 10:
                result = mContext.getResources().getString(R.string.model_fail);
                break;
            case 11:
                result = mContext.getResources().getString(R.string.model_not_found);
                break;
            case 12:
                result = mContext.getResources().getString(R.string.error_api_key_secret);
                break;
            case 13:
                result = mContext.getResources().getString(R.string.model_expire);
                break;
            case 14:
                result = mContext.getResources().getString(R.string.error_server);
                break;
            case 22:
                result = mContext.getResources().getString(R.string.invalid_arguments);
                break;
            case 20:
                result = mContext.getResources().getString(R.string.network_timeout);
                break;
            // success
            case -1:
                // The string defaults are always overwritten from the extras before they are put
                // into a reply. Bitmaps left null become empty strings in the image and sign
                // fields.
                String userName = "";
                String userIDNum = "";
                String sex = "";
                String nation = "";
                String birthday = "";
                String cardSouce = "";
                String address = "";
                Bitmap facebm = null;
                Bitmap namebm = null;
                Bitmap numberbm = null;
                Bitmap cardbm = null;
                String authority = "";
                String validDate = "";
                IdCardSource imageSourceId;
                // extra_card_side selects the payload: 1 is the front side and 2 the back. A
                // missing or other value falls through to a failure reply with an empty message.
                switch (data.getIntExtra("extra_card_side", -1)){
                    //正面识照片结果
                    case 1:
                        // Taken only when the returned data carries extra_is_only_name set to
                        // true, as the quick scan type requests; otherwise the full front reply
                        // below is built.
                        boolean isOnlyName = data.getBooleanExtra("extra_is_only_name", false);
                        if(isOnlyName){
                            try{
                                if (data.getStringExtra("extra_front_result_image") != null) {
                                    cardbm = BitmapFactory.decodeFile(data
                                            .getStringExtra("extra_front_result_image"));
                                    // The name and number crops are cut out of the decoded front
                                    // image. For example, a rectangle (10, 20, 110, 60) gives a
                                    // 100 by 40 bitmap starting at x 10, y 20. A rectangle
                                    // reaching outside the image makes createBitmap throw, and the
                                    // catch below turns that into a failure reply.
                                    Rect rect = data.getExtras().getParcelable(
                                            "extra_name_rect");
                                    namebm = Bitmap.createBitmap(cardbm, rect.left, rect.top,
                                            rect.right - rect.left, rect.bottom
                                                    - rect.top);
                                    rect = data.getExtras().getParcelable(
                                            "extra_number_rect");
                                    numberbm = Bitmap.createBitmap(cardbm, rect.left,
                                            rect.top, rect.right - rect.left, rect.bottom
                                                    - rect.top);
                                }
                                // Name and number text are sent even when no front image path was
                                // returned; the three image fields are then left as empty strings.
                                String userna = data.getStringExtra("extra_name");
                                String userid = data.getStringExtra("extra_number");
                                JSONObject sendjson = new JSONObject();
                                sendjson.put("name",userna);
                                sendjson.put("id",userid);
                                // Each image field is paired with a sign field computed from the
                                // same PNG bytes. getContent is called separately for each of the
                                // two, compressing the bitmap again each time.
                                sendjson.put("nameImage",namebm != null ? Base64Utils.encode(getContent(namebm)) : "");
                                sendjson.put("nameImageSign",namebm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(namebm)) : "");

                                sendjson.put("idImage",numberbm != null ? Base64Utils.encode(getContent(numberbm)) : "");
                                sendjson.put("idImageSign",numberbm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(numberbm)) : "");

                                sendjson.put("cardImage",cardbm != null ? Base64Utils.encode(getContent(cardbm)) : "");
                                sendjson.put("imageSign",cardbm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(cardbm)) : "");
                                // This reply holds only name and id text plus the name, number and
                                // card images, with no sex, nation, birthday, address or source.
                                return backSucceed(sendjson);
                            }catch (Exception ex){
                                ex.getLocalizedMessage();
                                // Any exception from reading extras, cropping or building the JSON
                                // ends here, replacing the partial reply with fixed text saying
                                // the ID card recognition result hit an error.
                                result = "身份证识别结果出现异常";
                            }
                            // Leaves the card-side switch. The outer break then reaches the
                            // failure return.
                            break;
                        }

                        // Full front reply: identity text, card source, the whole card image and,
                        // when extra_photo_rect is present, the cropped face image under avatar.
                        JSONObject sendjson = new JSONObject();
                        try {
                            userName = data.getStringExtra("extra_name");
                            userIDNum = data.getStringExtra("extra_number");
                            sex = data.getStringExtra("extra_sex");
                            nation = data.getStringExtra("extra_nation");
                            birthday = data.getStringExtra("extra_birthday");
                            address = data.getStringExtra("extra_address");

                            // IdCardSource.valueOf takes the source name string from the extras.
                            // If it rejects the name, the exception lands in the catch below and
                            // the whole front result becomes a failure.
                            imageSourceId = IdCardSource.valueOf(data.getStringExtra("extra_front_image_source"));
                            // The source label comes from IdCardUtil.getIdCardType, or from the
                            // source_unknown string when imageSourceId is null.
                            cardSouce = imageSourceId == null ? mContext.getResources().getString(R.string.source_unknown) : IdCardUtil.getIdCardType(mContext, imageSourceId);
                            if (data.getStringExtra("extra_front_result_image") != null) {
                                cardbm = BitmapFactory.decodeFile(data
                                        .getStringExtra("extra_front_result_image"));
                                Rect rect = data.getExtras().getParcelable(
                                        "extra_photo_rect");
                                // Without a photo rectangle the card image is still sent, and
                                // avatar and avatarSign are empty strings.
                                if(rect != null){
                                    facebm = Bitmap.createBitmap(cardbm, rect.left, rect.top,
                                            rect.right - rect.left, rect.bottom
                                                    - rect.top);
                                }
                            }
                            sendjson.put("name",userName);
                            sendjson.put("id",userIDNum);
                            sendjson.put("sex",sex);
                            sendjson.put("nation",nation);
                            sendjson.put("birthday",birthday);
                            sendjson.put("address",address);
                            sendjson.put("source",cardSouce);
                            sendjson.put("cardImage",cardbm != null ? Base64Utils.encode(getContent(cardbm)) : "");
                            sendjson.put("imageSign",cardbm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(cardbm)) : "");
                            sendjson.put("avatar",facebm != null ? Base64Utils.encode(getContent(facebm)) : "");
                            sendjson.put("avatarSign",facebm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(facebm)) : "");
                            return backSucceed(sendjson);
                        }catch (Exception ex){
                            ex.getLocalizedMessage();
                            result = "身份证识别结果出现异常";
                        }
                        break;
                    //反面信息结果
                    case 2:
                        // Back side: the issuing authority, the reformatted validity period, the
                        // card source and the back image. Any exception, including a date that
                        // fails to parse or a period without a dash, becomes the generic failure
                        // message.
                        try{
                            // This is the variable declared in the front branch. Switch cases
                            // share one scope, so it is reassigned here, and redeclaring it would
                            // not compile.
                            sendjson = new JSONObject();
                            authority = data.getStringExtra("extra_authority");
                            validDate = data.getStringExtra("extra_timelimit");
                            String dataarray = "";
                            // An open-ended period keeps its suffix: 2015.03.01-长期 is parsed with
                            // the suffix as literal pattern text and written back as 20150301-长期.
                            if(validDate.contains("长期")){
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy.MM.dd-长期");
                                SimpleDateFormat fdf = new SimpleDateFormat(
                                        "yyyyMMdd-长期");
                                dataarray = fdf.format(sdf.parse(validDate));
                            }else{
                                // A fixed period holds two dotted dates. For example,
                                // 2015.03.01-2035.03.01 splits into two halves, each is
                                // reformatted, and the result is 20150301-20350301. Anything after
                                // a second dash is ignored.
                                String[] timeStr = validDate.split("-");
                                String startTime = timeStr[0];
                                String endTime = timeStr[1];
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy.MM.dd");
                                SimpleDateFormat fdf = new SimpleDateFormat(
                                        "yyyyMMdd");
                                startTime = fdf.format(sdf.parse(startTime));
                                endTime = fdf.format(sdf.parse(endTime));
                                dataarray = startTime + "-" +endTime;
                            }

                            imageSourceId = IdCardSource.valueOf(data.getStringExtra("extra_back_image_source"));
                            cardSouce = imageSourceId == null ? mContext.getResources().getString(R.string.source_unknown) : IdCardUtil.getIdCardType(mContext, imageSourceId);
                            // If the file cannot be decoded, decodeFile returns null, and
                            // cardImage and imageSign are then empty strings.
                            cardbm = BitmapFactory.decodeFile(data
                                    .getStringExtra("extra_back_result_image"));
                            sendjson.put("authority",authority);
                            sendjson.put("validity",dataarray);
                            sendjson.put("source", cardSouce);
                            sendjson.put("cardImage", cardbm != null ? Base64Utils.encode(getContent(cardbm)) : "");
                            sendjson.put("imageSign", cardbm != null ? CryptoUtils.getInstance().EncodeDigest(getContent(cardbm)) : "");
                            return backSucceed(sendjson);
                        }catch (Exception ex){
                            ex.getLocalizedMessage();
                            result = "身份证识别结果出现异常";
                        }
                        break;
                    default:
                        break;
                }
                // Reached after a caught exception or an unknown card side, so control falls
                // through to the failure return with whatever result holds.
                break;
        }
        // Every non-success path ends here. On a success result code, this line is reached only
        // when the chosen branch did not return.
        return backFailure(result);
    }
}

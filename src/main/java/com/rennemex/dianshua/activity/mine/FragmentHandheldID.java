/*
 * Collects three photos for real-name authentication and uploads them one at a time before leading
 * the user to the next screen. Two images are read from SharedPreferences as Base64 text when the
 * view is bound, and the third comes from a liveness capture returned to onActivityResult.
 * Pressing the upload button queues a progress dialog and the first upload on myHandler. Each
 * successful callServer reply posts the next upload message, and the last posts the success
 * message, which opens moneyGuideDialog. Any error posts the failure message, which stops the
 * chain.
 */
package com.rennemex.dianshua.activity.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.libproject.util.LivenssUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.UploadUtils;
import com.rennemex.dianshua.view.HandheldIDExamplePop;
import com.sensetime.utils.Base64Utils;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentHandheldID extends BaseFragment {
    /**
     * Message codes for myHandler; the three upload codes also go to callServer as currPhoto, so
     * its result callback knows which step just finished.
     */
    public static final int HANDLER_UPLOAD_1 = 1;
    public static final int HANDLER_UPLOAD_2 = 2;
    public static final int HANDLER_UPLOAD_3 = 3;
    public static final int HANDLER_UPLOAD_OPEN_DIALOG = 4;
    public static final int HANDLER_UPLOAD_SUCCESS = 5;
    public static final int HANDLER_UPLOAD_FAIL = 6;

    private Button btn_upload;
    private ImageView img_profile;

    /**
     * myBitmap1 is only set from the liveness result, while myBitmap2 and myBitmap3 come from
     * preferences in bindView; upload is refused until all three are non-null.
     */
    private Bitmap myBitmap1 = null;
    private Bitmap myBitmap2;
    private Bitmap myBitmap3;

    @Override
    public String getPageName() {
        return FragmentHandheldID.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_real_auth_handheld_id;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle(R.string.title_real_name_auth);
        hideActionTVRight();
        btn_upload = (Button) v.findViewById(R.id.btn_auth_finish);
        img_profile = (ImageView) v.findViewById(R.id.img_profile);
        btn_upload.setOnClickListener(this);
        img_profile.setOnClickListener(this);
        // Preference keys are the logged-in customer's mobile plus a fixed suffix, so each account
        // reads its own stored pair of images.
        String dataPre = SharedPreferencesHelper.getInstance(getActivity()).getString(CBAPIHelper.getCustomersBean().mobile + AppConstants.SP_KEY_ID_FONT);
        String dataBack = SharedPreferencesHelper.getInstance(getActivity()).getString(CBAPIHelper.getCustomersBean().mobile + AppConstants.SP_KEY_ID_BACK);
        try {
            // hexStringToBytes Base64-decodes the stored text; the decoded bytes become myBitmap2
            // and myBitmap3.
            byte[] decodeProfile = hexStringToBytes(dataPre);
            byte[] decodeEmblem = hexStringToBytes(dataBack);
            myBitmap2 = BitmapFactory.decodeByteArray(decodeProfile, 0,
                    decodeProfile.length);
            myBitmap3 = BitmapFactory.decodeByteArray(decodeEmblem, 0,
                    decodeEmblem.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The example popup is posted 500 ms later and anchored to ll_upload_handheld_id in the
        // host activity; the Runnable is kept in mShowExamplePop so onDestroyView can cancel it if
        // it has not yet run.
        myHandler.postDelayed(mShowExamplePop = new Runnable() {
            public void run() {
                // The popup gets this fragment as a constructor argument; the btn_close and
                // btn_i_know cases in onViewClick dismiss it.
                mHandheldIDExamplePop = new HandheldIDExamplePop(getActivity(), FragmentHandheldID.this);
                mHandheldIDExamplePop
                        .showAtLocation(
                                (View) getActivity().findViewById(
                                        R.id.ll_upload_handheld_id),
                                Gravity.CENTER, 0, 0);
            }
        }, 500);
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        // Each upload case encodes one bitmap with UploadUtils: getContent gives its bytes,
        // bytesToHexString gives the text sent as the image, and EncodeDigest gives the signature.
        // Type "01" sends myBitmap2, "02" sends myBitmap3 and "03" sends myBitmap1.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPLOAD_1:
                    LogUtils.e("bitmapSize字节:" + myBitmap2.getHeight() * myBitmap2.getRowBytes());
                    callServer(
                            "01",
                            UploadUtils.getInstance().bytesToHexString(UploadUtils.getInstance().getContent(myBitmap2)),
                            UploadUtils.getInstance().EncodeDigest(UploadUtils.getInstance().getContent(myBitmap2))
                            , HANDLER_UPLOAD_1);
                    break;
                case HANDLER_UPLOAD_2:
                    LogUtils.e("bitmapSize字节:" + myBitmap2.getHeight() * myBitmap2.getRowBytes());
                    callServer("02",
                            UploadUtils.getInstance().bytesToHexString(UploadUtils.getInstance().getContent(myBitmap3)),
                            UploadUtils.getInstance().EncodeDigest(UploadUtils.getInstance().getContent(myBitmap3))
                            , HANDLER_UPLOAD_2);
                    break;
                case HANDLER_UPLOAD_3:
                    LogUtils.e("bitmapSize字节:" + myBitmap2.getHeight() * myBitmap2.getRowBytes());
                    callServer(
                            "03",
                            UploadUtils.getInstance().bytesToHexString(UploadUtils.getInstance().getContent(myBitmap1)),
                            UploadUtils.getInstance().EncodeDigest(UploadUtils.getInstance().getContent(myBitmap1))
                            , HANDLER_UPLOAD_3);
                    break;
                case HANDLER_UPLOAD_OPEN_DIALOG:
                    showProgress();
                    break;
                // Reached only after step three succeeds: the progress dialog closes and the
                // completion dialog opens.
                case HANDLER_UPLOAD_SUCCESS:
                    dismissProgress();
                    moneyGuideDialog();
                    break;
                // Any failed step ends here, and the remaining images are not sent.
                case HANDLER_UPLOAD_FAIL:
                    dismissProgress();
                    showToast("上传失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_auth_finish:
                // All three bitmaps are required, so the liveness photo must be taken before
                // uploading.
                if (myBitmap1 == null || myBitmap2 == null || myBitmap3 == null) {
                    showToast(getResources().getString(R.string.msg_error_info_handheld_id));
                } else {
                    // Both messages go to the same handler in order, so the progress dialog shows
                    // before the first upload begins.
                    myHandler.sendEmptyMessage(HANDLER_UPLOAD_OPEN_DIALOG);
                    myHandler.sendEmptyMessage(HANDLER_UPLOAD_1);
                }
                break;
            case R.id.img_profile:
                // Request code 21 is the value onActivityResult matches to read the liveness
                // result.
                LivenssUtil.start(getContext(), 21);
                break;
            case R.id.btn_close:
                mHandheldIDExamplePop.dismiss();
                break;
            case R.id.btn_i_know:
                mHandheldIDExamplePop.dismiss();
                LivenssUtil.start(getContext(), 21);
                break;
        }
    }

    /**
     * Sends one image and reports the outcome by posting a handler message. On success, onNext
     * posts the message for the step after currPhoto (1 to 2, 2 to 3, 3 to success). The request
     * runs on the io scheduler, results are delivered on the main thread, and the subscription is
     * bound to the fragment's DESTROY event.
     */
    public void callServer(final String imgApplyType, final String img,
                           final String imgSign, final int currPhoto) {

        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map;
                String response;
                String code;
                String desc;
                try {
                    map = new HashMap<>();
                    // The hex image text is URL-encoded as UTF-8 before it is placed in the
                    // request XML, which is posted as the form field requestXml.
                    String requestXml = ApiLoginHelper.uploadAuthImg(getActivity(), imgApplyType,
                            URLEncoder.encode(img, "UTF-8"), imgSign);
                    map.put("requestXml", requestXml);

                    response = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    code = APIXmlParse.getRespCode4Xml(response);
                    desc = APIXmlParse.getRespDesc4Xml(response);

                    // Only the response code "0000" counts as success; the parsed description is
                    // emitted, and onNext advances the chain.
                    if ("0000".equals(code)) {
                        subscriber.onNext(desc);
                        subscriber.onCompleted();
                    } else {
                        // When the description contains "重新登录", message 5 goes to the host
                        // activity's baseHandler and no error is emitted. Any other failure
                        // description is wrapped in a Throwable and emitted through onError.
                        dismissProgress();
                        if (APIXmlParse.getRespDesc4Xml(response).contains("重新登录"))
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        else
                            subscriber.onError(new Throwable("上传失败:" + APIXmlParse.getRespDesc4Xml(response)));
                    }
                } catch (Exception e) {
                    // Encoding, network and parsing exceptions all go through onError, which posts
                    // the failure message.
                    subscriber.onError(e);
                }

            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("onError:" + e.toString());
                        myHandler.sendEmptyMessage(HANDLER_UPLOAD_FAIL);
                    }

                    @Override
                    public void onNext(String desc) {
                        if (currPhoto == HANDLER_UPLOAD_1) {
                            myHandler.sendEmptyMessage(HANDLER_UPLOAD_2);
                        } else if (currPhoto == HANDLER_UPLOAD_2) {
                            myHandler.sendEmptyMessage(HANDLER_UPLOAD_3);
                        } else if (currPhoto == HANDLER_UPLOAD_3) { //上传成功则显示完成.
                            myHandler.sendEmptyMessage(HANDLER_UPLOAD_SUCCESS);
                        }
                    }
                });
    }

    /**
     * 上传成功后的提示对话框
     */
    private void moneyGuideDialog() {
        // Builds the completion dialog from custom_dialog with a fixed title, HTML-rendered body
        // text and one button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View emailBind = View.inflate(getActivity(), R.layout.custom_dialog,
                null);
        builder.setView(emailBind);
        // The Back key can cancel the dialog, but a touch outside it cannot.
        builder.setCancelable(true);
        TextView dialogTitle = (TextView) emailBind
                .findViewById(R.id.dialog_title);
        // 设置标题
        dialogTitle.setText("恭喜您上传成功！");
        // 设置提示文字
        TextView contentText = (TextView) emailBind
                .findViewById(R.id.custom_dialog_text);
        TextView okBtn = (TextView) emailBind
                .findViewById(R.id.custom_dialog_btn);
        contentText.setText(Html.fromHtml("您的信息已提交，待实名认证通过后，您需到“个人中心”进行小微商户进件."));
        okBtn.setText("我知道了");
        final AlertDialog dg_realIDAuth = builder.create();
        dg_realIDAuth.setCanceledOnTouchOutside(false);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button sets the auth flag to "2", then picks the next screen. If
                // getHaveSalesMan returns "1", the real-name page opens with the flag in its
                // bundle; otherwise the SN guide opens.
                CBAPIHelper.setAuthFlag(getActivity(), "2");
                if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, "2");
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME, bundle));
                } else {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SN_GUIDE));
                }
                // Posts the string "Close" on the default EventBus, then finishes this activity.
                EventBus.getDefault().post("Close");
                getActivity().finish();
                dg_realIDAuth.dismiss();
            }
        });
        dg_realIDAuth.show();
    }


    /**
     * 活体检测返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled capture leaves myBitmap1
        // unchanged.
        if (resultCode == 0) {
            return;
        }
        if (requestCode == 21) {
            String info = LivenssUtil.getResult(getContext(), requestCode, resultCode, data);
            try {
                // The result JSON needs "code". On "0000", "data" holds a JSON array as text, and
                // the first element's "image" field is Base64 image data. On any other code,
                // "data" is shown as a toast.
                JSONObject object = new JSONObject(info);
                if ("0000".equals(object.getString("code"))) {
                    String dataStr = object.getString("data");
                    JSONArray json = new JSONArray(dataStr);
                    JSONObject object1 = json.getJSONObject(0);
                    String pic = object1.getString("image");
                    byte[] decodeProfile = Base64Utils.decode(pic);
                    myBitmap1 = BitmapFactory.decodeByteArray(decodeProfile, 0,
                            decodeProfile.length);
                    img_profile.setImageBitmap(myBitmap1);
                } else {
                    showToast(object.getString("data"));
                }
            } catch (JSONException e) {
                // A malformed result is only printed, and myBitmap1 stays as it was.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }


    public byte[] hexStringToBytes(String hexString) throws UnsupportedEncodingException {
        return Base64Utils.decode(hexString);
    }

    private HandheldIDExamplePop mHandheldIDExamplePop;

    private Runnable mShowExamplePop;

    @Override
    public void onDestroyView() {
        // Removing the pending Runnable before the view is destroyed keeps the delayed popup from
        // running after the view is gone.
        myHandler.removeCallbacks(mShowExamplePop);
        super.onDestroyView();
    }

}

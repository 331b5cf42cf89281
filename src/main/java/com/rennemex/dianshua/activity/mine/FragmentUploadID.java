/*
 * Takes the two sides of an ID card through IDCardUtil scans, shows the card images and keeps the
 * recognised fields, then opens the full user-info page. Tapping an image records the side in
 * scanType and starts a scan; onActivityResult parses the JSON result for that side. A result code
 * of 1111 or 1001 instead adds to a persisted counter, and once that counter reaches 2, onResume
 * offers a dialog that leads to the personal-info page while either side is still missing. The
 * fragment listens on EventBus from bindView until onDestroy and finishes its activity on any
 * String event.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.libproject.util.IDCardUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.sensetime.utils.Base64Utils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机识别页
 */
public class FragmentUploadID extends BaseFragment {
    private Bitmap bitmapIDFont, bitmapIDBack;
    private ImageView ivIDFont, ivIDBack;
    /**
     * 0 for the front side, 1 for the back. The value from the last tap picks the parsing branch
     * in onActivityResult and is also passed to IDCardUtil.getResult.
     */
    private int scanType = 0;
    //识别成功的数据
    private String hexStringIDFont, hexStringIDBack,
            strName, strSex, strNation, strDate, strAddress, strID, strAuthority, strValidity, strSource;
    /**
     * Counter kept in SharedPreferences under SP_KEY_INIT_OCR. It outlives this page and is only
     * ever incremented here.
     */
    private int time;

    @Override
    public String getPageName() {
        return FragmentUploadID.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_upload_id;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        setActionTVTitle(R.string.title_real_name_auth);
        hideActionTVRight();
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        ivIDFont = (ImageView) contentView.findViewById(R.id.iv_id_font);
        ivIDBack = (ImageView) contentView.findViewById(R.id.iv_id_back);
        Button btnOK = (Button) contentView.findViewById(R.id.btn_ok);

        ivIDFont.setOnClickListener(this);
        ivIDBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        time = SharedPreferencesHelper.getInstance(getActivity()).getInteger(AppConstants.SP_KEY_INIT_OCR, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the scanner delivers onActivityResult before onResume. So if a scan
        // raises the counter from 1 to 2 while the back is still missing, the dialog appears on
        // that same return, and again on every later resume.
        if (bitmapIDFont == null || bitmapIDBack == null) {
            if (time >= 2) {
                showDialog();
            }
        }
    }

    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        dialog.setView(view);
        // The dialog can't be cancelled with back or an outside touch, so one of its two text
        // buttons has to close it.
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        TextView textView1 = (TextView) view.findViewById(R.id.text_cancel);
        TextView textView2 = (TextView) view.findViewById(R.id.text_ok);
        TextView textView3 = (TextView) view.findViewById(R.id.text_content);
        textView1.setText(R.string.again);
        textView2.setText(R.string.input);
        textView3.setText(R.string.dialogMsg);
        // This button only closes the dialog and leaves the counter alone, so the dialog comes
        // back on the next resume.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PERSON_INFO));
            }
        });
        alertDialog.show();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_id_font:
                scanType = 0;
                // The codes given here are the ones onActivityResult checks, 30 for the front and
                // 31 for the back.
                IDCardUtil.scan(getContext(), 30, 30);
                break;

            case R.id.iv_id_back:
                scanType = 1;
                IDCardUtil.scan(getContext(), 31, 31);
                break;

            case R.id.btn_ok:
                // The checks run in this order so the toast names exactly which side or sides are
                // missing.
                if (bitmapIDFont == null && bitmapIDBack == null) {
                    showToast("请上传身份证正反面！");
                    return;
                }
                if (bitmapIDFont == null) {
                    showToast("请上传身份证正面！");
                    return;
                }
                if (bitmapIDBack == null) {
                    showToast("请上传身份证反面！");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", strName);
                bundle.putString("sex", strSex);
                bundle.putString("nation", strNation);
                bundle.putString("date", strDate);
                bundle.putString("address", strAddress);
                bundle.putString("id", strID);
                bundle.putString("authority", strAuthority);
                bundle.putString("validity", strValidity);

                // The raw Base64 image strings, not the bitmaps, are stored under keys prefixed
                // with the current customer's mobile, so each account keeps its own pair.
                SharedPreferencesHelper.getInstance(getActivity()).putString(CBAPIHelper.getCustomersBean().mobile + AppConstants.SP_KEY_ID_FONT, hexStringIDFont);
                SharedPreferencesHelper.getInstance(getActivity()).putString(CBAPIHelper.getCustomersBean().mobile + AppConstants.SP_KEY_ID_BACK, hexStringIDBack);
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_FULL_USER_INFO, bundle));
                break;
            default:
                break;
        }
    }

    /**
     * Any String posted to the default bus closes the host activity, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String s) {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED; nothing is parsed and no state changes.
        if (resultCode == 0) {
            return;
        }
        if (requestCode == 30 || requestCode == 31) {
            String result = IDCardUtil.getResult(getContext(), requestCode, resultCode, data, scanType);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                // These codes increment and persist the counter, then return before any side is
                // parsed. Any other code, or a missing code that raises JSONException, falls
                // through to parsing.
                if ("1111".equals(code) || "1001".equals(code)) {
                    time++;
                    SharedPreferencesHelper.getInstance(getActivity()).putInteger(AppConstants.SP_KEY_INIT_OCR, time);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The branch follows the last tapped side, not the request code.
            if (scanType == 0) {
                //正面
                try {
                    JSONObject jsonData = new JSONObject(result);
                    // The "data" value is itself a JSON string, so it is parsed a second time.
                    String data1 = jsonData.getString("data");
                    JSONObject object = new JSONObject(data1);
                    strName = object.getString("name");
                    strSex = object.getString("sex");
                    strNation = object.getString("folk");
                    strDate = object.getString("birthday");
                    strAddress = object.getString("address");
                    strID = object.getString("id");

                    // The Base64 string is kept as is for storage on confirm; only its decoded
                    // form is shown.
                    hexStringIDFont = object.getString("cardImage");
                    byte[] decode = Base64Utils.decode(hexStringIDFont);
                    // If any key is missing, the exception fires before this line and the bitmap
                    // keeps its old value, so the confirm checks still count this side as missing.
                    // Text fields read before the missing key may already have been overwritten,
                    // though.
                    bitmapIDFont = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    ivIDFont.setImageBitmap(bitmapIDFont);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                //反面
                try {
                    JSONObject jsonData = new JSONObject(result);
                    String data1 = jsonData.getString("data");
                    JSONObject object = new JSONObject(data1);
                    // The back side supplies only the authority, the validity and its image.
                    strAuthority = object.getString("authority");
                    strValidity = object.getString("validity");
                    hexStringIDBack = object.getString("cardImage");
                    byte[] decode = Base64Utils.decode(hexStringIDBack);
                    bitmapIDBack = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    ivIDBack.setImageBitmap(bitmapIDBack);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

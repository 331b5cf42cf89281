/*
 * Guides the user through photographing the front and back of an ID card, reads each side's fields
 * back from a recognition service, and submits the result after a server-side match check. Each
 * scan returns from IDCardScanActivity and is saved to a fixed file. That file is re-encoded and
 * posted, and the parsed reply fills read-only EditTexts. The isGetIDCardInfo flags and
 * idCardInfoForm are shared across these steps: submission only proceeds once both sides have been
 * recognised. The chain is verifyUser, then a validateCID request, then submitIDCardInfo and
 * uploadImages; success posts EventUI(200) and finishes.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syvano.android.sdk.facerecognition.ImageSaver;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.faceid.IDCardScanActivity;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardImagesForm;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardImagesFormResult;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoBackFromPhotograph;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoForm;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoFromPhotograph;
import com.syvano.android.sdk.facerecognition.fppmodel.ValideCIDBeanResult;
import com.syvano.android.sdk.facerecognition.fpputil.BitmapUtil;
import com.syvano.android.sdk.facerecognition.fpputil.BitmapUtil2;
import com.syvano.android.sdk.facerecognition.fpputil.ClickHelper;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.IdCardValidator;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.KeyboardMoveManager;
import com.syvano.android.sdk.facerecognition.fpputil.NetUtil;
import com.syvano.android.sdk.facerecognition.fpputil.PrefsUtil;
import com.syvano.android.sdk.facerecognition.fpputil.StatisticTimer;
import com.syvano.android.sdk.facerecognition.fpputil.StorageUtil;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;
import com.syvano.android.sdk.facerecognition.fppview.KeyboardMoveLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every tap on the card images, the retake icons, the edit frame and the submit button is routed
 * through the single onClick below.
 */
public class ObtainIDCardActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Each card side has a "not taken" frame and a "taken" frame. setSFZ_Front and setSFZ_Back
     * hide the first and show the second once a scan has been saved.
     */
    private FrameLayout fl_not_take_z;
    private FrameLayout fl_taked_z;
    private FrameLayout fl_not_take_f;
    private FrameLayout fl_taked_f;
    /**
     * The card image and its retake icon are both wired to onClick, and both start the same scan
     * for their side.
     */
    private ImageView iv_idcard_z;
    private ImageView iv_retake_z;
    private ImageView iv_idcard_f;
    private ImageView iv_retake_f;

    private ImageView iv_idcard_zm;//识别的身份证正面
    private ImageView iv_idcard_fm;//识别的身份证反面
    private Button bt_submit;//提交身份证信息

    /**
     * All seven fields start read-only through setHideEdit. They only become focusable after
     * setShowEdit, which needs both sides recognised.
     */
    private EditText et_name;
    private EditText et_idcard_num;
    private EditText et_birthday;
    private EditText et_nation;
    private EditText et_address;
    private EditText et_issuing_authority;
    private EditText et_period_of_validity;

    /**
     * Kept so they can be shown in the ImageViews and recycled in onDestroy.
     */
    private Bitmap sfz_frontBitmap;
    private Bitmap sfz_backBitmap;

    /**
     * Index 0 is the front and index 1 the back. An entry becomes true only when that side's
     * recognition reply has been applied, and false when its request fails. Editing and submitting
     * both require both entries to be true.
     */
    private boolean[] isGetIDCardInfo = {false, false};
    /**
     * All four paths are fixed names under the storage path, so each new scan overwrites the
     * previous file. The liveness face file is only read in this class, never written.
     */
    private final String LIVENESS_FACE_PATH = StorageUtil.getStoragePath() + File.separator + "LivenessFace.jpg";// 活体人脸底片
    private final String PHOTOGRAPH_IDCARD_ICON_PATH = StorageUtil.getStoragePath() + File.separator + "PhotographIDCardIcon.jpg";// 照相识别身份证头像底片
    private final String PHOTOGRAPH_IDCARD_FRONT_PATH = StorageUtil.getStoragePath() + File.separator + "PhotographIDCardFront.jpg";// 照相识别身份证正面底片
    private final String PHOTOGRAPH_IDCARD_BACK_PATH = StorageUtil.getStoragePath() + File.separator + "PhotographIDCardBack.jpg";// 照相识别身份证反面底片

    static {
        // Runs once when the class is initialised, before any of the native methods below can be
        // called. If the library cannot be loaded, the class fails to initialise.
        System.loadLibrary("zzidcard");
    }

    /**
     * Its return value is used as the request URL for both card-recognition posts.
     */
    public native String toruIDADDR();

    /**
     * Used as the header name under which the generated token is sent in uploadImages and
     * verifyUser.
     */
    public native String toruXWAT();

    /**
     * Passed together with toruNKISK to the SyvanoTokenHelper constructor whenever a token is
     * generated.
     */
    public native String toruNKIAK();

    public native String toruNKISK();

    /**
     * toruAK and toruSK supply body parameter names, and toruFIAV and toruFISV supply the values
     * paired with them in both recognition requests.
     */
    public native String toruAK();

    public native String toruSK();

    public native String toruFIAV();

    public native String toruFISV();

    @Override
    public void initViews() {

        setContent(R.layout.activity_obtain_idcard);
        KeyboardMoveLayout root_rl = findViewById(R.id.rootView);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The title back button records the event through ClickHelper and then closes the activity
        // without returning a result.
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickHelper.onTitleBack();
                finish();
            }
        }, "身份证识别");
        fl_not_take_z = findViewById(R.id.fl_not_take_z);
        fl_taked_z = findViewById(R.id.fl_taked_z);
        fl_not_take_f = findViewById(R.id.fl_not_take_f);
        fl_taked_f = findViewById(R.id.fl_taked_f);
        iv_idcard_z = findViewById(R.id.iv_idcard_z);
        iv_idcard_z.setOnClickListener(this);
        iv_retake_z = findViewById(R.id.iv_retake_z);
        iv_retake_z.setOnClickListener(this);
        iv_idcard_f = findViewById(R.id.iv_idcard_f);
        iv_idcard_f.setOnClickListener(this);
        iv_retake_f = findViewById(R.id.iv_retake_f);
        iv_retake_f.setOnClickListener(this);

        iv_idcard_zm = findViewById(R.id.iv_idcard_zm);
        iv_idcard_fm = findViewById(R.id.iv_idcard_fm);
        // Tapping the edit frame unlocks the fields, but only after both sides have been
        // recognised.
        findViewById(R.id.fl_edit).setOnClickListener(this);

        et_name = findViewById(R.id.et_name);
        et_idcard_num = findViewById(R.id.et_idcard_num);
        et_birthday = findViewById(R.id.et_birthday);
        et_nation = findViewById(R.id.et_nation);
        et_address = findViewById(R.id.et_address);
        et_issuing_authority = findViewById(R.id.et_issuing_authority);
        et_period_of_validity = findViewById(R.id.et_period_of_validity);

        // Each field starts its own StatisticTimer key on focus gain and ends it on focus loss.
        // The fields are unfocusable until setShowEdit runs, so these timers only run during
        // manual editing.
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_name_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_name_time");
            }
        });

        et_idcard_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_id_card_number_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_id_card_number_time");
            }
        });

        et_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_birthday_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_birthday_time");
            }
        });

        et_nation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_race_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_race_time");
            }
        });

        et_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_address_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_address_time");
            }
        });

        et_issuing_authority.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_issuing_authority_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_issuing_authority_time");
            }
        });

        et_period_of_validity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticTimer.getInstance().start("key_statistic_edit_period_of_validity_time");
                }else
                    StatisticTimer.getInstance().end("key_statistic_edit_period_of_validity_time");
            }
        });

        bt_submit = findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        // Locks the fields before the keyboard manager registers them, so a fresh screen shows
        // read-only text.
        setHideEdit();
        // The first three fields are registered with a ratio of 1.5f; the remaining four use the
        // manager's default registration.
        KeyboardMoveManager.getInstance().bindLayout(root_rl, scrollView);
        KeyboardMoveManager.getInstance().registerWithRatio(et_name, 1.5f);
        KeyboardMoveManager.getInstance().registerWithRatio(et_idcard_num, 1.5f);
        KeyboardMoveManager.getInstance().registerWithRatio(et_birthday, 1.5f);
        KeyboardMoveManager.getInstance().register(et_nation);
        KeyboardMoveManager.getInstance().register(et_address);
        KeyboardMoveManager.getInstance().register(et_issuing_authority);
        KeyboardMoveManager.getInstance().register(et_period_of_validity);
    }

    @Override
    public void initData() {
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickHelper reports as too fast are dropped entirely, including the submit
        // button.
        if(ClickHelper.isFastClick()){
            return;
        }
        int viewId = v.getId();
        Intent intent = null;
        // Front and back use the same scanner and the same request code 100. Only the "side" extra
        // (0 front, 1 back) tells them apart, and onActivityResult reads it back. The counters
        // grow on every tap, retakes included.
        if (viewId == R.id.iv_idcard_z || viewId == R.id.iv_retake_z) {// 拍身份证正面
            Constants.STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT++;
            intent = new Intent(ObtainIDCardActivity.this, IDCardScanActivity.class);
            intent.putExtra("side", 0);
            // The result arrives in onActivityResult, which only acts on request code 100.
            startActivityForResult(intent, 100);
        } else if (viewId == R.id.iv_idcard_f || viewId == R.id.iv_retake_f) {// 拍身份证反面
            Constants.STATISTIC_BACK_IDCARD_RECOGNITION_COUNT++;
            intent = new Intent(ObtainIDCardActivity.this, IDCardScanActivity.class);
            intent.putExtra("side", 1);
            startActivityForResult(intent, 100);
        } else if (viewId == R.id.fl_edit) {
            setShowEdit();
        } else if (viewId == R.id.bt_submit) {
            verifyUser();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other result code leaves the current images, fields and flags
        // untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            callBackUI(data);
        }
    }

    private void callBackUI(Intent data) {
        // A missing "side" extra reads as 0 and is handled as the front. The second branch
        // therefore runs only when side is exactly 1; any other value is ignored.
        if (data.getIntExtra("side", 0) == 0) {
            byte[] portrait = data.getByteArrayExtra("portraitImg");
            // The byte array extras must be present, because constructing a ByteArrayInputStream
            // from null throws a NullPointerException.
            InputStream is = new ByteArrayInputStream(portrait);
            boolean result = ImageSaver.saveStream(PHOTOGRAPH_IDCARD_ICON_PATH, is);
            // If the portrait save fails, the user only gets a toast; the card image is still
            // saved and recognised. The missing portrait file is caught later in submitIDCardInfo.
            if (result) {
                Log.e("TAG", "Id card head pic has been cropped and saved successfully");
            } else {
                UIUtils.showToastShort("身份证头像截取保存失败");
            }
            byte[] idcard = data.getByteArrayExtra("idcardImg");
            InputStream isIdCard = new ByteArrayInputStream(idcard);
            // Recognition starts only if the front image file was written, because setSFZ_Front
            // reads it back from disk.
            result = ImageSaver.saveStream(PHOTOGRAPH_IDCARD_FRONT_PATH, isIdCard);
            if (result) {
                Log.e("TAG", "Id card A side info has been saved successfully");
                setSFZ_Front();
            } else {
                UIUtils.showToastShort("身份证正面保存失败,请重新拍照");
            }
        } else if (data.getIntExtra("side", 1) == 1) {//身份证背面的数据
            byte[] idcard = data.getByteArrayExtra("idcardImg");
            InputStream is = new ByteArrayInputStream(idcard);
            boolean result = ImageSaver.saveStream(PHOTOGRAPH_IDCARD_BACK_PATH, is);
            if (result) {
                Log.e("TAG", "Id card B side info has been saved successfully");
                setSFZ_Back();
            } else {
                UIUtils.showToastShort("身份证反面保存失败,请重新拍照");
            }
        }
    }

    /**
     * Shows the saved front image and immediately starts recognition. The bitmap is loaded from
     * the file just written, not from the intent bytes.
     */
    private void setSFZ_Front() {
        fl_not_take_z.setVisibility(View.GONE);
        fl_taked_z.setVisibility(View.VISIBLE);
        sfz_frontBitmap = BitmapUtil2.loadBitmap(PHOTOGRAPH_IDCARD_FRONT_PATH);
        iv_idcard_zm.setImageBitmap(sfz_frontBitmap);
        requestIDCardFrontInfo();
    }

    private void setSFZ_Back() {
        fl_not_take_f.setVisibility(View.GONE);
        fl_taked_f.setVisibility(View.VISIBLE);
        sfz_backBitmap = BitmapUtil2.loadBitmap(PHOTOGRAPH_IDCARD_BACK_PATH);
        iv_idcard_fm.setImageBitmap(sfz_backBitmap);
        requestIDCardBackInfo();
    }


    /**
     * Posts the front image as a multipart request to the address from toruIDADDR, alongside two
     * body pairs from the native library. A successful reply is parsed and applied to the fields
     * on the main thread.
     */
    private void requestIDCardFrontInfo() {
        startProgressDialog(ObtainIDCardActivity.this, "正在检测身份证，请稍等");
        RequestParams params = new RequestParams(toruIDADDR());
        params.addBodyParameter(toruAK(), toruFIAV());
        params.addBodyParameter(toruSK(), toruFISV());
        params.setMultipart(true);
        // Decodes the saved file again and passes it through compressBitmap. This keeps the upload
        // under about 1 MB or sends it unchanged.
        params.addBodyParameter("image", compressBitmap(BitmapFactory.decodeFile(PHOTOGRAPH_IDCARD_FRONT_PATH)), "image/jpeg", "PhotographIDCardFront.jpg");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                // The reply is parsed as a front-side model. The fields are set from its getters
                // in setIDCardFrontData.
                final IDCardInfoFromPhotograph idCardInfo = JsonUtil.Gson2Class(result, IDCardInfoFromPhotograph.class);
                // View updates are posted to the main thread because the fields and button are
                // changed there.
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setIDCardFrontData(idCardInfo);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the dialog is closed with no message and the flag is set to false, so
                // the user must scan this side again.
                isGetIDCardInfo[0] = false;
                stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Mirrors requestIDCardFrontInfo for the back image, but parses the reply into the back-side
     * model and fills only the issuing authority and validity fields.
     */
    private void requestIDCardBackInfo() {
        startProgressDialog(ObtainIDCardActivity.this, "正在检测身份证，请稍等");
        RequestParams params = new RequestParams(toruIDADDR());
        params.addBodyParameter(toruAK(), toruFIAV());
        params.addBodyParameter(toruSK(), toruFISV());
        params.setMultipart(true);
        params.addBodyParameter("image", compressBitmap(BitmapFactory.decodeFile(PHOTOGRAPH_IDCARD_BACK_PATH)), "image/jpeg", "PhotographIDCardBack.jpg");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                final IDCardInfoBackFromPhotograph idCardInfo = JsonUtil.Gson2Class(result, IDCardInfoBackFromPhotograph.class);
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setIDCardBackData(idCardInfo);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "AppIsError");
                // Clears the back flag, so editing and submitting stay blocked until the back is
                // scanned again. As with the front, the user sees no message.
                isGetIDCardInfo[1] = false;
                stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Created anew on every front result with only the gender set, so any earlier form is
     * discarded. verifyUser fills in the remaining fields. It is non-null whenever
     * isGetIDCardInfo[0] is true, because that flag is only set in the method that creates it.
     */
    IDCardInfoForm idCardInfoForm;//最后要提交的身份证信息model

    /**
     * Marks the front as recognised, and switches the submit button to its active background once
     * the back is also done. It then re-locks all fields, so a rescan undoes any manual unlocking,
     * and copies the recognised values in.
     */
    final void setIDCardFrontData(IDCardInfoFromPhotograph idCardInfoFromPhotograph) {
        isGetIDCardInfo[0] = true;
        if (isGetIDCardInfo[0] && isGetIDCardInfo[1]) {
            bt_submit.setBackgroundResource(R.drawable.bt_selector_blue);
        }
        setHideEdit();
        et_name.setText(idCardInfoFromPhotograph.getName());
        et_name.setTextColor(getResources().getColor(R.color.black_idcard_textcolor));
        et_idcard_num.setText(idCardInfoFromPhotograph.getId_card_number());
        et_birthday.setText(idCardInfoFromPhotograph.getBirthday().getYear() + idCardInfoFromPhotograph.getBirthday().getMonth() + idCardInfoFromPhotograph.getBirthday().getDay());
        et_nation.setText(idCardInfoFromPhotograph.getRace());
        et_address.setText(idCardInfoFromPhotograph.getAddress());

        // Building a new form here means a front rescan drops the values from any earlier
        // verifyUser call, but verifyUser writes them again before use.
        idCardInfoForm = new IDCardInfoForm();
        idCardInfoForm.setGender(idCardInfoFromPhotograph.getGender());

    }

    /**
     * The parameter shadows the field of the same name, so inside this method idCardInfoForm
     * refers to the back-side result, not the form to be submitted.
     */
    final void setIDCardBackData(IDCardInfoBackFromPhotograph idCardInfoForm) {
        // Sets the back flag and checks both flags as the front does, so the button's active
        // background appears after whichever side finishes last.
        isGetIDCardInfo[1] = true;
        if (isGetIDCardInfo[0] && isGetIDCardInfo[1]) {
            bt_submit.setBackgroundResource(R.drawable.bt_selector_blue);
        }
        setHideEdit();
        et_issuing_authority.setText(idCardInfoForm.getIssued_by());
        et_issuing_authority.setTextColor(getResources().getColor(R.color.black_idcard_textcolor));
        et_period_of_validity.setText(idCardInfoForm.getValid_date());
    }


    private void setHideEdit() {
        // Locks every field in the same way, whatever its content.
        setEditUnable(et_name);
        setEditUnable(et_name);
        setEditUnable(et_idcard_num);
        setEditUnable(et_birthday);
        setEditUnable(et_nation);
        setEditUnable(et_address);
        setEditUnable(et_issuing_authority);
        setEditUnable(et_period_of_validity);
    }

    /**
     * A white background with focus disabled means the keyboard never opens and the focus timers
     * above never start.
     */
    private void setEditUnable(EditText editText) {
        editText.setBackgroundResource(R.color.white);
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
    }

    /**
     * Both flags must be true; otherwise a toast names the first missing side and nothing is
     * unlocked.
     */
    private void setShowEdit() {
        if (!isGetIDCardInfo[0]) {
            UIUtils.showToastShort("请拍身份证正面");
            return;
        }
        if (!isGetIDCardInfo[1]) {
            UIUtils.showToastShort("请拍身份证反面");
            return;
        }
        setEditable(et_name);
        // Focusing the name field first also starts its edit timer through the focus listener.
        et_name.requestFocus();
        setEditable(et_idcard_num);
        setEditable(et_birthday);
        setEditable(et_nation);
        setEditable(et_address);
        setEditable(et_issuing_authority);
        setEditable(et_period_of_validity);
    }

    private void setEditable(EditText editText) {
        editText.setBackgroundResource(R.drawable.bg_edittext_black);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
    }

    /**
     * Encodes at JPEG quality 100 and measures the result in whole kilobytes using integer
     * division. For example, 1,048,576 bytes gives 1024 and takes the BitmapUtil2 path with 300,
     * while 1,048,575 bytes gives 1023 and is sent as is. The bitmap must be non-null, and
     * BitmapFactory.decodeFile returns null for an unreadable file.
     */
    private InputStream compressBitmap(Bitmap bitmap) {
        InputStream is;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到byteArrayOutputStream中
        if (byteArrayOutputStream.toByteArray().length / 1024 >= 1024) {
            is = BitmapUtil2.compressToStream(bitmap, 300);
        } else {
            is = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            Log.e("TAG", "picture dont need to compress " + byteArrayOutputStream.toByteArray().length);
        }

        //收尾
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }


    //最后提交身份证信息
    final void submitIDCardInfo() {
        // User id and delta come from preferences, while name and number come from the form that
        // verifyUser has just filled. The two images must encode to non-empty base64, or a toast
        // asks the user to redo that step and nothing is sent.
        IDCardImagesForm idCardImagesForm = new IDCardImagesForm();
        idCardImagesForm.setUser_gid(PrefsUtil.getPref("nanjinguser_gid"));
        idCardImagesForm.setName(idCardInfoForm.getName());
        idCardImagesForm.setIdcard(idCardInfoForm.getId_card_number());
        idCardImagesForm.setDelta(PrefsUtil.getPref("delta"));
        // uploadImages sends the image files themselves, not these strings. Here the encodings
        // mainly confirm that both files can be read.
        String base64 = BitmapUtil.encodeBitmapToBase64(LIVENESS_FACE_PATH);
        if (TextUtils.isEmpty(base64)) {
            UIUtils.showToastShort("请重新进行人脸识别");
            return;
        } else {
            idCardImagesForm.setImage_best(base64);
        }
        base64 = BitmapUtil.encodeBitmapToBase64(PHOTOGRAPH_IDCARD_ICON_PATH);
        if (TextUtils.isEmpty(base64)) {
            UIUtils.showToastShort("请重新对身份证拍照");
            return;
        } else {
            idCardImagesForm.setImage_idcard1(base64);
        }
        // Without a network the form is dropped after a toast, and the user must press submit
        // again.
        if (NetUtil.isNetworkAvailable())
            uploadImages(idCardImagesForm);
        else
            UIUtils.showToastShort("请检查您的网络连接");
    }

    /**
     * Uploads the four image files and identity fields as a multipart post. The request carries a
     * header token built for "/V1/getImage" with an empty body string.
     */
    private void uploadImages(IDCardImagesForm idCardImagesForm) {
        startProgressDialog(ObtainIDCardActivity.this, "正在提交信息,请稍后");
        RequestParams params = new RequestParams(RequestUrl.uploadIDCardImagesUrl);
        SyvanoTokenHelper tokenHelper = new SyvanoTokenHelper(toruNKIAK(), toruNKISK());
        // The expiry is in epoch seconds: the current milliseconds divided by 1000, plus 1800,
        // cast to int. For example, a time of 1,000,000,000,000 ms gives 1,000,001,800.
        String token = tokenHelper.generateToken("/V1/getImage", "POST", "", "", (int) ((System.currentTimeMillis() / 1000) + 1800));
        params.addHeader(toruXWAT(), token);
        params.addBodyParameter("user_gid", idCardImagesForm.getUser_gid());
        params.addBodyParameter("name", idCardImagesForm.getName());
        params.addBodyParameter("idcard", idCardImagesForm.getIdcard());
        params.addBodyParameter("delta", idCardImagesForm.getDelta() + "");
        // The liveness face comes from an earlier step outside this class. The other three files
        // are the portrait, front and back written by callBackUI.
        params.addBodyParameter("image_best", new File(LIVENESS_FACE_PATH));
        params.addBodyParameter("image_idcard1", new File(PHOTOGRAPH_IDCARD_ICON_PATH));
        params.addBodyParameter("image_idcard", new File(PHOTOGRAPH_IDCARD_FRONT_PATH));
        params.addBodyParameter("image_idcard_back", new File(PHOTOGRAPH_IDCARD_BACK_PATH));
        params.addBodyParameter("verifysource", Constants.VERIFY_SOURCE);
        params.addBodyParameter("sdkverison", Constants.ZZ_SDK_VERSION);
        params.addBodyParameter("verifytoken", PrefsUtil.getPref("key_id_token_4_user"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("TAG", "result:" + result);
                IDCardImagesFormResult idCardImagesFormResult = JsonUtil.Gson2Class(result, IDCardImagesFormResult.class);
                // Only result code "0000" counts as success. It posts EventUI(200) on the default
                // EventBus and closes the screen. Any other code leaves the user here with a
                // toast.
                if ("0000".equals(idCardImagesFormResult.getResultCode())) {
                    ClickHelper.onUploadSuccess();
                    EventBus.getDefault().post(new EventUI(200));
                    finish();
                } else {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                }
                // The overall timer is ended and the statistics are uploaded after every parsed
                // reply, success or not.
                StatisticTimer.getInstance().end("key_statistic_idcard_all_flow_time");
                RequestUpload.getInstance().uploadData(RequestUpload.getInstance().getIdCardStatistic(idCardInfoForm), "IDCARD01");
            }

            // A network failure only dismisses the dialog and shows nothing, so the user may
            // simply press submit again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "AppIsError");
                stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    /**
     * Checks run in a fixed order and stop at the first failure: both sides recognised, non-empty
     * name, a number accepted by IdCardValidator, then each remaining field non-empty. The flag
     * checks come first because idCardInfoForm only exists after the front result.
     */
    private void verifyUser() {
        if (!isGetIDCardInfo[0]) {
            UIUtils.showToastShort("请拍身份证正面");
            return;
        }
        if (!isGetIDCardInfo[1]) {
            UIUtils.showToastShort("请拍身份证反面");
            return;
        }
        String name = et_name.getText().toString().trim();
        String idcard_num = et_idcard_num.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UIUtils.showToastLong("姓名不能为空");
            return;
        }
        if (!IdCardValidator.isValid(idcard_num)) {
            UIUtils.showToastLong("请输入正确格式的身份证号码");
            return;
        }
        if (TextUtils.isEmpty(et_birthday.getText().toString().trim())) {
            UIUtils.showToastLong("请输入出生年月");
            return;
        }
        if (TextUtils.isEmpty(et_nation.getText().toString().trim())) {
            UIUtils.showToastLong("请输入民族");
            return;
        }
        if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
            UIUtils.showToastLong("请输入住址");
            return;
        }
        if (TextUtils.isEmpty(et_issuing_authority.getText().toString().trim())) {
            UIUtils.showToastLong("请输入签发机关");
            return;
        }
        if (TextUtils.isEmpty(et_period_of_validity.getText().toString().trim())) {
            UIUtils.showToastLong("请输入有效期");
            return;
        }
        // Trimmed field values, including any manual edits, overwrite the form. Its gender stays
        // as recognised from the front.
        idCardInfoForm.setName(name);
        idCardInfoForm.setId_card_number(idcard_num);
        idCardInfoForm.setBirthday(et_birthday.getText().toString().trim());
        idCardInfoForm.setRace(et_nation.getText().toString().trim());
        idCardInfoForm.setAddress(et_address.getText().toString().trim());
        idCardInfoForm.setIssued_by(et_issuing_authority.getText().toString().trim());
        idCardInfoForm.setValid_date(et_period_of_validity.getText().toString().trim());
        // A LinkedHashMap keeps the insertion order. The serialised JSON therefore has a stable
        // key order, and the exact same string is both signed and sent.
        Map<String, String> validateMap = new LinkedHashMap();
        validateMap.put("userId", PrefsUtil.getPref("nanjinguser_gid"));
        validateMap.put("userName", idCardInfoForm.getName());
        validateMap.put("cardNum", idCardInfoForm.getId_card_number());
        validateMap.put("verifysource", Constants.VERIFY_SOURCE);
        validateMap.put("sdkverison", Constants.ZZ_SDK_VERSION);
        validateMap.put("verifytoken", PrefsUtil.getPref("key_id_token_4_user"));
        String json = JsonUtil.Gson2String(validateMap);
        SyvanoTokenHelper tokenHelper = new SyvanoTokenHelper(toruNKIAK(), toruNKISK());
        // The token is generated over this json string. If the body changes after this line, the
        // token no longer matches the request.
        String token = tokenHelper.generateToken("/V1/validateCID", "POST", "", json, (int) ((System.currentTimeMillis() / 1000) + 1800));
        RequestParams params = new RequestParams(RequestUrl.ValideCIDBean);
        // The JSON string becomes the whole request body, sent together with the token header.
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        params.addHeader(toruXWAT(), token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                ValideCIDBeanResult validateResult = JsonUtil.Gson2Class(String.valueOf(result), ValideCIDBeanResult.class);
                // A match result of 0 continues to submitIDCardInfo and -2 asks the user to
                // re-authenticate. Any other value asks them to check what they entered.
                if (validateResult.getMatchResult() == 0) {//一致
                    submitIDCardInfo();
                } else if (validateResult.getMatchResult() == -2) {
                    UIUtils.showToastShort("用户信息失效，请重新认证");
                } else {
                    UIUtils.showToastLong("请检查填写的信息");
                }
            }

            // A failed check only stops the dialog; nothing is submitted and no message is shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    /**
     * Recycles both card bitmaps, so they must not be drawn again after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sfz_frontBitmap != null)
            sfz_frontBitmap.recycle();
        if (sfz_backBitmap != null)
            sfz_backBitmap.recycle();
    }

    /**
     * The back key closes the screen directly, as the title back button does, and returns false
     * instead of passing the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}

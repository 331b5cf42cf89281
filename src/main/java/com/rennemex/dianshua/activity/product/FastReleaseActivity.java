/*
 * Collects photos, a name, a price and a description for one goods item, then uploads the photos
 * and posts the item. Photos from the camera, the album picker or the preview editor come back
 * through onActivityResult into mPhotoList, and refreshNumberUI then updates the thumbnail and
 * sets isOk[0]. Three text watchers set isOk[1] to isOk[3], and checkButtonStatus makes the submit
 * button clickable only when all four flags are true. Submitting runs fast(), which validates the
 * price and may round it into goodsPrice. requestFast then uploads each photo off the main thread
 * and, once all uploads complete, posts the item and finishes.
 */
package com.rennemex.dianshua.activity.product;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.ImagesActivity;
import com.rennemex.dianshua.api.barcode.BarCodeApi;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BarCodeBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.uploader.Uploader;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.CameraUtil;
import com.alreza.lib.utils.ControlUtils;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.view.photoalbum.PhotoAlbumDirFunctionActivity;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能简述： 快速发布：二维码扫描与图片选取
 */
public class FastReleaseActivity extends BaseActivity {

    /**
     * Touching this layout moves focus onto it, which takes focus off the price field so that
     * field's focus listener can show the currency symbol again.
     */
    private RelativeLayout sc;
    /**
     * 请求权限
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Lets onRequestPermissionsResult tell this activity's camera and storage request apart from
     * others, which it passes to the superclass.
     */
    private static final int REQUEST_CODE = 101;

    private ImageView chaIV;
    private Button okBtn;
    private ImageView mAddPhotoIV;
    private ImageView mDisplayIV;
    private TextView mDisplayNumTV;
    private EditText mGoodsNameET;
    private EditText mGoodsPriceET;
    private TextView mGoodsPriceSymbol;
    private EditText mGoodsContentET;
    private RelativeLayout imageLayout;

    /**
     * Set to the camera output file just before the capture intent starts, because
     * onActivityResult reads it later; it is then replaced by the processed image path.
     */
    private String cameraPath;
    /**
     * Request codes that onActivityResult uses to route each returned result to its branch.
     */
    private final int MSG_RESULT_PHOTO_PICTURE = 201;
    private final int MSG_RESULT_PHOTO_ALBUM = 202;
    private final int MSG_RESULT_PHOTO_QR = 203;
    private final int MSG_RESULT_PHOTO_PRE = 204;

    /**
     * Processed local image paths for the item, in the order they were added. choicePhotoDialog
     * caps the list at 10, and the preview editor's result can replace it entirely.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>();

    /**
     * Copied onto the posted GoodsBean before it is handed to the chatting listener.
     */
    private boolean mIsCollectMoney = false;


    /**
     * The extra key must match the one read in initBindView, or the flag silently falls back to
     * false.
     */
    public static Intent getLaunchIntent(Context context, boolean isCollectMoney) {
        return new Intent(context, FastReleaseActivity.class).putExtra("type_im_is_collect_money_b", isCollectMoney);
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_fast_release;
    }

    @Override
    public void initBindView() {

        // Defaults to false when the extra is absent.
        if (null != getIntent()) {
            mIsCollectMoney = getIntent().getBooleanExtra("type_im_is_collect_money_b", false);
        }

        sc = (RelativeLayout) findViewById(R.id.sc);
        chaIV = iv(R.id.fast_release_cha_iv);
        okBtn = btn(R.id.fast_release_ok_btn);
        mAddPhotoIV = iv(R.id.fast_release_add_iv);
        mDisplayIV = iv(R.id.fast_release_photo_iv);
        mDisplayNumTV = tv(R.id.fast_release_photo_num_tv);
        mGoodsNameET = et(R.id.fast_release_goods_name_et);
        mGoodsPriceET = et(R.id.fast_release_goods_price_et);
        mGoodsPriceSymbol = tv(R.id.fast_release_goods_price_symbol);
        mGoodsContentET = et(R.id.fast_release_goods_content_et);
        imageLayout = (RelativeLayout) findViewById(R.id.fase_release_photo_layout);

        chaIV.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        mAddPhotoIV.setOnClickListener(this);
        mDisplayIV.setOnClickListener(this);

        // Called before any photo exists so the image layout starts hidden, isOk[0] is false and
        // the submit button starts gray and unclickable.
        refreshNumberUI();

        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                sc.requestFocus();
                return false;
            }
        });

        // The symbol is hidden while the price is being edited and shown again on blur only if a
        // price was typed, so an empty field never shows a bare symbol.
        mGoodsPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mGoodsPriceSymbol.setVisibility(View.GONE);
                } else {
                    if (mGoodsPriceET.getText().toString().length() > 0) {
                        mGoodsPriceSymbol.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mGoodsPriceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String prcie = mGoodsPriceET.getText().toString();

                // Caps whole-number prices at seven characters: typing "12345678" shows a toast
                // and trims to "1234567". Any text containing a decimal point skips this cap.
                if (prcie.length() > 7 && !prcie.contains(".") && !".".equals(String.valueOf(prcie.charAt(7)))) {
                    showToast("最多输入7位数字");
                    prcie = prcie.substring(0, 7);
                    // setText fires this watcher again, but the second pass sees only seven
                    // characters, so it does not truncate again or loop.
                    mGoodsPriceET.setText(prcie);
                    mGoodsPriceET.setSelection(prcie.length());
                }

                if (TextUtils.isEmpty(prcie)) {
                    isOk[2] = false;
                } else {
                    isOk[2] = true;
                }
                checkButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGoodsNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String goodsName = mGoodsNameET.getText().toString();

                // Same trim-and-reset pattern as the price watcher, with an 18-character limit;
                // the re-entered call sees 18 characters and stops.
                if (goodsName.length() > 18) {
                    showToast("最多输入18个字");
                    goodsName = goodsName.substring(0, 18);
                    mGoodsNameET.setText(goodsName);
                    mGoodsNameET.setSelection(goodsName.length());
                }

                if (TextUtils.isEmpty(goodsName)) {
                    isOk[1] = false;
                } else {
                    isOk[1] = true;
                }
                checkButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGoodsContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String goodsContent = mGoodsContentET.getText().toString();
                // Same pattern with a 60-character limit; the content field sets isOk[3].
                if (goodsContent.length() > 60) {
                    showToast("最多输入60个字");
                    goodsContent = goodsContent.substring(0, 60);
                    mGoodsContentET.setText(goodsContent);
                    mGoodsContentET.setSelection(goodsContent.length());
                }

                if (TextUtils.isEmpty(goodsContent)) {
                    isOk[3] = false;
                } else {
                    isOk[3] = true;
                }
                checkButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.fast_release_cha_iv:

                // Asks for confirmation first, because leaving discards the photos and typed
                // fields.
                new AlertDialog.Builder(this)
                        .setTitle("点击关闭后，现有信息将丢失，您确认要退出吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        }).setNegativeButton("取消", null)
                        .show();

                break;
            case R.id.fast_release_ok_btn:

                // Only reachable when all four flags are set, yet fast() re-checks every field and
                // the price range itself.
                fast();

                break;
            case R.id.fast_release_add_iv:
                // From API 23, both permissions are requested if either one is missing. The photo
                // dialog then opens from onRequestPermissionsResult once both are granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                            .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat
                            .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                            .PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                    } else {
                        choicePhotoDialog();
                    }
                } else {
                    choicePhotoDialog();
                }

                break;

            case R.id.fast_release_photo_iv:
                startActivityForResult(ImagesActivity.getLaunchEdit(FastReleaseActivity.this, mPhotoList,
                        0), MSG_RESULT_PHOTO_PRE);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Results follow the order of PERMISSIONS: index 0 is the camera, index 1 is storage.
            // With fewer than two results nothing happens, and denying either one closes the
            // activity.
            if (grantResults.length < 2) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.fragment_my_refuse);
                finish();
                return;
            }

            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("您已拒绝读取相册权限的获取");
                finish();
                return;
            }

            choicePhotoDialog();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void choicePhotoDialog() {
        //判断当前图片的发送个数
        final int number = mPhotoList.size();
        // Example: with 7 photos the dialog opens and the album is offered 3 more picks; with 10
        // it shows a toast and does not open.
        if (number >= 10) {
            showToast(String.format("不能超过%d张图片", 10));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("选中")
                .setSingleChoiceItems(new String[]{"拍照", "从手机相册选中"}, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (!CameraUtil.hasCamera(FastReleaseActivity.this)) {
                                            showToast("无可用拍摄应用");
                                            dialog.dismiss();
                                            return;
                                        }
                                        // Each capture gets a timestamped file under
                                        // PATH_THURM/camera, so earlier captures are not
                                        // overwritten.
                                        File file = new File(AppConstants.PATH_THURM + "/camera");
                                        file.mkdirs();
                                        cameraPath = AppConstants.PATH_THURM + "/camera/" + System.currentTimeMillis() + ".jpg";
                                        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                                        // A failure to launch the camera is caught and shown as a
                                        // toast instead of crashing the activity.
                                        try {
                                            startActivityForResult(photoIntent, MSG_RESULT_PHOTO_PICTURE);
                                        } catch (Exception e) {
                                            showToast("相机打开失败，请检查是否打开拍照权限");
                                        }
                                        break;
                                    case 1:
                                        int localPhotoNumber = 10 - number;
                                        startActivityForResult(PhotoAlbumDirFunctionActivity.getLaunchIntentMutipleChoice(getBaseContext(), localPhotoNumber), MSG_RESULT_PHOTO_ALBUM);
                                        break;
                                    default:
                                        break;
                                }
                                // Reached after either choice, including the camera-launch branch,
                                // so the chooser never stays open.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so the photo list and
        // fields stay unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MSG_RESULT_PHOTO_PICTURE) {
            // The raw camera file is run through getTargetBitmap with
            // AppConstants.getIControlIMG(). An empty result means the photo is dropped without
            // changing the count.
            String useImg = ControlUtils.getTargetBitmap(this, this.cameraPath, AppConstants.getIControlIMG());
            this.cameraPath = useImg;
            if (TextUtils.isEmpty(useImg)) {
                return;
            }
            mPhotoList.add(useImg);
            refreshNumberUI();
        } else if (requestCode == MSG_RESULT_PHOTO_ALBUM) {
            if (data == null) {
                return;
            }
            ArrayList<String> listPhoto = data.getStringArrayListExtra("data_key");
            // An empty pick still refreshes the UI, so the state shown matches the existing list.
            if (listPhoto == null || listPhoto.size() <= 0) {
                refreshNumberUI();
                return;
            }
            // Each picked path is converted the same way as a camera photo; paths that yield an
            // empty result are skipped, and the rest are appended.
            for (String path : listPhoto) {
                String useImg = ControlUtils.getTargetBitmap(this, path, AppConstants.getIControlIMG());
                if (!TextUtils.isEmpty(useImg)) {
                    mPhotoList.add(useImg);
                }
            }
            refreshNumberUI();

        } else if (requestCode == MSG_RESULT_PHOTO_QR) {
            if (data == null) {
                return;
            }
            String barCode = data.getStringExtra("result_url");
            // Accepts codes 8 to 13 characters long: a 13-digit code passes, while 7 characters
            // are rejected before any request is made.
            if (barCode.length() < 8 || barCode.length() > 13) {
                showToast("条形码不合法");
                return;
            }
            // The lookup runs on an io thread, delivers on the main thread and is dropped if the
            // activity is destroyed first.
            BarCodeApi.getIntance()
                    .getBarCode(barCode)
                    .compose(this.<BarCodeBean>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BarCodeBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast("请求商品信息失败：未知的条码");
                        }

                        @Override
                        public void onNext(BarCodeBean barCodeBean) {
                            if (barCodeBean == null) {
                                showToast("商品信息为空");
                                return;
                            }
                            // The looked-up name fills both the name and content fields, and those
                            // setText calls fire the watchers that set isOk[1] and isOk[3]. Focus
                            // then moves to the price, since the lookup does not supply one.
                            mGoodsNameET.setText(barCodeBean.result.summary.name);
                            mGoodsContentET.setText(barCodeBean.result.summary.name);
                            mGoodsPriceET.requestFocus();
                        }
                    });
        }else if(requestCode == MSG_RESULT_PHOTO_PRE && data != null){
            // The preview editor returns the whole edited list, which replaces the current one; a
            // missing list becomes empty so the size checks below stay valid.
            mPhotoList = data.getStringArrayListExtra("type_imagrs_list");
            if (mPhotoList == null)
                mPhotoList = new ArrayList<String>();
            refreshNumberUI();
        }
    }

    /**
     * Shows the newest photo as the thumbnail, along with the total count. The add button is
     * hidden once 10 photos exist, and isOk[0] is kept equal to the list being non-empty.
     */
    private void refreshNumberUI() {
        if (mPhotoList.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            if (mPhotoList.size() >= 10) {
                mAddPhotoIV.setVisibility(View.GONE);
            } else {
                mAddPhotoIV.setVisibility(View.VISIBLE);
            }
            MyApplication.app().image(mPhotoList.get(mPhotoList.size() - 1), mDisplayIV);

            mDisplayNumTV.setVisibility(View.VISIBLE);
            mDisplayNumTV.setText(String.valueOf(mPhotoList.size()));
            mAddPhotoIV.setImageResource(R.drawable.icon_add_product_continue);

            isOk[0] = true;
            checkButtonStatus();
        } else {
            mDisplayNumTV.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            mAddPhotoIV.setImageResource(R.drawable.icon_add_product_add);

            isOk[0] = false;
            checkButtonStatus();
        }
    }

    /**
     * 四个必填项， isOk [0]图片是否选取，[1]商品名称，[2]商品价格，[3]商品内容， 检查四个是否都OK，使按钮的颜色不同，并且可以点击
     */
    private boolean[] isOk = new boolean[4];

    /**
     * Changes both the background and the clickability, so the button looks and behaves disabled
     * until all four flags are true.
     */
    public void checkButtonStatus() {
        if (isOk[0] && isOk[1] && isOk[2] && isOk[3]) {
            okBtn.setBackgroundResource(R.drawable.shape_corners_red);
            okBtn.setClickable(true);
        } else {
            okBtn.setBackgroundResource(R.drawable.shape_corners_gray_red);
            okBtn.setClickable(false);
        }
    }

    /**
     * Checks run in this order: photos, then whether the price parses, then the price range, then
     * empty fields, then decimal places. The first failure stops the process with a message.
     */
    public void fast() {
        if (mPhotoList.size() == 0) {
            showToast("图片不能为空");
            return;
        }

        final String goodsName = mGoodsNameET.getText().toString();
        // Stored in a field rather than a local variable because the rounding dialog may rewrite
        // it and requestFast's completion reads it later.
        goodsPrice = mGoodsPriceET.getText().toString();

        final double price;
        try {
            // Input such as "." or "1.2.3" fails to parse; the dialog then clears the price field,
            // which also clears isOk[2] through the watcher.
            price = Double.parseDouble(goodsPrice);
        }catch (Exception e){
            new AlertDialog.Builder(this)
                    .setMessage("单价必须为一个数值")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGoodsPriceET.setText("");
                        }
                    })
                    .create()
                    .show();
            return;
        }
        // Example: 0.001 and 10000000 are both rejected, while 0.01 and 9999999 are accepted.
        if (price < 0.01 || price > 9999999.00) {
            showToast("请输入0.01～9999999之间的数值");
        } else {
            final String goodsCotent = mGoodsContentET.getText().toString();
            if (TextUtils.isEmpty(goodsName)) {
                showToast("产品名字不能为空");
            } else if (TextUtils.isEmpty(goodsPrice)) {
                showToast("产品价格不能为空");
            } else if (TextUtils.isEmpty(goodsCotent)) {
                showToast("产品内容不能为空");
            } else {
                if(goodsPrice.contains(".")){
                    // The limit of -1 keeps a trailing empty part, so "12." gives an empty
                    // fraction and is posted unchanged.
                    String[] p = goodsPrice.split("\\.", -1);
                    char[] c = p[1].toCharArray();
                    // Example: "1.234" has three decimals, so the user is asked to round; agreeing
                    // rewrites goodsPrice to "1.23" before posting, while declining clears the
                    // field and hides the symbol.
                    if(c.length > 2){
                        new AlertDialog.Builder(this)
                                .setMessage("您输入的小数位数过多，是否同意保留2位有效数字？")
                                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goodsPrice= String.format("%.2f",price);
                                        requestFast(goodsName,goodsCotent);
                                    }
                                })
                                .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mGoodsPriceET.setText("");
                                        mGoodsPriceSymbol.setVisibility(View.GONE);
                                    }
                                }).create().show();
                    }else{
                        requestFast(goodsName,goodsCotent);
                    }
                }else {
                    requestFast(goodsName,goodsCotent);
                }
            }
        }
    }

    /**
     * Shared between fast() and the upload completion handler; whatever this holds when all
     * uploads finish is the price that gets posted.
     */
    String goodsPrice;

    private void requestFast(final String goodsName, final String goodsCotent) {
        showProgress();
        // Photos are uploaded one after another in list order on an io thread. Each non-empty
        // returned value is emitted, and an empty one is reported as an error.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                for (String s : mPhotoList) {
                    String upload = Uploader.upload(s);
                    if (!TextUtils.isEmpty(upload)) {
                        subscriber.onNext(upload);
                    } else {
                        subscriber.onError(new Throwable("upload is null"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<String>() {

            // Collects the uploaded values in the order they are emitted, which matches mPhotoList
            // because the uploads run one at a time and observeOn keeps that order.
            private ArrayList<String> images = new ArrayList<>();

            @Override
            public void onCompleted() {
                // The item is posted from onCompleted, so it is sent only after every photo's
                // result has been added to images.
                LogUtils.e("upload onCompleted");
                // One goods item with all the photos, once every upload is done.
                BBCApi.getIntance()
                        .postGoodsUpload(goodsName, goodsCotent, goodsPrice,
                                images)
                        .compose(FastReleaseActivity.this.<GoodsBean>bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GoodsBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                LogUtils.e("upload error :" + throwable.toString());
                                showToast("网络异常，请稍后重试");
                                // The progress indicator is dismissed on failure so the user can
                                // try submitting again.
                                dismissProgress();
                            }

                            @Override
                            public void onNext(final GoodsBean goodsBean) {

                                // A static listener, if one is registered, receives the created
                                // goods with the collect-money flag copied from the launch intent.
                                if(null!=CBCustomChattingOperation.mIFastReseaseListener){
                                    goodsBean.isCollectMoney = mIsCollectMoney;
                                    CBCustomChattingOperation.mIFastReseaseListener.onCompleled(goodsBean);
                                }

                                LogUtils.e("upload next:" + goodsBean.toString());
                                showToast("发布成功");
                                dismissProgress();
                                // The activity closes only after a successful post; on failure it
                                // stays open with all input kept.
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.e("error:" + throwable.toString());
                showToast("图片上传失败，请稍后重试");
                // A failed upload stops the process before anything is posted, and the progress
                // indicator is dismissed.
                dismissProgress();
            }

            @Override
            public void onNext(String s) {
                images.add(s);
                LogUtils.e("path:" + s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here as well, because the bound requests are dropped on destroy and would
        // otherwise never dismiss it.
        dismissProgress();
    }
}

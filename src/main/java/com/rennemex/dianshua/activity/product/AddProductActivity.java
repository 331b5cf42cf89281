/*
 * Lets a seller create a new goods listing or edit an existing one, with up to ten photos plus a
 * name, a price and a description. Photos come from the camera, the album or a preview screen and
 * are stored in mPhotoList, whose trailing empty string stands for the add tile that the grid
 * adapter draws. A scanned barcode can prefill the name and description. Each input sets one flag
 * in isOk, and checkButtonStatus makes the submit button clickable only when all four flags are
 * set. On submit, fast or updateGoods validates the price and calls requestFast or requestUpdate,
 * which upload local images on an io thread, collect the returned paths and then post or put the
 * goods through BBCApi.
 */
package com.rennemex.dianshua.activity.product;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.rennemex.dianshua.view.MyGridView;
import com.rennemex.dianshua.zxing.activity.CaptureActivity;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.ControlUtils;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.photoalbum.PhotoAlbumDirFunctionActivity;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddProductActivity extends BaseActivity {
    //申请权限的请求码
    private static final int REQUEST_CODE = 101;

    //选择照片所需的权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Currency symbol beside the price field; it is hidden while the field has focus and shown
     * again when focus leaves with text in the field.
     */
    private TextView
            mGoodsPriceSymbol;
    private MyGridView gridView;
    private MyAdapter adapter;
    /**
     * The photo source popup, created anew by each choicePhotoDialog call and dismissed by
     * clickListener before it acts on the chosen option.
     */
    private PopupWindow window;
    /**
     * Root layout; touching it or pressing submit moves focus here, which takes focus off the edit
     * fields so the price symbol can reappear.
     */
    private LinearLayout sc;
    private Button okBtn;
    private EditText mGoodsNameET, mGoodsPriceET, mGoodsContentET;
    private TextView titleText;
    //拍照返回值
    private final int MSG_RESULT_PHOTO_PICTURE = 201;
    //相册返回值
    private final int MSG_RESULT_PHOTO_ALBUM = 202;
    //二维码返回值
    private final int MSG_RESULT_PHOTO_QR = 203;
    //查看
    private final int MSG_RESULT_PHOTO_PRE = 204;

    /**
     * Price text read on submit; the accept button of the decimal dialog overwrites it with the
     * two-decimal form, but the request is built from the parsed double.
     */
    String goodsPrice;
    /**
     * Grid entries as local file paths or remote URLs, followed by an empty string for the add
     * tile; the album and preview paths leave that placeholder out once ten entries are reached.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>();


    /**
     * Target file for the camera intent, set just before the camera is launched and replaced in
     * onActivityResult by the path that ControlUtils.getTargetBitmap returns.
     */
    private String cameraPath;

    private TextView backBtn;
    /**
     * Readiness flags for submit: index 0 means at least one photo, 1 a non-empty name, 2 a
     * non-empty price and 3 a non-empty description; all start false.
     */
    private boolean[] isOk = new boolean[4];

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_add_product;
    }

    @Override
    public void initBindView() {
        sc = (LinearLayout) findViewById(R.id.sc);
        okBtn = btn(R.id.fast_release_ok_btn);
        gridView = (MyGridView) findViewById(R.id.add_product_gridview);
        mGoodsNameET = et(R.id.fast_release_goods_name_et);
        mGoodsPriceET = et(R.id.fast_release_goods_price_et);
        mGoodsPriceSymbol = tv(R.id.fast_release_goods_price_symbol);
        mGoodsContentET = et(R.id.fast_release_goods_content_et);
        backBtn = (TextView) findViewById(R.id.view_action_left_tv);
        backBtn.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.view_action_title);
        okBtn.setOnClickListener(this);
        // Submit starts disabled; checkButtonStatus switches clickability as the isOk flags
        // change.
        okBtn.setClickable(false);
        mPhotoList.add("");//占位，代表添加图片按钮
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the trailing placeholder opens the photo source popup; with three
                // photos the list is [a, b, c, ""], so position 3 qualifies and positions 0 to 2
                // go to the preview branch.
                if (position == (mPhotoList.size() - 1) && mPhotoList.size() <= 10 && "".equals(mPhotoList.get(mPhotoList.size() - 1))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //若当前API>= 23 需要动态申请权限
                        if ((ActivityCompat.checkSelfPermission(AddProductActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                && (ActivityCompat.checkSelfPermission(AddProductActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                            //弹出选择照片框
                            choicePhotoDialog();
                        } else {
                            //若用户未授权 弹出系统框，如果拒绝就退出
                            ActivityCompat.requestPermissions(AddProductActivity.this, PERMISSIONS, REQUEST_CODE);
                        }
                    } else {
                        //若当前API小于23 不需要动态申请相机权限
                        choicePhotoDialog();
                    }
                } else if (mPhotoList.size() > 0) {
                    //打开预览界面
                    if (mPhotoList.size() > 9 && !"".equals(mPhotoList.get(mPhotoList.size() - 1))) {
                        // With ten real photos there is no placeholder, so the whole list goes to
                        // the preview screen and the tapped position indexes it directly.
                        startActivityForResult(ImagesActivity.getLaunchEdit(AddProductActivity.this, mPhotoList, position), MSG_RESULT_PHOTO_PRE);
                    } else {
                        // Otherwise the placeholder is filtered out first; because it sits at the
                        // end, the tapped position still points at the same photo in the filtered
                        // list.
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (String imgs : mPhotoList) {
                            if (!"".equals(imgs)) {
                                arrayList.add(imgs);
                            }
                        }
                        startActivityForResult(ImagesActivity.getLaunchEdit(AddProductActivity.this, arrayList, position), MSG_RESULT_PHOTO_PRE);
                    }
                }
            }
        });

        // Any extras at all put the screen into edit mode; a missing productId falls back to 0,
        // which is still sent to getGoodsDetail.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mGoodsId = getIntent().getLongExtra("productId",0);
            // false makes a failed load close the screen, and a successful load replace the photo
            // list instead of only prefilling the text fields.
            requestGoodsDetail(false);
            titleText.setText("编辑商品");
        }

        // The listener returns false, so the touch is not consumed after focus moves to the root.
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sc.requestFocus();
                return false;
            }
        });

        mGoodsPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The symbol stays hidden while typing and comes back on blur only if a price was
                // entered, so an empty field never shows the symbol alone.
                if (hasFocus) {
                    mGoodsPriceSymbol.setVisibility(View.GONE);
                } else {
                    if (mGoodsPriceET.getText().toString().length() > 0)
                        mGoodsPriceSymbol.setVisibility(View.VISIBLE);
                }
            }
        });

        mGoodsPriceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String goodsPrice = mGoodsPriceET.getText().toString();
                // Caps prices without a dot at seven characters, so "12345678" becomes "1234567".
                // Writing the text back fires this watcher again, and that second pass sees seven
                // characters and stops.
                if (goodsPrice.length() > 7 && !goodsPrice.contains(".") && !".".equals(goodsPrice.charAt(7))) {
                    showToast("最多输入7位数字");
                    goodsPrice = goodsPrice.substring(0, 7);
                    mGoodsPriceET.setText(goodsPrice);
                    mGoodsPriceET.setSelection(goodsPrice.length());
                }

                // The flag tracks only emptiness; whether the text is a valid number in range is
                // checked later in fast or updateGoods.
                if (TextUtils.isEmpty(goodsPrice)) {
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
                // Same truncate-and-rewrite pattern as the price field: a 19-character name is cut
                // to 18 and the cursor is moved to its end.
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
                // The description is capped at 60 characters the same way, and the rewrite again
                // fires the watcher once more.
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

    /**
     * The one place that decides the submit state, called by every text watcher and by
     * refreshNumberUI; background and clickability always change together.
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

    private void requestGoodsDetail(final boolean isSearch) {
        // Loads the goods for mGoodsId on an io thread and delivers the result on the main thread;
        // binding to DESTROY stops delivery once the activity is destroyed.
        BBCApi.getIntance().getGoodsDetail(mGoodsId).compose(this.<GoodsBean>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GoodsBean>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.e("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.toString());
                        // In edit mode a failed load leaves nothing to edit, so the screen closes;
                        // the search mode only logs the error.
                        if (!isSearch) {
                            showToast("获取商品信息失败");
                            finish();
                        }
                    }

                    @Override
                    public void onNext(GoodsBean goodsBean) {
                        // A null item is ignored, leaving the form as it was.
                        if (goodsBean == null) {
                            return;
                        }
                        if (!isSearch) {
                            mGoodsBean = goodsBean;
                            if (mGoodsBean != null) {
                                // The placeholder is removed first and re-added after the loaded
                                // URLs so it stays last; an item with two images gives [url1,
                                // url2, ""].
                                mPhotoList.remove(mPhotoList.size() - 1);
                                if (mGoodsBean.imageList != null && mGoodsBean.imageList.size() > 0) {
                                    for (int i = 0; i < mGoodsBean.imageList.size(); i++) {
                                        mPhotoList.add(mGoodsBean.imageList.get(i).artworkUrl);
                                    }
                                }
                                mPhotoList.add("");
                                mGoodsNameET.setText(mGoodsBean.name);
                                // A zero price leaves the field empty, so isOk[2] stays false
                                // until the user types a price.
                                if (goodsBean.preferPrice != 0) {
                                    mGoodsPriceET.setText(mGoodsBean.preferPrice + "");
                                    mGoodsPriceSymbol.setVisibility(View.VISIBLE);
                                }
                                mGoodsContentET.setText(mGoodsBean.subtitle);
                                // refreshNumberUI sets isOk[0]; the setText calls above fire the
                                // text watchers, which set the other three flags.
                                refreshNumberUI();
                            }

                        } else {
                            // Search mode fills only the name and description and then moves focus
                            // to the price for the user to fill in.
                            mGoodsNameET.setText(goodsBean.name);
                            mGoodsContentET.setText(goodsBean.subtitle);
                            mGoodsPriceET.requestFocus();
                        }
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fast_release_ok_btn:
                // Moving focus to the root first takes focus off any edit field before validation
                // reads the fields.
                sc.requestFocus();
                // mGoodsBean is set only by a successful detail load, so it separates editing from
                // creating.
                if (mGoodsBean == null) {
                    fast();
                } else {
                    updateGoods();
                }
                break;
            case R.id.view_action_left_tv:
                finish();
                break;
        }
    }

    /**
     * 弹出选择照片框
     */
    public void choicePhotoDialog() {
        // Builds a bottom popup offering camera, album, barcode and cancel; the activity window is
        // dimmed to half opacity while it shows and restored by the dismiss listener.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popupwindow_select_option_add, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha is reset to full here, lowered to 0.5 by backgroundAlpha further down, and set
        // back to 1 on dismiss.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        // Being focusable and touchable outside, with a background drawable set, lets a tap
        // outside dismiss the popup.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        backgroundAlpha(0.5f);
        window.setOutsideTouchable(true);
        // A failure in showAtLocation is only printed; the click listeners below are still
        // attached to the inflated view.
        try {
            window.showAtLocation(sc, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View camera = view.findViewById(R.id.camera);
        View photo = view.findViewById(R.id.photo);
        View qrCode = view.findViewById(R.id.qr_code);
        View cancel = view.findViewById(R.id.cancel);
        camera.setOnClickListener(clickListener);
        photo.setOnClickListener(clickListener);
        qrCode.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
    }

    /**
     * Shared handler for the four popup options; each branch dismisses the popup before acting.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera:
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                    // mkdirs makes sure the camera folder exists so the camera app can write
                    // there; its return value is ignored.
                    File fileCamera = new File(AppConstants.PATH_THURM + "/" + "camera");
                    fileCamera.mkdirs();
                    // The millisecond timestamp gives each shot its own file name within the
                    // camera folder.
                    cameraPath = AppConstants.PATH_THURM + "/" + "camera" + "/" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // EXTRA_OUTPUT has the camera write the image to cameraPath, so
                    // onActivityResult reads cameraPath instead of a path from the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                    try {
                        // A failure to launch the camera ends in a toast instead of a crash.
                        startActivityForResult(intent, MSG_RESULT_PHOTO_PICTURE);
                    } catch (Exception e) {
                        showToast("相机打开失败，请检查是否打开拍照权限");
                    }
                    break;
                case R.id.photo:
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                    // Remaining album slots are ten minus the real photos, where size minus one
                    // leaves out the placeholder; [a, b, c, ""] gives 10 - 3 = 7.
                    int i = 10 - (mPhotoList.size() - 1);
                    Intent intent2 = PhotoAlbumDirFunctionActivity.getLaunchIntentMutipleChoice(getBaseContext(), i);
                    startActivityForResult(intent2, MSG_RESULT_PHOTO_ALBUM);
                    break;
                case R.id.qr_code:
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                    // The scanned code comes back in onActivityResult under MSG_RESULT_PHOTO_QR.
                    startActivityForResult(new Intent(AddProductActivity.this, CaptureActivity.class), MSG_RESULT_PHOTO_QR);
                    break;
                case R.id.cancel:
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1.0 restores
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // With fewer than two results nothing happens and the popup is not shown.
            if (grantResults.length < 2) {
                return;
            }
            // Index 0 is the camera result, following the order of PERMISSIONS; a refusal closes
            // the screen.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.fragment_my_refuse);
                finish();
                return;
            }

            // Index 1 is the storage result; a refusal here also closes the screen.
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("您已拒绝读取相册权限的获取");
                finish();
                return;
            }

            //弹出对话框
            choicePhotoDialog();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so the photo list is
        // left untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MSG_RESULT_PHOTO_PICTURE) {
            // The processed image path replaces cameraPath; an empty result means processing
            // failed, and the shot is dropped.
            cameraPath = ControlUtils.getTargetBitmap(this, cameraPath, AppConstants.getIControlIMG());
            if (TextUtils.isEmpty(cameraPath)) {
                return;
            }
            // Swapping the placeholder for the new path and appending a fresh placeholder keeps
            // the add tile last: [a, ""] becomes [a, b, ""].
            mPhotoList.remove(mPhotoList.size() - 1);
            mPhotoList.add(cameraPath);
            mPhotoList.add("");
            refreshNumberUI();
        } else if (requestCode == MSG_RESULT_PHOTO_ALBUM) {
            if (data != null) {
                // "data_key" carries the chosen file paths, and each one is processed like a
                // camera shot.
                ArrayList<String> list_ver1 = data.getStringArrayListExtra("data_key");
                if (list_ver1 != null && list_ver1.size() > 0) {
                    for (String file : list_ver1) {
                        String path = ControlUtils.getTargetBitmap(this, file, AppConstants.getIControlIMG());
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        // For each image the placeholder is replaced and re-added only while under
                        // ten entries; adding two images to eight photos gives [eight, p9, ""] and
                        // then [eight, p9, p10] with no add tile.
                        mPhotoList.remove(mPhotoList.size() - 1);
                        mPhotoList.add(path);
                        if (mPhotoList.size() < 10) {
                            mPhotoList.add("");
                        }
                    }
                    refreshNumberUI();
                }
            }
        } else if (requestCode == MSG_RESULT_PHOTO_QR) {
            if (data != null) {
                String result = data.getStringExtra("result_url");
                // The scanned code must be 8 to 13 characters long before it is looked up; a
                // 6-character result is rejected with a toast.
                if(result.length()< 8 || result.length() >13){
                    showToast("条形码不合法");
                    return;
                }
                // The lookup runs on io with callbacks on the main thread, bound to DESTROY like
                // the detail request.
                BarCodeApi.getIntance().getBarCode(result).compose(AddProductActivity.this.<BarCodeBean>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BarCodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("请求商品信息失败：未知的条码");
                    }

                    @Override
                    public void onNext(BarCodeBean barCodeBean) {
                        if (barCodeBean == null) {
                            showToast("商品信息为空");
                        } else {
                            // The looked-up name fills both the name and the description field;
                            // focus then moves to the price, the one field left.
                            mGoodsNameET.setText(barCodeBean.result.summary.name);
                            mGoodsContentET.setText(barCodeBean.result.summary.name);
                            mGoodsPriceET.requestFocus();
                        }

                    }

                });
            }
        } else if (requestCode == MSG_RESULT_PHOTO_PRE) {
            if (data != null) {
                // The list from the preview screen replaces the current one outright; a missing
                // list becomes empty and then holds only the placeholder.
                mPhotoList = data.getStringArrayListExtra("type_imagrs_list");
                if (mPhotoList == null) {
                    mPhotoList = new ArrayList<>();
                }
                // A placeholder is appended only under ten entries, so ten returned photos leave
                // no add tile.
                if (mPhotoList.size() < 10) {
                    mPhotoList.add("");

                }
                refreshNumberUI();
            }
        }
    }

    /**
     * Recomputes isOk[0] and redraws the grid; called after every change to the photo list.
     */
    private void refreshNumberUI() {
        // One entry or fewer is at most the placeholder, meaning no photo yet: [""] gives false
        // and [a, ""] gives true.
        if (mPhotoList.size() <= 1) {
            isOk[0] = false;
        } else {
            isOk[0] = true;
        }
        checkButtonStatus();

        //刷新图片列表
        if (mPhotoList.size() == 0) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * 发布商品
     */
    public void fast() {
        // Checks run in a fixed order: the price parses, the price is in range, then name, price
        // text and description are non-empty, then the decimal places; only after all of them does
        // the upload start.
        if (mPhotoList.size() == 0) {
            showToast("图片不能为空");
            return;
        }

        final String goodsName = mGoodsNameET.getText().toString();
        goodsPrice = mGoodsPriceET.getText().toString();
        double price;
        try {
            // parseDouble also rejects an empty string, so an empty price ends here with the
            // dialog.
            price = Double.parseDouble(goodsPrice);
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage("单价必须为一个数值")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGoodsPriceET.setText("");
                        }
                    }).create().show();
            return;
        }

        // Accepted range is 0.01 to 9999999 inclusive; 0.009 and 10000000 are both rejected.
        if (price < 0.01 || price > 9999999.0) {
            showToast("请输入0.01～9999999之间的数值");
            return;
        }

        // A final copy is needed for the dialog listeners below.
        final double finalPrice = price;
        final String goodsCotent = mGoodsContentET.getText().toString();
        if (TextUtils.isEmpty(goodsName)) {
            showToast("产品名字不能为空");
            return;
        }
        if (TextUtils.isEmpty(goodsPrice)) {
            showToast("产品价格不能为空");
            return;
        }
        if (TextUtils.isEmpty(goodsCotent)) {
            showToast("产品内容不能为空");
            return;
        }
        if (goodsPrice.contains(".")) {
            // The -1 limit keeps a trailing empty part, so "12." yields "" and passes, while
            // "3.14159" yields "14159", five digits, and asks before rounding.
            String decimal = goodsPrice.split("\\.", -1)[1];
            if (decimal.toCharArray().length > 2) {
                new AlertDialog.Builder(this)
                        .setMessage("您输入的小数位数过多，是否同意保留2位有效数字？")
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rounding only changes goodsPrice; requestFast formats
                                // finalPrice with "%.2f" itself, so "3.14159" is sent as "3.14"
                                // either way.
                                goodsPrice = String.format("%.2f", finalPrice);
                                requestFast(goodsName, finalPrice, goodsCotent);
                            }
                        })
                        .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mGoodsPriceET.setText("");
                                mGoodsPriceSymbol.setVisibility(View.GONE);
                            }
                        })
                        .create().show();
            } else {
                requestFast(goodsName, finalPrice, goodsCotent);
            }
        } else {
            requestFast(goodsName, finalPrice, goodsCotent);
        }
    }

    private void requestFast(final String goodsName, final double finalPrice, final String goodsCotent) {
        // Each non-empty path is uploaded in turn on an io thread, and each returned server path
        // is emitted in list order; the observer collects them and on completion posts the goods
        // with the price formatted to two decimals.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // baseHandler gets code 2 before the uploads and code 3 after them.
                baseHandler.sendEmptyMessage(2);
                for (String filePath : mPhotoList) {
                    if (!"".equals(filePath)) {
                        String path = Uploader.upload(filePath);
                        if (!TextUtils.isEmpty(path)) {
                            subscriber.onNext(path);
                        } else {
                            // An empty upload result fails the stream; the loop still uploads the
                            // remaining files, but the subscriber ignores events after onError, so
                            // the goods are never posted.
                            subscriber.onError(new Throwable("upload is null"));
                        }
                    }
                }
                baseHandler.sendEmptyMessage(3);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            // Paths collect here in upload order, in a fresh list for each submit.
            private ArrayList<String> images = new ArrayList<>();

            @Override
            public void onCompleted() {
                LogUtils.e("upload onCompleted");
                // One goods item with all the photos, once every upload is done.
                BBCApi.getIntance().postGoodsUpload(goodsName, goodsCotent, String.format("%.2f", finalPrice), images).
                        subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GoodsBean>() {
                            @Override
                            public void onCompleted() {

                                baseHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("upload error :" + e.toString());
                                baseHandler.sendEmptyMessage(3);
                                showToast("发布失败：" + e.getMessage());
                            }

                            @Override
                            public void onNext(GoodsBean value) {
                                LogUtils.e("upload next:" + value.toString());
                                showToast("发布成功");
                                // Result code 2 is returned to the launching activity before the
                                // screen closes.
                                setResult(2);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error:" + e.toString());
                // This chain has no observeOn, so this runs on the io thread; the message text
                // goes to baseHandler as code 1 instead of a toast here.
                baseHandler.sendMessage(baseHandler.obtainMessage(1, "图片上传失败：" + e.getMessage()));
            }

            @Override
            public void onNext(String value) {
                images.add(value);
                LogUtils.e("path:" + value);
            }
        });
    }

    private long mGoodsId;
    private GoodsBean mGoodsBean;

    /**
     * 修改商品信息
     */
    public void updateGoods() {
        // Same checks as fast, then requestUpdate with the loaded item's spuId; this method is
        // reached only when mGoodsBean was loaded.
        if (mPhotoList.size() <= 0) {
            showToast("图片不能为空");
            return;
        }
        // spuId is narrowed to int for putGoodsUpdate.
        final int spuId = (int) mGoodsBean.spuId;
        final String goodsName = mGoodsNameET.getText().toString();
        goodsPrice = mGoodsPriceET.getText().toString();
        double price;
        try {
            price = Double.parseDouble(goodsPrice);
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage("单价必须为一个数值")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGoodsPriceET.setText("");
                        }
                    }).create().show();
            return;
        }

        if (price < 0.01 || price > 9999999.0) {
            showToast("请输入0.01～9999999之间的数值");
            return;
        }
        final double finalPrice = price;
        final String goodsCotent = mGoodsContentET.getText().toString();
        if (TextUtils.isEmpty(goodsName)) {
            showToast("产品名字不能为空");
            return;
        }
        if (TextUtils.isEmpty(goodsPrice)) {
            showToast("产品价格不能为空");
            return;
        }
        if (TextUtils.isEmpty(goodsCotent)) {
            showToast("产品内容不能为空");
            return;
        }

        if (goodsPrice.contains(".")) {
            String decimal = goodsPrice.split("\\.", -1)[1];
            if (decimal.toCharArray().length > 2) {
                new AlertDialog.Builder(this)
                        .setMessage("您输入的小数位数过多，是否同意保留2位有效数字？")
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goodsPrice = String.format("%.2f", finalPrice);
                                requestUpdate(spuId, goodsName, finalPrice, goodsCotent);
                            }
                        })
                        .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the dialog in fast, this choice only clears the text and
                                // leaves the symbol visibility as it is.
                                mGoodsPriceET.setText("");
                            }
                        })
                        .create().show();
            } else {
                requestUpdate(spuId, goodsName, finalPrice, goodsCotent);
            }
        } else {
            requestUpdate(spuId, goodsName, finalPrice, goodsCotent);
        }
    }

    private void requestUpdate(final int spuId, final String goodsName, final double finalPrice, final String goodsCotent) {
        // Same upload-then-send flow as requestFast, but images that are already remote are reused
        // and the result is sent with putGoodsUpdate for the given spuId.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                baseHandler.sendEmptyMessage(2);
                for (String filePath : mPhotoList) {
                    if (!"".equals(filePath)) {
                        String path;
                        //已上传的图片只保留相对路径，本地图片需要上传
                        if (!filePath.contains("https://cdn.mall.example")) {
                            if (!filePath.contains("http://cdn.mall.example")) {
                                path = Uploader.upload(filePath);
                            } else {
                                path = filePath.replace("http://cdn.mall.example", "");
                            }
                        } else {
                            path = filePath.replace("https://cdn.mall.example", "");
                        }
                        if (!TextUtils.isEmpty(path)) {
                            subscriber.onNext(path);
                        } else {
                            // As in requestFast, one failed upload ends the stream and the update
                            // is never sent.
                            subscriber.onError(new Throwable("图片上传失败"));
                        }
                    }
                }
                baseHandler.sendEmptyMessage(3);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            private ArrayList<String> images = new ArrayList<>();

            @Override
            public void onCompleted() {
                LogUtils.e("upload onCompleted");
                // One goods item with all the photos, once every upload is done.
                BBCApi.getIntance().putGoodsUpdate(spuId, goodsName, goodsCotent, String.format("%.2f", finalPrice), images).
                        subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GoodsBean>() {
                            // Unlike in requestFast, completion here sends nothing to baseHandler.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("update error :" + e.toString());
                                showToast("发布失败：" + e.getMessage());
                            }

                            @Override
                            public void onNext(GoodsBean value) {
                                LogUtils.e("update next:" + value.toString());
                                showToast("修改成功");
                                setResult(2);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("error:" + e.toString());
                baseHandler.sendMessage(baseHandler.obtainMessage(1, "图片上传失败"));
            }

            @Override
            public void onNext(String value) {
                images.add(value);
                LogUtils.e("path:" + value);
            }
        });
    }

    /**
     * One grid cell per mPhotoList entry, with the position as the id; the adapter reads the
     * activity's list directly, so it sees each reassignment.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.item_add_product, null);
            ImageView img = (ImageView) view.findViewById(R.id.add_product_img);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives four square cells per row: screen width minus 50 dp of spacing, divided by 4.
            // On a 1080-pixel screen where 50 dp is 150 px, that is (1080 - 150) / 4, about 232
            // px.
            params1.height = params1.width = (UIUtils.getWidth(AddProductActivity.this) -
                    UIUtils.dip2Px(AddProductActivity.this, 50)) / 4;
            img.setLayoutParams(params1);
            // With ten or more entries, the tenth cell shows the continue icon only if it still
            // holds the placeholder; otherwise every cell shows a photo.
            if (mPhotoList.size() >= 10) {
                if (position == 9 && "".equals(mPhotoList.get(9))) {
                    img.setImageResource(R.drawable.icon_add_product_continue);
                } else {
                    // Photos load through MyApplication.imageProductImg with the "!app.220"
                    // suffix, for both local paths and URLs.
                    MyApplication.imageProductImg(mPhotoList.get(position), img, "!app.220");
                }
            } else {
                // Under ten entries the last cell is the placeholder: the add icon when it is the
                // only cell, and the continue icon once photos come before it.
                if (position == mPhotoList.size() - 1) {
                    if (position == 0) {
                        img.setImageResource(R.drawable.icon_add_product_add);
                    } else {
                        img.setImageResource(R.drawable.icon_add_product_continue);
                    }
                } else {
                    MyApplication.imageProductImg(mPhotoList.get(position), img, "!app.220");
                }
            }
            return view;
        }
    }

}

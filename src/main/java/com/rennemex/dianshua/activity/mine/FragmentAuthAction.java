/*
 * Fills three fixed photo slots, each through a camera-or-gallery dialog, and decodes each picture
 * so its longer side is at most MAX_SIDE pixels. On submit it uploads the photos strictly in
 * order. Each upload starts only after the server has returned "0000" for the one before it. The
 * shared currentSlot remembers which slot a pending camera or gallery result belongs to, and
 * bitmaps holds the decoded images from selection until upload. Each upload hex-encodes the image
 * bytes, adds a digest of them and posts an XML request on an IO thread. The first failure stops
 * the chain and shows its message.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.UploadUtils;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Photo step of the manual real-name path (after 145, FragmentInputPersonInfo): the ID front, the
 * ID back and a handheld-ID photo, each taken with the camera or picked from the gallery, are
 * uploaded one after another with UserIdentityPicUpload2 (types "01", "02", "03"). When all three
 * are accepted the auth flag becomes "2" (under review) and the status page opens.
 */
public class FragmentAuthAction extends BaseFragment {
    /**
     * Request codes that tell onActivityResult whether the picture is in cameraFile or in the
     * returned Intent's data.
     */
    private static final int REQUEST_CAMERA = 31;
    private static final int REQUEST_GALLERY = 32;
    /**
     * Upper bound in pixels for the longer side after decoding; decodeScaled only reaches it by
     * halving.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Upload type for each slot. Index i means the same photo in imageViews, bitmaps and
     * IMG_TYPES, and this array's length decides where the upload chain stops.
     */
    private static final String[] IMG_TYPES = {"01", "02", "03"};

    private final ImageView[] imageViews = new ImageView[3];
    private final Bitmap[] bitmaps = new Bitmap[3];
    /**
     * Written when the chooser opens and read when its result returns. Only one choice can be
     * pending at a time, because the next choosePhoto call overwrites it.
     */
    private int currentSlot;
    /**
     * One fixed file is reused for every camera shot, so each new shot overwrites the previous one
     * on disk; a bitmap already decoded into bitmaps is not affected.
     */
    private File cameraFile;

    @Override
    public String getPageName() {
        return FragmentAuthAction.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_auth_action;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("上传证件照片");
        hideActionTVRight();
        imageViews[0] = (ImageView) v.findViewById(R.id.auth_action_front);
        imageViews[1] = (ImageView) v.findViewById(R.id.auth_action_back);
        imageViews[2] = (ImageView) v.findViewById(R.id.auth_action_handheld);
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(this);
        }
        Button submit = (Button) v.findViewById(R.id.auth_action_submit);
        submit.setOnClickListener(this);
        // The camera writes its full-size image to this file in the app's external cache
        // directory.
        cameraFile = new File(getActivity().getExternalCacheDir(), "auth_action.jpg");
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.auth_action_front:
                choosePhoto(0);
                break;
            case R.id.auth_action_back:
                choosePhoto(1);
                break;
            case R.id.auth_action_handheld:
                choosePhoto(2);
                break;
            case R.id.auth_action_submit:
                // Submit is refused until every slot holds a decoded bitmap; a picture that failed
                // to decode leaves its slot empty.
                for (Bitmap bitmap : bitmaps) {
                    if (bitmap == null) {
                        showToast("请上传身份证正面、反面及手持身份证照片");
                        return;
                    }
                }
                showProgress();
                // Only the first upload starts here; each later one starts from the previous one's
                // success in onNext.
                upload(0);
                break;
        }
    }

    private void choosePhoto(int slot) {
        currentSlot = slot;
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog item 0 is the camera; any other item opens the gallery.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to cameraFile because of EXTRA_OUTPUT, so the
                            // result is read back from that file, not from the returned Intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_GALLERY);
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so a slot keeps its earlier photo if it had one.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_CAMERA) {
            uri = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return;
        }
        Bitmap bitmap = decodeScaled(uri);
        if (bitmap == null) {
            showToast("图片获取失败!");
            return;
        }
        // The picture goes into the slot remembered when the chooser opened, replacing any earlier
        // bitmap there.
        bitmaps[currentSlot] = bitmap;
        imageViews[currentSlot].setImageBitmap(bitmap);
    }

    /**
     * Decodes the image halving its size until its longer side is at most MAX_SIDE pixels.
     */
    private Bitmap decodeScaled(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. The stream is
            // opened again for the second pass because the first one has been read through.
            options.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Example: for 4000x3000, 4000 is over 1280 so the size becomes 2; 2000 is still over,
            // so 4; 1000 fits, giving about 1000x750. An image already within 1280 keeps
            // sampleSize 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A read failure returns null, and onActivityResult reports it as a failed picture;
            // decodeStream likewise returns null for data it cannot decode.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads photo index and, when the server accepts it, the next one; after the third the
     * review notice is shown.
     */
    private void upload(final int index) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Runs on the IO thread. The bitmap becomes bytes, and those bytes are sent as
                    // URL-encoded hex text, with imgSign computed from the same bytes by
                    // EncodeDigest.
                    byte[] content = UploadUtils.getInstance().getContent(bitmaps[index]);
                    String img = URLEncoder.encode(UploadUtils.getInstance().bytesToHexString(content), "UTF-8");
                    String imgSign = UploadUtils.getInstance().EncodeDigest(content);
                    HashMap<String, String> map = new HashMap<>();
                    // The photo's type comes from its index, and the current auth flag is sent
                    // with every photo.
                    map.put("requestXml", ApiLoginHelper.realNameAuthen(getActivity(), img, IMG_TYPES[index],
                            imgSign, CBAPIHelper.getAuthFlag(getActivity())));
                    String response = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    // There are three outcomes. "0000" passes the description on and completes. A
                    // description containing 重新登录 is sent to the hosting BaseActivity's
                    // baseHandler as messages 3 and 5. Anything else becomes an error carrying the
                    // server's description.
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(response))) {
                        subscriber.onNext(APIXmlParse.getRespDesc4Xml(response));
                        subscriber.onCompleted();
                    } else if (APIXmlParse.getRespDesc4Xml(response).contains("重新登录")) {
                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(3);
                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                    } else {
                        subscriber.onError(new Throwable("上传失败:" + APIXmlParse.getRespDesc4Xml(response)));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure stops the chain at that photo. Submitting again restarts from
                        // index 0, so photos the server already accepted are sent again.
                        dismissProgress();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String desc) {
                        // The chain advances through onNext: indexes 0 and 1 start the next
                        // upload, and index 2 ends it.
                        if (index < IMG_TYPES.length - 1) {
                            upload(index + 1);
                        } else {
                            dismissProgress();
                            finishAuth();
                        }
                    }
                });
    }

    private void finishAuth() {
        showToast("您的信息已提交，请等待实名认证审核");
        // The flag is set locally to "2", and the same value is passed to the status page under
        // SP_KEY_AUTHENFLAG.
        CBAPIHelper.setAuthFlag(getActivity(), "2");
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, "2");
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME, bundle));
        // The status page starts before the host activity finishes, so the user lands on it. The
        // "Close" string reaches any EventBus subscriber that listens for it.
        EventBus.getDefault().post("Close");
        getActivity().finish();
    }
}

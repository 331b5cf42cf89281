/*
 * Lays out the Bluetooth scan screen. A FrameLayout stacks a device list, an image area holding a
 * rotating scan background under a Bluetooth icon, a status line and a transparent content panel,
 * all placed with top margins taken from maxHeight. Children added later draw over earlier ones,
 * so the list is at the bottom of the stack. Callers give the list its adapter with setAdapter,
 * add views to the panel with setChildView, and switch the scan images and rotation with
 * setScanVisible or setScanning.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.resource.SdkResources.ColorPalette;
import com.rennemex.dspsdk.ui.Divider;
import com.rennemex.dspsdk.util.AnimationHelper;
import com.rennemex.dspsdk.util.ScreenUtil;

/**
 * 扫描蓝牙设备界面视图
 */
public class ScanningView extends FrameLayout implements Cloneable{
    /**
     * Starts at alpha 0, so views added through setChildView are invisible until a caller raises
     * its alpha.
     */
    public LinearLayout contentLayout;
    public FrameLayout imageContainer;
    public TextView statusText;
    public LinearLayout listContainer;
    private ListView listView;

    private ImageView[] scanImages;
    private FrameLayout.LayoutParams fullParams;

    private String[] imageNames = {
            "pay_sdk_swiper_white_scan_bg",
            "pay_sdk_swiper_icon_bluetooth"};

    /**
     * Tallest image height seen so far while loading.
     */
    private int imageHeight = 0;
    /**
     * A quarter of the screen height below the status bar, e.g. (1920 - 60) / 4 = 465.
     */
    private int baseHeight = 0;
    /**
     * Height of the image area, and the anchor for the margins of every other child.
     */
    private int maxHeight = 0;


    public ScanningView(Context context) {
        super(context);
        baseHeight = (ScreenUtil.screenHeight - ScreenUtil.statusBarHeight) / 4;
        maxHeight = baseHeight;
        initView(context);
    }

    private void initView(Context context) {
        // 初始化窗口
        fullParams = new FrameLayout.LayoutParams(-1, -1);
        setLayoutParams(fullParams);
        setBackgroundColor(ColorPalette.white);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageContainer = new FrameLayout(context);
        imageParams.gravity = Gravity.CENTER;
        imageContainer.setLayoutParams(layoutParams);
        imageContainer.setBackgroundColor(ColorPalette.white);

        scanImages = new ImageView[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(),
                            SdkResources.DrawableIds.getDrawableId(context, imageNames[i]
                            )));
            int ih = bitmapDrawable.getIntrinsicHeight();
            if (ih > imageHeight) {
                imageHeight = ih;
                // This yields the larger of baseHeight and the tallest image. Example with base
                // 465: a 300 px image keeps 465, and a later 600 px image raises it to 600,
                // because maxHeight only stays above imageHeight while it still equals baseHeight.
                maxHeight = maxHeight > imageHeight ? baseHeight : imageHeight;
                // This changes the same params object set on imageContainer above, so the
                // container's height follows maxHeight.
                imageContainer.getLayoutParams().height = maxHeight;
            }
            // 图片
            ImageView scanImage = new ImageView(context);
            scanImage.setLayoutParams(imageParams);
            scanImage.setBackground(bitmapDrawable);
            // The Bluetooth icon gets its own centered params, so both images sit centered on top
            // of each other.
            if(i == 1) {
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-2, -2);
                layoutParams1.gravity = Gravity.CENTER;
                scanImage.setLayoutParams(layoutParams1);
            }
            scanImages[i] = scanImage;
            imageContainer.addView(scanImage);
        }

        // 状态视图
        statusText = new TextView(context);
        layoutParams = new FrameLayout.LayoutParams(-1, ScreenUtil.statusBarHeight);
        // A strip of statusBarHeight ending at the bottom edge of the image area, e.g. 465 - 60 =
        // 405, so the text overlaps the bottom of that area.
        layoutParams.topMargin = maxHeight - ScreenUtil.statusBarHeight;
        statusText.setLayoutParams(layoutParams);
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText.setTextSize(16);
        statusText.setClickable(true);
        statusText.setTextColor(ColorPalette.textGray);
        statusText.setText("正在扫描设备...");

        // 子容器
        contentLayout = new LinearLayout(context);
        contentLayout.setAlpha(0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new FrameLayout.LayoutParams(-1, -2);
        // Starts one statusBarHeight below the image area, e.g. 465 + 60 = 525.
        layoutParams.topMargin = maxHeight + ScreenUtil.statusBarHeight;
        contentLayout.setLayoutParams(layoutParams);

        // 列表容器
        listContainer = new LinearLayout(context);
        layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // Uses the same offset as contentLayout, so the list and the content panel share one
        // region, and the panel draws above the list.
        layoutParams.topMargin = maxHeight + ScreenUtil.statusBarHeight;
        listContainer.setLayoutParams(layoutParams);


        Divider divider = new Divider(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(ColorPalette.lightBorderAlt));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(ColorPalette.pageBackground);
        LinearLayout.LayoutParams layoutParams1 = new  LinearLayout.LayoutParams(-1, -1);
        listView.setLayoutParams(layoutParams1);
        listContainer.addView(divider);
        listContainer.addView(listView);

        // The adding order sets the drawing order, so the list is drawn below the images, the
        // status text and the panel.
        super.addView(listContainer);
        super.addView(imageContainer);
        super.addView(statusText);
        super.addView(contentLayout);
    }

    public void setAdapter(BaseAdapter baseAdapter, final AdapterView.OnItemClickListener listener) {
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(listener);
    }

    /**
     * 扫描效果
     *
     * @param flag true 开启 false 关闭
     */
    public void setScanning(boolean flag) {
        // Clears any view animation already on the scan background; true then starts the rotation
        // again, while false only clears it.
        if (scanImages[0].getAnimation() != null) {
            scanImages[0].clearAnimation();
        }
        if (flag) {
            AnimationHelper.getInstance().rotate(scanImages[0], 4000, false);
        }
    }

    /**
     * Shows or hides both images and starts or stops the rotation in one call. INVISIBLE keeps the
     * image area's height unchanged.
     */
    public void setScanVisible(boolean b) {
        setScanning(b);
        for (int i = 0; i < scanImages.length; i++) {
            scanImages[i].setVisibility(b? View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * The image area height computed during construction, so callers can line other views up with
     * this layout.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    public void setChildView(View view) {
        contentLayout.addView(view);
    }
}

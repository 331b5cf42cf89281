/*
 * Displays a payment receipt built from the CardPayInfo and signature bitmap passed in the intent.
 * The slip sits in a horizontal row between two tiled edge strips, and its body is a title, one
 * labelled row per field, then the signature image. The header offers close, print and save. Close
 * and save both report RESULT_CARD_PAY_SUCCESS, save first captures the row to an image file, and
 * print only shows a toast. Any key press also reports success.
 */
package com.rennemex.dspsdk.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.debug.log.Logger;
import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.model.CardPayInfo;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.task.PayState;
import com.rennemex.dspsdk.ui.ScrollContainer;
import com.rennemex.dspsdk.util.BitmapUtil;
import com.rennemex.dspsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PaySalesSlipActivity extends BaseThemeActivity {

    /**
     * Right edge strip; its measured height is passed as the capture height when the slip is
     * saved.
     */
    private LinearLayout rightLayout;
    /**
     * Horizontal row holding the left strip, slip body and right strip; this is the view captured
     * on save.
     */
    private ScrollContainer slipRootLayout;
    private CardPayInfo salesSlipModel;
    private Bitmap handSignBitmap;
    /**
     * One entry per slip row: comma-separated English label, Chinese label, layout mode, and a
     * fourth value that buildRootLayout does not read.
     */
    private List<String> slipFields = new ArrayList<>();
    private String savedSlipPrompt = "签购单已保存在相册或";
    String slipText = "";

    SafeClickListener actionListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == getHeaderView().backView.getId()) {
                // Close reports success and then calls pressKey with a fixed key code.
                finishWithResult(PayState.RESULT_CARD_PAY_SUCCESS, "支付成功");
                pressKey(45058);
            } else if (v.getId() == getHeaderView().actionButtons[0].getId()) {
                // Print only shows a toast; nothing else is done here.
                showToast("开始打印签购单", false);
            } else if (v.getId() == getHeaderView().actionButtons[1].getId()) {
                // Captures the whole row at the right strip's height, a strip laid out with
                // MATCH_PARENT height, and saves it under the current time in milliseconds.
                Bitmap bitmap = BitmapUtil.captureView(slipRootLayout, rightLayout.getHeight());
                String path = BitmapUtil.saveToSdcard(bitmap, "" + System.currentTimeMillis());
                Logger.error("path == %s", path);
                // A null or empty path counts as a failed save, but the flow still reports success
                // and leaves the screen either way.
                if (path != null && path.length() > 0) {
                    showToast(savedSlipPrompt + path, false);
                } else {
                    showToast("签购单保存失败", false);
                }
                finishWithResult(PayState.RESULT_CARD_PAY_SUCCESS, "支付成功");
                goBack();
            }
        }
    };

    private View buildRootLayout() {
        // One third of the content width, used as the signature image height; 1080 px gives 360
        // px.
        int rightX = contentWidth / 3;
        getHeaderView().backView.setText("关闭");
        getHeaderView().backView.setOnClickListener(actionListener);
        // Print and save share actionListener, which tells them apart by their actionButtons
        // index.
        getHeaderView().addActions(actionListener, "打印", "保存");
        slipRootLayout = new ScrollContainer(hostActivity);
        slipRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout leftLayout = new LinearLayout(hostActivity);

        Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(), SdkResources.DrawableIds.getDrawableId(hostActivity, "pay_sdk_saleslip_left_bg"));
        Bitmap rightBitmap = BitmapFactory.decodeResource(getResources(), SdkResources.DrawableIds.getDrawableId(hostActivity, "pay_sdk_saleslip_right_bg"));
        BitmapDrawable leftImageDrawable = new BitmapDrawable(getResources(), leftBitmap);
        BitmapDrawable rightImageDrawable = new BitmapDrawable(getResources(), rightBitmap);
        // REPEAT on both axes tiles the edge images so the strips fill whatever height the row
        // takes.
        leftImageDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        rightImageDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        leftLayout.setGravity(Gravity.LEFT);
        leftLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.setBackground(leftImageDrawable);

        ScrollContainer saleslipView = new ScrollContainer(hostActivity);
        saleslipView.setOrientation(LinearLayout.VERTICAL);
        // The body width is the content width less twice the left strip's intrinsic width, so the
        // left width is counted for both sides: 1080 - 2 * 30 = 1020 px.
        saleslipView.setLayoutParams(new ViewGroup.LayoutParams(contentWidth - leftImageDrawable.getIntrinsicWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        int paddingX = 20, paddingY = 20;
        saleslipView.setContentMargins(paddingX, paddingY, paddingX, paddingY);
        FrameLayout titleContain = new FrameLayout(hostActivity);
        ImageView icon = new ImageView(hostActivity);
        icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        icon.setBackground(getResources().getDrawable(SdkResources.DrawableIds.getDrawableId(hostActivity, "pay_sdk_icon_sale_bank")));
        TextView title = new TextView(hostActivity);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText("签购单");
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(SdkResources.ColorPalette.textGray);
        title.setTextSize(18);
        titleContain.addView(icon);
        titleContain.addView(title);
        saleslipView.addView(titleContain);
        // With no CardPayInfo, only the title and signature image are shown.
        if (salesSlipModel != null) {
            slipText = "\n\n\n-------------" + "签购单" + "-------------\n\n\n\n\n                       交易凭条\n\n\n\n终端机号:"
                    + salesSlipModel.getTerminalId() + "\n\n商户编号:"
                    + salesSlipModel.getMerchantNo() + "\n\n商户名称:"
                    + salesSlipModel.getMerchantName() + "\n\n发卡行:"
                    + salesSlipModel.getIssuingBank() + "\n\n收单行:"
                    + salesSlipModel.getAcquiringBank() + "\n\n卡号:\n\n"
                    + salesSlipModel.getCardNo() + "\n\n交易类型:"
                    + salesSlipModel.getTransactionType() + "\n\n卡有效期:"
                    + salesSlipModel.getExpiryDate() + "\n\n卡组织:"
                    + salesSlipModel.getCardOrganization() + "\n\n查询号:"
                    + salesSlipModel.getQueryNo() + "\n\n日期/时间:"
                    + salesSlipModel.getDateTime() + "\n\n金额:"
                    + salesSlipModel.getAmount()
                    + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
            // Holds values in the same order as slipFields, one per row. The amount gets a yuan
            // suffix, and the final empty value pairs with the SIGNATURE row, whose image follows
            // the rows. Reordering either list misaligns labels and values.
            String[] fields = new String[]{salesSlipModel.getTerminalId(),
                    salesSlipModel.getMerchantNo(),
                    salesSlipModel.getMerchantName(),
                    salesSlipModel.getIssuingBank(),
                    salesSlipModel.getAcquiringBank(),
                    salesSlipModel.getCardNo(),
                    salesSlipModel.getTransactionType(),
                    salesSlipModel.getExpiryDate(),
                    salesSlipModel.getCardOrganization(),
                    salesSlipModel.getQueryNo(),
                    salesSlipModel.getDateTime(),
                    salesSlipModel.getAmount() + "元", ""};
            slipFields.add("TERMINAL ID,终端机号,normal,show");
            slipFields.add("MERCHANT NO,商户编号,normal,show");
            slipFields.add("MERCHANT NAME,商户名称,next,show");
            slipFields.add("ISSUING BANK,发卡行,normal,show");
            slipFields.add("ACQUIRING BANK,收单行,normal,show");
            slipFields.add("CARD NO,卡号,next,show");
            slipFields.add("TRANSACTION TYPE,交易类型,normal,show");
            slipFields.add("EXPIRY,卡有效期,normal,show");
            slipFields.add("BANKCARD ASSOCIATION,卡组织,normal,show");
            slipFields.add("SELECT ID,查询号,normal,show");
            slipFields.add("DATE/TIME,日期/时间,normal,show");
            slipFields.add("AMOUNT,交易金额,next,show");
            slipFields.add("SIGNATURE,持卡人签名,normal,show");
            // Each row overlays a two-line label at the top left, English then Chinese, with the
            // value at the bottom right.
            for (int i = 0; i < slipFields.size(); i++) {
                String[] titles = slipFields.get(i).split(",");
                FrameLayout contain = new FrameLayout(hostActivity);
                contain.setPadding(0, 10, 0, 10);
                contain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView tv = new TextView(hostActivity);
                tv.setText(titles[0] + "\n" + titles[1]);
                tv.setGravity(Gravity.TOP | Gravity.LEFT);
                tv.setTextSize(18);
                tv.setTextColor(SdkResources.ColorPalette.mutedGrayAlt);
                contain.addView(tv);

                TextView tv1 = new TextView(hostActivity);
                tv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The value starts with one newline, or two for "next" rows, which pushes it below
                // the two-line label; merchant name, card number and amount use "next".
                tv1.setText("\n" + (titles[2].equals("next") ? "\n" : "") + fields[i]);
                tv1.setTextColor(SdkResources.ColorPalette.accentBlueAlt3);
                tv1.setTextSize(18);
                tv1.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                contain.addView(tv1);
                saleslipView.addView(contain);
            }
        }
        // The signature spans the body width and is stretched with FIT_XY to rightX in height.
        ImageView signView = new ImageView(hostActivity);
        signView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rightX));
        signView.setScaleType(ImageView.ScaleType.FIT_XY);
        signView.setImageBitmap(handSignBitmap);
        saleslipView.addView(signView);

        rightLayout = new LinearLayout(hostActivity);
        rightLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightLayout.setBackground(rightImageDrawable);
        rightLayout.setGravity(Gravity.RIGHT);

        slipRootLayout.addView(leftLayout);
        slipRootLayout.addView(saleslipView);
        slipRootLayout.addView(rightLayout);
        return slipRootLayout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        contentHeight = ScreenUtil.screenHeight - ScreenUtil.statusBarHeight;
        // A null CardPayInfo extra only drops the field rows, but getExtras() itself must not
        // return null.
        salesSlipModel = (CardPayInfo) getIntent().getExtras().get("salesSlipModel");
        // The signature arrives as a byte array and is decoded here, before buildRootLayout puts
        // it in signView.
        handSignBitmap = BitmapUtil.decodeBytes(getIntent().getByteArrayExtra("handSignBitmap"));
        setTitle("签购单详情");
        setContentView(buildRootLayout());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finishWithResult(PayState.RESULT_CARD_PAY_SUCCESS, "支付成功");
        return false;
    }
}

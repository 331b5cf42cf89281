/*
 * Runs the screen that lists card readers, connects to the one the user picks, and waits for a
 * card swipe. The SwiperController callback fills and re-sorts the shared deviceList, and a tap on
 * a row plays a slide animation whose end posts message 260 to start the connection. Reader events
 * are forwarded to the handler as message 259 and rendered by handleSwipeResult. Card data posts
 * 258 and then 69905, which opens the signature or password screen, stops swiping and releases
 * resources. The state field and the active flag decide which steps may still run: once active is
 * false, the handler drops messages and the click listener only honours back.
 */
package com.rennemex.dspsdk.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.rennemex.dspsdk.adapter.DeviceAdapter;
import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.controller.SwiperCallback;
import com.rennemex.dsscsdk.controller.SwiperController;
import com.rennemex.dsscsdk.controller.SwiperFlags;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dsscsdk.support.StatusBarUtils;
import com.rennemex.dspsdk.swipecard.view.ButtonBarView;
import com.rennemex.dspsdk.swipecard.view.ConnectionStatusView;
import com.rennemex.dspsdk.swipecard.view.FixedHeightView;
import com.rennemex.dspsdk.swipecard.view.ScanningView;
import com.rennemex.dspsdk.swipecard.view.SwipeViewFactory;
import com.rennemex.dspsdk.swipecard.view.SwiperItemView;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dspsdk.util.AnimationHelper;
import com.rennemex.dspsdk.util.DeviceSorter;
import com.rennemex.dspsdk.util.ProcessStep;
import com.rennemex.dspsdk.util.ScreenUtil;
import com.rennemex.dspsdk.util.ScrollAnimator;
import com.rennemex.dspsdk.voice.VoiceMedia;

import java.util.ArrayList;

public class PayBluetoothSCardActivity extends VoiceBaseActivity implements AdapterView.OnItemClickListener {


    //列表适配器
    private DeviceAdapter deviceAdapter;
    //内容布局
    private ScanningView scanningView;
    //布局最大高度
    private int maxHeight;
    //搜索到的刷卡器的列表，在设备被选择前需要一直维护这个列表
    private ArrayList<DeviceModel> deviceList = new ArrayList<>();
    //描述设备状态的view，底部
    private ConnectionStatusView statusView;
    //刷卡返回的状态view，底部。有两个按钮， "重新连接"和"重新刷卡"
    private ButtonBarView footerView;
    //当前选中的item
    private SwiperItemView selectedItemView;
    //当前流程状态
    private ProcessStep state;
    //刷卡器列表排序对象
    protected DeviceSorter cardListHelper;
    //订单信息
    protected OrderAuthInfo orderInfo;
    //当前选择的刷卡器对象
    private DeviceModel selectedDevice;
    //用户界面指示器布局
    private FixedHeightView connectingContainer;
    //命令和状态消息解析器
    private SwipeViewFactory commandBuilder;
    //动画是否反向
    private boolean animating = false;
    //页面是否仍处理刷卡事件
    protected boolean active = true;

    //业务处理器接口。需要根据刷卡状态切换布局
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued when the page goes inactive are discarded here, including
            // those posted just before onDestroy.
            if (!active) {
                return;
            }
            switch (msg.what) {
                //状态更新
                case 258:
                    statusView.setStatus(ConnectionStatusView.ConnectionStatus.SWIPECARD_OK);
                    break;
                //刷卡状态更新
                case 259:
                    // Swipe events that arrive after onDestroy has set ONDESTROY are ignored even
                    // if active was not yet cleared.
                    if (!ProcessStep.ONDESTROY.equals(state)) {
                        handleSwipeResult((String[]) msg.obj);
                    }
                    break;
                //开始连接
                case 260:
                    // Moves the state off CONNECTION, so showConnectingView stops fading views in;
                    // onItemClick still rejects new taps because the state is neither INIT nor
                    // RESETSWIPER.
                    state = ProcessStep.CONNECTION_ANIMATOR;
                    SwiperController.getInstance().sendFlag(SwiperFlags.SwiperFlag.FLAG_SWIPE_CONNECTION, selectedDevice);
                    break;
                //刷卡结果返回
                case 69905:
                    // RESETSWIPER makes onEvent and onErrorEvent stop forwarding reader events, so
                    // late events cannot overwrite this result.
                    state = ProcessStep.RESETSWIPER;
                    if (active) {
                        Boolean isInputable = SwiperController.getInstance().getCurrentDevice().isInputable();
                        Intent intent;
                        // Readers that report inputable lead to the handwritten-signature screen;
                        // the others lead to PayPwdActivity.
                        if (isInputable) {
                            intent = new Intent(hostActivity, PayHSignActivity.class);
                        } else {
                            intent = new Intent(hostActivity, PayPwdActivity.class);
                        }
                        // These extra keys must match what PayHSignActivity.init reads back.
                        intent.putExtra("OrderAuthInfo", orderInfo);
                        intent.putExtra("cardinfo", (ResultInfo) msg.obj);
                        startActivity(intent);
                        // Swiping stops and resources are released before active goes false;
                        // onDestroy repeats the stop and the release later.
                        SwiperController.getInstance().stopSwipe();
                        releaseResources();
                        active = false;
                    }
                    break;
                //刷新列表
                case 2455:
                    deviceList.clear();
                    deviceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 页面按钮点击处理
     */
    SafeClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Back is checked before the active flag, so it works even after the page has stopped
            // handling swipe events.
            if (v.getId() == getHeaderView().backView.getId()) {
                goBack();
            }
            if (!active) {
                return;
            }
            // A click on the moving selected row does nothing; handleSwipeResult's no-Bluetooth
            // branch routes its call here, so that call also ends at this point.
            if (PayBluetoothSCardActivity.this.selectedItemView != null && v.getId() == PayBluetoothSCardActivity.this.selectedItemView.valueView.getId()) {
                return;
            }
            // Reconnect resets the bottom status to not connected and resends the connection flag
            // with selectedDevice; reswipe keeps the connected status and sends the continue flag
            // instead.
            if (v.getId() == SdkResources.ErrorCodes.errorCode4) { //重新连接
                statusView.setStatus(ConnectionStatusView.ConnectionStatus.NO_CONNECTION);
                sendConnectionFlag(SwiperFlags.SwiperFlag.FLAG_SWIPE_CONNECTION);
            } else if (v.getId() == SdkResources.ErrorCodes.errorCode5) { //重新刷卡
                statusView.setStatus(ConnectionStatusView.ConnectionStatus.YES_CONNECTION);
                sendConnectionFlag(SwiperFlags.SwiperFlag.FLAG_SWIPECARD_CONTINUE);
            }
        }
    };

    /**
     * 点击提示文字时展开状态栏
     */
    View.OnClickListener bluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatusBarUtils.expandStatusBar(PayBluetoothSCardActivity.this);
        }
    };

    /**
     * 业务监听器
     */
    SwiperCallback swipeListener = new SwiperCallback() {

        // The callback touches views, so the work is posted to the UI thread.
        @Override
        public void onDeviceChanged(final DeviceModel device, final boolean finish) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        // Each reported device triggers a re-sort of the whole list with
                        // sortWithHistory; a null device with finish set only stops the scanning
                        // indicator.
                        cardListHelper.sortWithHistory(deviceList, device);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    if (finish) {
                        scanningView.setScanning(false);
                    }
                }
            });
        }

        @Override
        public void onEvent(String status, String errorCode, String action) {
            // Once the card has been read (RESETSWIPER), further events are dropped. The array
            // carries errorCode first, which handleSwipeResult uses as its tag, and action second.
            if (!ProcessStep.RESETSWIPER.equals(state)) {
                handler.sendMessage(handler.obtainMessage(259, new String[]{errorCode, action}));
                showConnectingView(commandBuilder.getView(status, errorCode));
            }
        }

        @Override
        public void onErrorEvent(String status, String errorCode, String action) {
            // Unlike onEvent, this path also requires active and plays the failure voice before
            // forwarding.
            if (!ProcessStep.RESETSWIPER.equals(state) && active) {
                playFailedVoice();
                handler.sendMessage(handler.obtainMessage(259, new String[]{errorCode, action}));
                showConnectingView(commandBuilder.getView(status, errorCode));
            }
        }

        @Override
        public void onCardData(String status, String cardNo, String cardSerial) {
            // Packs status, card number and the reader's inputable flag into a ResultInfo. Message
            // 258 is sent before 69905 on the same looper, so the status view shows success before
            // the next screen opens.
            PayBluetoothSCardActivity.this.voiceEnabled = true;
            boolean isInputable = SwiperController.getInstance().getCurrentDevice().isInputable();
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.setMessage(status);
            resultInfo.setKey(cardNo);
            resultInfo.setEnabled(isInputable);
            handler.sendEmptyMessage(258);
            handler.obtainMessage(69905, resultInfo).sendToTarget();
        }
    };

    /**
     * 布局动画监听器
     */
    AnimationHelper.AnimationCallback animationListener = new AnimationHelper.AnimationCallback() {
        @Override
        public void onEnd(boolean cancelled) {
            // Only the end of a forward run hides the scan area, shows the detecting view and
            // posts 260 to connect.
            if (!isReversed()) {
                scanningView.setScanVisible(false);
                showConnectingView(commandBuilder.getView("bluetooth", "onDetectStart"));
                handler.sendEmptyMessage(260);
            }
        }

        @Override
        public boolean isReversed() {
            return PayBluetoothSCardActivity.this.animating;
        }

        @Override
        public void onProgress(float progress) {
            // Scale grows linearly with progress: 0.5 gives 1.5 and 1.0 gives 2.0.
            scanningView.imageContainer.setScaleX(1 + progress * 1f);
            scanningView.imageContainer.setScaleY(1 + progress * 1f);

            // maxHeight / 2 is integer division done before the multiply: with maxHeight 801 the
            // image moves 400 * progress, and the status text additionally moves by the header
            // height.
            float translation = maxHeight / 2 * progress;
            scanningView.imageContainer.setTranslationY(translation);
            translation += getHeaderHeight() * progress;
            scanningView.statusText.setTranslationY(translation);


            // Alpha is progress minus 0.5, with 0.5 added back once it reaches 0.25. For example,
            // progress 0.7 gives 0.2, while progress 0.8 gives 0.3 + 0.5 = 0.8, so the content
            // jumps from faint to mostly visible.
            float alpha = (float) (progress - 0.5);
            scanningView.contentLayout.setAlpha(alpha < 0.25 ? alpha : (float) (alpha + 0.5));
            scanningView.contentLayout.setTranslationY(translation);

            // Each frame rewrites the status text with the HTML bonding message and makes it open
            // the status bar when tapped.
            scanningView.statusText.setText(Html.fromHtml((String) SdkResources.buildMessages().get("onBluetoothBonding")));
            scanningView.statusText.setOnClickListener(bluetoothClickListener);
        }
    };

    //=====================================


    @Override
    protected void init(Bundle savedInstanceState) {
        // The content height excludes the system status bar; startConnection uses it for the
        // animation end point.
        contentHeight = ScreenUtil.screenHeight - ScreenUtil.statusBarHeight;
        setTitle("连接刷卡器");
        VoiceMedia.startVoice = true;
        state = ProcessStep.INIT;
        registerActivity(this);
        setContentView(createContentView());
        commandBuilder = new SwipeViewFactory(hostActivity);
        cardListHelper = new DeviceSorter();
        // This assumes the intent has extras. A missing order stops init here, so no data is sent
        // and swiping never starts.
        orderInfo = (OrderAuthInfo) getIntent().getExtras().get("OrderAuthInfo");
        if (orderInfo == null) {
            swipeListener.onOrderInfoMissing();
            return;
        }
        // Posted so that it runs after init returns. Order data and a fresh transaction number go
        // to the controller before startSwipe registers swipeListener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SwiperController.getInstance().sendData("0000000000000000", orderInfo.getAmount(), ActivityStack.getInstance().nextTransactionNo(hostActivity, true));
                SwiperController.getInstance().startSwipe(swipeListener);
            }
        });
        playSelectDeviceVoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SwiperController.getInstance().stopSwipe();
        // ONDESTROY blocks queued 259 messages, and active = false blocks the rest of the handler.
        state = ProcessStep.ONDESTROY;
        active = false;
        releaseResources();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only INIT (first choice) or RESETSWIPER accept a tap; setting CONNECTION right away
        // makes repeated taps during the animation fall through.
        if (ProcessStep.RESETSWIPER.equals(state) || ProcessStep.INIT.equals(state)) {
            state = ProcessStep.CONNECTION;
            selectedDevice = (DeviceModel) deviceAdapter.getItem(position);
            startConnection(position, view);
        }
    }

    //====================

    /**
     * 发送数据到sdk
     */
    private void sendConnectionFlag(SwiperFlags.SwiperFlag flag) {
        // Every call hides both footer buttons first, so callers re-show only the one they need; a
        // null flag just hides them.
        footerView.updateVisibility(ButtonBarView.ButtonVisibility.ALL_GONE);
        if (flag != null) {
            SwiperController.getInstance().sendFlag(flag, this.selectedDevice);
        }
    }

    //====================

    /**
     * 处理刷卡过程状态变化，更新UI
     */
    private void handleSwipeResult(String[] message) {
        // Clears the footer before the branches below, so each tag leaves at most one button set
        // visible.
        sendConnectionFlag(null);

        String tag = message[0];
        CharSequence spanned;
        // Voice is re-enabled for every tag except the track and IC detection branch, which turns
        // it off.
        voiceEnabled = true;
        if ("onWaitingForCardSwipe".equals(tag)) {
            setTitle("请刷卡");
            playCardReadVoice();
            scanningView.statusText.setClickable(false);
            scanningView.statusText.setText((CharSequence) SdkResources.buildMessages().get(tag));
            statusView.setStatus(ConnectionStatusView.ConnectionStatus.YES_CONNECTION);
        } else if ("onConnectTimeout".equals(tag)) {
            scanningView.statusText.setClickable(false);
            footerView.updateVisibility(ButtonBarView.ButtonVisibility.RE_CONNECTION);
            spanned = Html.fromHtml((String) SdkResources.buildMessages().get(tag));
            scanningView.statusText.setText(spanned);
        } else if ("onSwipeCardTimeout".equals(tag) || "swipeCardError".equals(tag) || "onSwipeCardError".equals(tag) || "onError".equals(tag)) {
            footerView.updateVisibility(ButtonBarView.ButtonVisibility.RE_SWIPECARD);
            spanned = Html.fromHtml((String) SdkResources.buildMessages().get(tag));
            scanningView.statusText.setText(spanned);
        } else if ("onDetectTrack".equals(tag) || "onDetectIC".equals(tag)) {
            voiceEnabled = false;
            scanningView.statusText.setText((CharSequence) SdkResources.buildMessages().get(tag));
        } else if ("onTradeCancel".equals(tag) || "onInterrupted".equals(tag)) {
            VoiceMedia.startVoice = false;
            showToast("\u5173\u95ed\u4ea4\u6613", false);
            // Cancel or interrupt acts like a back press through the click listener, which calls
            // goBack whatever the active flag is.
            itemClickListener.onSafeClick(getHeaderView().backView);
        } else if ("onDetectNoBlueTooth".equals(tag)) {
            showToast("请检查刷卡器是否断电或已被连接!", false);
            if (selectedItemView != null) {
                itemClickListener.onSafeClick(selectedItemView.valueView);
            }
        }

        // message[1] is the action from the callback; an onError with action -9999 gets an extra
        // toast on top of the reswipe button.
        if ("onError".equals(tag) && message[1].equals("-9999")) {
            showToast("不支持此款刷卡器", true);
        }
        // If a queued event is handled after the card was read, the status text is replaced with
        // the connecting message.
        if (ProcessStep.RESETSWIPER.equals(state)) {
            scanningView.statusText.setText("正在连接刷卡器");
        }
    }

    /**
     * 布局产生开始位置
     */
    private float startOffset = 0;
    /**
     * 布局运行结束位置
     */
    private float endOffset = 0;

    /**
     * 开始连接
     */
    private void startConnection(int position, View topView) {
        animating = false;
        // The tapped row's screen Y minus header and status bar gives its offset inside the
        // content area. The end offset puts the row at the bottom: with contentHeight 1800, row
        // 120 and header 150 it is 1530.
        startOffset = ActivityStack.getInstance().getScreenY(topView) - getHeaderHeight() - ScreenUtil.statusBarHeight;
        endOffset = (float) (contentHeight - topView.getHeight() - getHeaderHeight());

        // The adapter builds a fresh copy of the chosen row, which is overlaid on scanningView
        // while the list is hidden with INVISIBLE so the layout keeps its size.
        selectedItemView = (SwiperItemView) deviceAdapter.getView(position, null, null);
        selectedItemView.setText("");
        selectedItemView.setOnClickListener(itemClickListener);
        scanningView.addView(selectedItemView);
        scanningView.listContainer.setVisibility(View.INVISIBLE);

        // animationListener receives the progress callbacks and the end callback for this
        // translation.
        AnimationHelper.getInstance().translateY(selectedItemView, startOffset, endOffset, animationListener);
    }

    /**
     * 显示界面控件并或者状态view
     */
    private void showConnectingView(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once, on first use, with a height equal to the status text's offset in
                // the content area, then reused for every later view.
                if (connectingContainer == null) {
                    connectingContainer = new FixedHeightView(hostActivity, (int) (ActivityStack.getInstance().getScreenY(scanningView.statusText) - getHeaderHeight() - ScreenUtil.statusBarHeight));
                    scanningView.addView(connectingContainer);
                }
                if (view != null) {
                    // Keeps only the newest status view in the container.
                    if (connectingContainer.getChildCount() > 0) {
                        connectingContainer.removeAllViews();
                    }
                    view.setVisibility(View.VISIBLE);
                    connectingContainer.addView(view);
                    // Fades in over 1000 ms only before message 260 has moved the state on from
                    // CONNECTION.
                    if (ProcessStep.CONNECTION.equals(state)) {
                        AnimationHelper.getInstance().fadeAlpha(view, 1000L, new float[]{0, 1.0F});
                    }
                }
            }
        });
    }

    /**
     * 创建内容布局
     */
    private View createContentView() {
        deviceAdapter = new DeviceAdapter(hostActivity, deviceList);
        scanningView = new ScanningView(hostActivity);
        scanningView.setAdapter(deviceAdapter, this);
        scanningView.setScanning(true);
        // Captured once here for use by the animation's onProgress.
        maxHeight = scanningView.getMaxHeight();

        statusView = new ConnectionStatusView(hostActivity);
        statusView.setStatus(ConnectionStatusView.ConnectionStatus.NO_CONNECTION);
        footerView = new ButtonBarView(hostActivity);
        footerView.updateVisibility(ButtonBarView.ButtonVisibility.ALL_GONE);
        // The footer buttons and the header back button share one listener, which dispatches on
        // view id.
        footerView.setOnClickListener(itemClickListener);
        scanningView.setChildView(footerView);
        scanningView.setChildView(statusView);
        getHeaderView().backView.setOnClickListener(itemClickListener);
        return scanningView;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Reached from both the card-result path and onDestroy, so it can run twice for one page.
        ScrollAnimator.stop();
        SwiperController.getInstance().endSession();
        AnimationHelper.getInstance().cancelTranslate();
    }
}

/*
 * Robolectric tests that drive the payment SDK from the app's PayUtil.doPay entry point through
 * reader, NFC, PIN keypad, signature and sales-slip screens, then check what the backend Store
 * recorded. setUp resets the Store, logs the payer in and seeds one 1250-unit order plus
 * stub.card.* system properties that the card readers read. Each test pays through pay(), which
 * checks the launched intent and starts the SDK screen, then opens each following screen from the
 * app's next started intent via open(). Every screen is kept in a list so tearDown can destroy
 * them newest first and clear the card properties before the next test.
 */
package com.rennemex.dianshua;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dspsdk.act.CardPayActivity;
import com.rennemex.dspsdk.act.NoCardPayActivity;
import com.rennemex.dspsdk.act.PayBluetoothSCardActivity;
import com.rennemex.dspsdk.act.PayNFCActivity;
import com.rennemex.dspsdk.act.PayHSignActivity;
import com.rennemex.dspsdk.act.PayPwdActivity;
import com.rennemex.dspsdk.act.PaySalesSlipActivity;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dspsdk.request.ResponseParser;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.swipecard.view.ScanningView;
import com.rennemex.dspsdk.task.RennemexPay;
import com.rennemex.dspsdk.ui.KeypadGridView;
import com.rennemex.dspsdk.ui.TabBar;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.controller.SwiperController;
import com.rennemex.dsscsdk.device.DeviceFinder;
import com.rennemex.dsscsdk.device.ModuleLocator;
import com.rennemex.dsscsdk.types.SwiperTypes;
import com.rennemex.dsscsdk.vendor.MoFang2CSwiper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

import static com.rennemex.dianshua.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment SDK from PayUtil.doPay: card, NFC and QR payment, the flow list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * Shared rule from Host applied to every test in this class.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * Two mobile numbers used as login names; PAYER pays and SHOP is the merchant whose account
     * receives the money.
     */
    private static final String PAYER = "13800000020";
    private static final String SHOP = "13900000021";

    private Store store;
    private LoginActivity app;
    private Store.PayOrder order;
    /**
     * Every SDK screen built by pay() or open(), in start order, so tearDown can close them newest
     * first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The phone has NFC; its voice prompts (assets) play as 0.3 s sounds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Every media source reports a 300 ms length, so the SDK's voice prompts finish on the
        // simulated clock instead of hanging.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        store = Host.server().store;
        store.users.clear();
        store.payOrders.clear();
        // Order validity in seconds; the expiry toast in nfcPaymentWithKeypadPin carries this 60,
        // and orderExpiresAfterItsValidityPeriod lowers it to 1.
        store.payOrderValidity = 60;
        store.addUser(PAYER, "pw20");
        store.addUser(SHOP, "pw21");
        app = Host.logIn(PAYER, "pw20");
        Host.awaitStarted(app);
        // Location is cached before any payment starts, so the SDK can read it from ACache when
        // the order is authorised.
        ACache.get(app).put("latitude", "30.5");
        ACache.get(app).put("longitude", "114.3");
        // The order's params, id and shop mobile must match the OrderDetailBean that pay() builds;
        // 1250 is the amount in hundredths, shown as 12.50.
        order = store.addPayOrder("params-1", "1001", 1250, SHOP);
        // The reader stub returns this track2; the primary account number is the part before '=',
        // which nfcPaymentWithKeypadPin expects as order.cardNo.
        System.setProperty("stub.card.track2", "6222020200112233445=25121010000000000000");
        System.setProperty("stub.card.pin", "123456");
        System.setProperty("stub.card.ksn", "FFFF9876543210E00001");
        System.setProperty("stub.card.name", "ZHANG SAN");
    }

    /** Closes the SDK's screens, which ends their order countdowns and the reader scan. */
    @After
    public void tearDown() {
        // Destroys in reverse so a screen is never torn down before the screen it started.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Closing reports a cancel to this test's payment, not to the next test's.
        ShadowLooper.idleMainLooper();
        // Covers every stub.card property a test sets, including fail and icdata, which only some
        // tests use.
        for (String name : new String[]{"track2", "pin", "ksn", "name", "fail", "icdata"}) {
            System.clearProperty("stub.card." + name);
        }
    }

    /** Pays the order through PayUtil.doPay with the given SDK screen; returns that screen, started. */
    private <T extends Activity> ActivityController<T> pay(Class<T> screen) {
        // Mirrors the order added in setUp: orderPrice 12.5 corresponds to the Store's 1250 and
        // params-1 selects that order.
        OrderDetailBean bean = new OrderDetailBean();
        bean.orderId = 1001;
        bean.orderPrice = 12.5;
        bean.params = "params-1";
        bean.thirdStoreInfo = new OrderDetailBean.ThirdStoreInfo();
        bean.thirdStoreInfo.mobile = SHOP;
        // The SDK screen class name picks the payment path; doPay starts that screen, and
        // started() checks the resulting intent.
        PayUtil.doPay(screen.getName(), app, bean, "水果", PayUtil.PAY_DINGDAN_JIESUAN);
        // setup() runs create through resume, so the screen's countdown and scan start before the
        // test continues.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        screens.add(controller);
        return controller;
    }

    /**
     * Builds the next screen the app started, which must be of the given class, and records it for
     * tearDown.
     */
    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        screens.add(controller);
        return controller.get();
    }

    private Intent started(Class<? extends Activity> screen) {
        // Host.awaitStarted waits for the next intent the app starts; the assert fails the test
        // when the flow took a different screen.
        Intent intent = Host.awaitStarted(app);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Searching from the decor view covers the header and tab bars as well as the content view.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string exactly, or
     * null when none does; the slip asserts use the leading line breaks as part of the text.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The reader comes into range: the Bluetooth adapter the SDK scans with (made when the SDK
     * started in this process) reports it to the scan's callbacks.
     */
    private static void readerFound(String name) throws Exception {
        // Reads the controller's private session and its Bluetooth adapter by reflection, since
        // the scan callbacks are registered only on that adapter instance.
        Object scanner = field(SwiperController.getInstance(), "session");
        BluetoothAdapter adapter = (BluetoothAdapter) field(scanner, "adapter");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // Waits until the SDK has registered at least one LE scan callback, otherwise the found
        // device would go unreported.
        Host.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // RSSI -40 and an empty scan record; the name alone decides which reader type is
            // matched, as readerTypeIsMatchedByTheCodeInItsName checks.
            callback.onLeScan(device, -40, new byte[0]);
        }
    }

    /**
     * Reads a field declared directly on the owner's runtime class; an inherited field would throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Picks the first reader in the list; the screen connects and asks for the card. */
    private static void connect(PayBluetoothSCardActivity screen) {
        ListView list = find(root(screen), ListView.class);
        // The list fills only after readerFound reported a device.
        Host.await(() -> list.getAdapter().getCount() > 0);
        screen.onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // Advances the main looper two simulated seconds so the connection and card-read steps
        // posted with delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Keys the PIN on the SDK's keypad, finding each digit where the server put it, and confirms. */
    private void keyIn(PayPwdActivity screen, String pin) {
        KeypadGridView keypad = find(root(screen), KeypadGridView.class);
        for (char digit : pin.toCharArray()) {
            // order.keypad holds the digit layout the server sent for this order, so each PIN
            // digit's index is its key position; every digit must occur in it.
            int position = order.keypad.indexOf(digit);
            keypad.getAdapter().getView(position, null, keypad).performClick();
        }
        // Position 11 is the keypad's confirm key.
        keypad.getAdapter().getView(11, null, keypad).performClick();
    }

    /** Draws a stroke of the given length on the signature pad and confirms it. */
    private static void sign(PayHSignActivity screen, float length) {
        try {
            Thread.sleep(250);  // the pad's button drops a second press within 200 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        GestureOverlayView pad = find(root(screen), GestureOverlayView.class);
        ArrayList<GesturePoint> points = new ArrayList<>();
        points.add(new GesturePoint(10, 10, 0));
        // The offsets 0.6 and 0.8 make the stroke exactly length long, since 0.6² + 0.8² = 1: for
        // length 500 it runs from (10, 10) to (310, 410).
        points.add(new GesturePoint(10 + length * 0.6f, 10 + length * 0.8f, 100));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        pad.setGesture(gesture);
        // Calls the gesture-ended callback directly because setGesture alone does not report the
        // stroke to the screen.
        screen.onGesturingEnded(pad);
        text(find(root(screen), TabBar.class), "确定").performClick();
    }

    @Test
    public void cardPaymentWithReaderPinSignatureAndSlip() throws Exception {
        // Card path: reader scan, connect, then the signature pad and slip.
        pay(CardPayActivity.class);
        PayBluetoothSCardActivity swipe = open(PayBluetoothSCardActivity.class);
        readerFound("BY20170001");
        connect(swipe);
        sign(open(PayHSignActivity.class), 500);
        PaySalesSlipActivity slip = open(PaySalesSlipActivity.class);
        // The slip masks the card number from track2 to its first six and last four digits, 622202
        // and 3445, with six asterisks between.
        assertNotNull(text(root(slip), "\n\n622202******3445"));
        assertNotNull(text(root(slip), "\n\n12.50元"));
        slip.getHeaderView().backView.performClick();
        Host.awaitToast("支付成功");
        // After the success toast the app returns to MainActivity.
        assertEquals(MainActivity.class.getName(), Host.awaitStarted(app).getComponent().getClassName());
        assertEquals(PAYER, order.payer);
        // Fee 0.6 % of 1250 is 7.5, recorded as 8, so the shop's balance becomes 1250 - 8 = 1242.
        assertEquals(8, store.account(store.users.get(SHOP)).txns.get(0).fee);  // 0.6 % of 12.50
        assertEquals(1242, store.account(store.users.get(SHOP)).balance);
    }

    @Test
    public void nfcPaymentWithKeypadPin() {
        // Chip data the NFC card stub returns when the tag is read.
        System.setProperty("stub.card.icdata", "9F2608A1B2C3D4E5F607085F340101");
        ActivityController<PayNFCActivity> nfc = pay(PayNFCActivity.class);
        Host.awaitToast("订单将在60秒后过期！请尽快完成交易！");
        // A tech-discovered intent stands for holding the card to the phone; the PIN screen
        // follows.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        keyIn(open(PayPwdActivity.class), "123456");
        sign(open(PayHSignActivity.class), 500);
        open(PaySalesSlipActivity.class).getHeaderView().backView.performClick();
        Host.awaitToast("支付成功");
        assertEquals("6222020200112233445", order.cardNo);
        // The NFC fee is 0.38 % of 1250, 4.75, recorded as 5, leaving 1250 - 5 = 1245.
        assertEquals(1245, store.account(store.users.get(SHOP)).balance);  // less 0.38 % for NFC
    }

    @Test
    public void noCardPaymentOpensTheQrCodePage() {
        // No card is read: doPay starts the SDK's no-card screen, which hands over to a web page.
        pay(NoCardPayActivity.class);
        Intent page = Host.awaitStarted(app);
        assertEquals(BackWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL embeds the order's system id and the amount in hundredths.
        assertEquals("https://qr.payservice.example/h5pay.html?ur=qr/" + order.sysOrderId + ".png?amount=1250",
                page.getStringExtra("url"));
    }

    @Test
    public void transactionFlowListsThePayersPayments() {
        // Marks the first order as paid by the payer; the second order stays unpaid, so the flow
        // list must show exactly one row.
        order.sysOrderId = "DS201701010001";
        order.payer = PAYER;
        order.cardNo = "6222020200112233445";
        order.serverCode = "10001";
        order.paidAt = System.currentTimeMillis();
        store.addPayOrder("params-2", "1002", 990, SHOP);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, CommonActivity.getLaunchIntent(
                app, CommonActivity.TYPE_TRANSACTION)).setup().get();
        ListView list = find(root(screen), ListView.class);
        // Rows arrive asynchronously; header rows are excluded from the count.
        Host.await(() -> list.getCount() > list.getHeaderViewsCount());
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("DS201701010001", row.get("transName"));
        // The amount 1250 is listed as 12.50.
        assertEquals("12.50", row.get("amount"));
        assertEquals("刷卡支付", row.get("payType"));
    }

    @Test
    public void cancelOnTheReaderScreen() {
        pay(CardPayActivity.class);
        // Going back from the reader screen cancels the payment.
        open(PayBluetoothSCardActivity.class).getHeaderView().backView.performClick();
        Host.awaitToast("支付取消");
    }

    @Test
    public void swipeTimeoutOffersToSwipeAgain() throws Exception {
        // The reader stub reports a swipe timeout while this property is set.
        System.setProperty("stub.card.fail", "timeout");
        pay(CardPayActivity.class);
        PayBluetoothSCardActivity swipe = open(PayBluetoothSCardActivity.class);
        readerFound("MY20170002");
        connect(swipe);
        TextView status = find(root(swipe), ScanningView.class).statusText;
        Host.await(() -> status.getText().toString().contains("刷卡超时"));
        // Cleared before the retry so the second swipe succeeds and the PIN screen opens.
        System.clearProperty("stub.card.fail");
        root(swipe).findViewById(SdkResources.ErrorCodes.errorCode5).performClick();
        open(PayPwdActivity.class);
    }

    @Test
    public void authorisationIsRefusedForAnUnknownOrPaidOrder() {
        // With no orders the SDK's authorisation is refused; the toast names the unknown order.
        store.payOrders.clear();
        pay(CardPayActivity.class);
        Host.awaitToast("授权失败:订单不存在");
        // The same order again, now with paidAt set, so the second attempt is refused as already
        // paid.
        order = store.addPayOrder("params-1", "1001", 1250, SHOP);
        order.paidAt = System.currentTimeMillis();
        pay(CardPayActivity.class);
        Host.awaitToast("授权失败:订单已支付");
    }

    @Test
    public void anOrderAnswerThatCannotBeReadGivesNoOrder() {
        // parseOrderDetail returns null for text it cannot parse.
        assertNull(new ResponseParser().parseOrderDetail("not an answer", new OrderAuthInfo()));
    }

    @Test
    public void createPaymentReturnsTheRefusalOfBadParameters() {
        // A parameter string carrying only an amount makes createPayment answer with a refusal
        // instead of starting a payment.
        String answer = RennemexPay.createPayment(app, "amount=12.5", RennemexPay.CARDPAY);
        assertTrue(answer, answer.startsWith("The parameters error."));
    }

    @Test
    public void orderExpiresAfterItsValidityPeriod() {
        // With 1 second of validity the countdown toast names 1 and the order ends in the same
        // cancel toast as a back press, with no user action.
        store.payOrderValidity = 1;
        pay(CardPayActivity.class);
        Host.awaitToast("订单将在1秒后过期！请尽快完成交易！");
        Host.awaitToast("支付取消");
    }

    @Test
    public void keypadSendsTheKeysIndexValuesJoinedAndNeedsSixDigits() throws Exception {
        pay(CardPayActivity.class);
        PayBluetoothSCardActivity swipe = open(PayBluetoothSCardActivity.class);
        readerFound("MY20170003");
        connect(swipe);
        PayPwdActivity pin = open(PayPwdActivity.class);
        // Five digits and confirm: the keypad refuses and asks for six.
        keyIn(pin, "12345");
        Host.awaitToast("请输入不足6位!");
        // The sixth digit is added to the five already keyed before confirming again.
        keyIn(pin, "6");
        // The PIN result reaches the signature screen as a serialized ResultInfo in the cardinfo
        // extra.
        ResultInfo card = (ResultInfo) started(PayHSignActivity.class).getSerializableExtra("cardinfo");
        StringBuilder joined = new StringBuilder();
        for (char digit : "123456".toCharArray()) {
            // order.keys maps each key's index value to its digit; for each PIN digit, in order,
            // every index showing that digit is appended, joined by '&'.
            for (Map.Entry<String, Character> key : order.keys.entrySet()) {
                if (key.getValue() == digit) {
                    joined.append(joined.length() > 0 ? "&" : "").append(key.getKey());
                }
            }
        }
        assertEquals(joined.toString(), card.getKey());
        assertFalse(card.isEnabled());
    }

    @Test
    public void signatureMustBeLongerThanTheThreshold() throws Exception {
        pay(CardPayActivity.class);
        PayBluetoothSCardActivity swipe = open(PayBluetoothSCardActivity.class);
        readerFound("BY20170004");
        connect(swipe);
        PayHSignActivity signature = open(PayHSignActivity.class);
        // A stroke of exactly 400 is refused and the pad asks for a new signature; 401 passes, so
        // the length must be greater than 400.
        sign(signature, 400);
        Host.awaitToast("请重新签名！");
        sign(signature, 401);
        open(PaySalesSlipActivity.class);
    }

    @Test
    public void readerTypeIsMatchedByTheCodeInItsName() {
        // matchDevice looks only at the name's leading code: BF maps to the BF type and its swiper
        // class, while an unknown code such as QP matches nothing.
        DeviceFinder finder = ModuleLocator.lookup(DeviceFinder.class);
        DeviceModel reader = new DeviceModel();
        reader.setDeviceName("BF20170005");
        assertEquals(SwiperTypes.SwiperType.BF, finder.matchDevice(reader).swiperType);
        assertEquals(MoFang2CSwiper.class, finder.matchDevice(reader).swiperType.getSwiperClass());
        reader.setDeviceName("QP20170005");
        assertNull(finder.matchDevice(reader));
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName("MS20170006");
        // The Bluetooth scanner matches on the device name too; an extra leading letter, as in
        // XMS, means no match.
        DeviceModel found = new com.rennemex.dsscsdk.support.BluetoothScanner().matchDevice(device, false);
        assertEquals("pay_sdk_swiper_ms", found.getImage());
        assertFalse(found.isInputable());
        shadowOf(device).setName("XMS20170006");
        assertNull(new com.rennemex.dsscsdk.support.BluetoothScanner().matchDevice(device, false));
    }
}

/*
 * Robolectric tests of card payment. setUp logs a payer in, adds a shop and an order to the Store,
 * and sets the card data the reader returns through stub.card.* system properties. swipe starts
 * the payment through PayUtil.doPay, makes a Bluetooth LE reader appear and picks it. The helpers
 * then key a PIN, sign and leave the sales slip, and finally check the booked order and the shop's
 * balance. Two further tests drive a reader controller directly and check the TLV parser and
 * decoder.
 */
package com.rennemex.dianshua;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.impay.device.CWhtySwiperController;
import com.cylalix.impay.device.CWhtySwiperStateChangedListener;
import com.cylalix.impay.device.GPMethods;
import com.cylalix.impay.device.TlvDecoder;
import com.cylalix.impay.device.TlvItem;
import com.cylalix.impay.device.TlvParser;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dspsdk.act.CardPayActivity;
import com.rennemex.dspsdk.act.PayBluetoothSCardActivity;
import com.rennemex.dspsdk.act.PayHSignActivity;
import com.rennemex.dspsdk.act.PayPwdActivity;
import com.rennemex.dspsdk.act.PaySalesSlipActivity;
import com.rennemex.dspsdk.ui.KeypadGridView;
import com.rennemex.dspsdk.ui.TabBar;
import com.rennemex.dsscsdk.controller.SwiperController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static com.rennemex.dianshua.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Card payments through the DongLian (BD) and TianYu (MT, BT) readers, and the TianYu controller's rules. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    private static final String PAYER = "13800000030";
    private static final String SHOP = "13900000031";

    private Store store;
    private LoginActivity app;
    private Store.PayOrder order;
    /**
     * Controllers of every screen built by open(), kept in opening order so tearDown can destroy
     * them newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The SDK's voice prompts (assets) play as 0.3 s sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        store = Host.server().store;
        store.users.clear();
        store.payOrders.clear();
        store.payOrderValidity = 60;
        store.addUser(PAYER, "pw30");
        store.addUser(SHOP, "pw31");
        // The login gives the session the payment requests use. app also stays the activity
        // through which every later start is awaited.
        app = Host.logIn(PAYER, "pw30");
        Host.awaitStarted(app);
        ACache.get(app).put("latitude", "30.5");
        ACache.get(app).put("longitude", "114.3");
        // swipe's bean repeats this order's values: id 1003, params-3, and 1250 here against
        // orderPrice 12.5 there, which the slip shows as 12.50元.
        order = store.addPayOrder("params-3", "1003", 1250, SHOP);
        // The card number is the part of the track before '=', 6222020200112233445.
        // signAndLeaveTheSlip expects this number on the order, and masked on the slip.
        System.setProperty("stub.card.track2", "6222020200112233445=25121010000000000000");
        System.setProperty("stub.card.pin", "123456");
        System.setProperty("stub.card.ksn", "FFFF9876543210E00001");
    }

    @After
    public void tearDown() {
        // Screens are destroyed newest first, the reverse of the order in which open() built them.
        // The main looper is then drained so work posted while closing runs within this test.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
        // Every stub.card property a test may set is cleared, including fail and icdata, so none
        // carries over into the next test.
        for (String name : new String[]{"track2", "pin", "ksn", "fail", "icdata"}) {
            System.clearProperty("stub.card." + name);
        }
    }

    /** Pays the order with a card through PayUtil.doPay and picks the reader of that name. */
    private PayBluetoothSCardActivity swipe(String reader) throws Exception {
        // The bean mirrors the order added in setUp, so the payment is for that order and that
        // shop.
        OrderDetailBean bean = new OrderDetailBean();
        bean.orderId = 1003;
        bean.orderPrice = 12.5;
        bean.params = "params-3";
        bean.thirdStoreInfo = new OrderDetailBean.ThirdStoreInfo();
        bean.thirdStoreInfo.mobile = SHOP;
        // doPay starts CardPayActivity from app. The two open calls then build that screen and the
        // reader screen it starts, asserting each class in turn.
        PayUtil.doPay(CardPayActivity.class.getName(), app, bean, "水果", PayUtil.PAY_DINGDAN_JIESUAN);
        open(CardPayActivity.class);
        PayBluetoothSCardActivity screen = open(PayBluetoothSCardActivity.class);
        // The reader comes into range of the adapter the SDK scans with.
        BluetoothAdapter adapter = (BluetoothAdapter) field(field(SwiperController.getInstance(), "session"), "adapter");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(device).setName(reader);
        // Scan callbacks exist only once the SDK has started its LE scan, so the device is
        // delivered after that. Each callback receives it with signal -40 and an empty scan
        // record.
        Host.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -40, new byte[0]);
        }
        ListView list = find(root(screen), ListView.class);
        // Waiting until the list has an entry means the scanned reader has been listed; its first
        // row is then chosen directly through onItemClick.
        Host.await(() -> list.getAdapter().getCount() > 0);
        screen.onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // Two seconds of main-looper time let the connection and its posted steps run before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The assert fails the test as soon as a different screen than the expected one was
        // started; setup then runs the activity up to resumed.
        Intent intent = Host.awaitStarted(app);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Reads a private field by reflection. Only fields declared on the object's own class are
     * found, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * Returns null when nothing matches, which the asserts treat as a failure.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The loop condition also guards the cast, so a plain View ends its branch of the search
        // with null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Keys the PIN on the SDK's keypad, then signs and leaves the slip. */
    private void keyInSignAndLeaveTheSlip() throws Exception {
        PayPwdActivity pin = open(PayPwdActivity.class);
        KeypadGridView keypad = find(root(pin), KeypadGridView.class);
        // The keypad's digits are laid out in the order order.keypad holds, so each digit's cell
        // is its index there. For example, if order.keypad starts with '5', digit 5 is cell 0. The
        // digits typed are the PIN from stub.card.pin.
        for (char digit : "123456".toCharArray()) {
            keypad.getAdapter().getView(order.keypad.indexOf(digit), null, keypad).performClick();
        }
        keypad.getAdapter().getView(11, null, keypad).performClick();
        signAndLeaveTheSlip();
    }

    /** Signs, opens the sales slip and leaves it; the payment is booked. */
    private void signAndLeaveTheSlip() throws Exception {
        PayHSignActivity screen = open(PayHSignActivity.class);
        Thread.sleep(250);
        // A one-stroke gesture from (10,10) to (400,400) is set on the pad. onGesturingEnded is
        // then called directly, as the end of a drawn signature would call it.
        GestureOverlayView pad = find(root(screen), GestureOverlayView.class);
        ArrayList<GesturePoint> points = new ArrayList<>();
        points.add(new GesturePoint(10, 10, 0));
        points.add(new GesturePoint(400, 400, 100));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        pad.setGesture(gesture);
        screen.onGesturingEnded(pad);
        // The confirm control is the TabBar entry whose text is 确定. If it is missing, text()
        // returns null and the click throws.
        text(find(root(screen), TabBar.class), "确定").performClick();
        PaySalesSlipActivity slip = open(PaySalesSlipActivity.class);
        // The slip texts begin with two line breaks, so the match must include them. The card
        // number appears with only its first six and last four digits shown.
        assertNotNull(text(root(slip), "\n\n622202******3445"));
        assertNotNull(text(root(slip), "\n\n12.50元"));
        slip.getHeaderView().backView.performClick();
        Host.awaitToast("支付成功");
        // After the toast, the order holds the full card number from the track, and the shop
        // account's balance is checked as the booked result.
        assertEquals("6222020200112233445", order.cardNo);
        assertEquals(1242, store.account(store.users.get(SHOP)).balance);
    }

    @Test
    public void dongLianReaderPaysWithTheKeypadPin() throws Exception {
        // With a BD reader, the flow needs the PIN keyed on the SDK's keypad screen.
        swipe("BD20170001");
        keyInSignAndLeaveTheSlip();
    }

    @Test
    public void tianYuReaderPaysWithThePinKeyedOnIt() throws Exception {
        // With an MT reader, the PIN is entered on the reader itself, so the flow goes straight to
        // signing with no PayPwdActivity.
        swipe("MT20170002");
        signAndLeaveTheSlip();
    }

    @Test
    public void tianYuReaderWithoutPinPadPaysWithTheKeypadPin() throws Exception {
        // A BT reader has no PIN pad, so, like BD, it goes through the keypad screen.
        swipe("BT20170003");
        keyInSignAndLeaveTheSlip();
    }

    /** A TianYu controller linked to a reader; what it reports goes to events. */
    private CWhtySwiperController tianYu(List<String> events) {
        CWhtySwiperStateChangedListener listener = (CWhtySwiperStateChangedListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CWhtySwiperStateChangedListener.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Each event is recorded by method name. onError also records its code and
                    // message, and onDecodeCompleted records its eighth argument and the first 16
                    // characters of its fifteenth, matching the entries of the expected list.
                    events.add(name.equals("onError") ? name + " " + args[0] + " " + args[1]
                            : name.equals("onDecodeCompleted") ? name + " " + args[7] + " " + ((String) args[14]).substring(0, 16) : name);
                    return null;
                });
        CWhtySwiperController controller = new CWhtySwiperController(app, listener, 1);
        // The controller connects to a fixed address at once, which produces the Bounding and
        // Bounded entries at the head of the list.
        controller.connectBluetoothDevice(30, "00:11:22:33:44:88");
        return controller;
    }

    @Test
    public void tianYuReadEndsByTheStatusWordsOfTheCardAndPinCommands() {
        List<String> events = new ArrayList<>();
        CWhtySwiperController reader = tianYu(events);
        // A 2-byte trace number is rejected with error -1 before any read; all the later reads
        // pass 3 bytes.
        reader.startCSwiper(0, new byte[2], new byte[16], 0);
        // stub.card.fail makes the read fail: "timeout" ends in onTimeout, and "error" ends in
        // onError -3 with a status word.
        System.setProperty("stub.card.fail", "timeout");
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        System.setProperty("stub.card.fail", "error");
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        System.clearProperty("stub.card.fail");
        // With the fail property cleared, stopping and then reading twice adds one onTradeCancel
        // and one normal completion to the list.
        reader.stopCSwiper();
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        // Without stub.card.pin, the reported PIN block is all F.
        System.clearProperty("stub.card.pin");
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        // After disconnectBT, a read fails with -2 instead of reaching a card.
        reader.disconnectBT();
        reader.startCSwiper(0, new byte[3], new byte[16], 0);
        // onWaitingForCardSwipe is dropped, so the assertion compares only the connection events
        // and how each read ended.
        events.removeIf("onWaitingForCardSwipe"::equals);
        assertEquals(Arrays.asList("onBluetoothBounding", "onBluetoothBounded",
                "onError -1 invaild params. traceNo.length=2",
                "onTimeout",                                    // 80 27
                "onError -3 6f00",                              // unknown status word
                "onTradeCancel",                                // 80 05
                "onDecodeCompleted 6222020200112233445 06123656EEDDCCBB",
                "onDecodeCompleted 6222020200112233445 FFFFFFFFFFFFFFFF",  // PIN command answers 90 00 alone
                "onError -2 no device connected."), events);
    }

    @Test
    public void tlvParserKeepsTheListedTagsAndDecoderStopsAtTheFirstOtherByte() {
        // new String(new char[129]) is 129 NUL chars; replacing each with "11" gives 129 value
        // bytes. The length bytes 81 81 use the long BER form: 0x81 says one length byte follows,
        // and that byte is 0x81, which is 129.
        String long02 = "028181" + new String(new char[129]).replace("\0", "11");
        // Holds tag 9F26 with two bytes, an unlisted tag 5F34, the long 02 item, and then 9000 and
        // 0000 at the end.
        byte[] data = GPMethods.str2bytes("9F2602A1B2" + "5F340101" + long02 + "9000" + "0000");
        // The parser keeps only the listed tags, so 5F34 is skipped and two items remain.
        TlvItem[] items = new TlvParser(new String[]{"9F26", "02"}).parse(data);
        assertEquals(2, items.length);
        assertEquals("9F26", items[0].getTag());
        // bytesToHexString produces lower-case hex.
        assertEquals("a1b2", GPMethods.bytesToHexString(items[0].getValue()));
        assertEquals(129, items[1].getValue().length);
        // The decoder reads items only while the next byte is one of its given tags. The 90 after
        // the long item is not, so the trailing 0201FF is never read.
        items = new TlvDecoder(new byte[]{0x01, 0x02}).decode(GPMethods.str2bytes("01021122" + long02 + "9000" + "0201FF"));
        assertEquals(2, items.length);
        assertEquals("1122", GPMethods.bytesToHexString(items[0].getValue()));
        assertEquals("02", items[1].getTag());
        // Tag 01 claims 5 value bytes but only 2 follow, and the decoder returns no items at all.
        assertEquals(0, new TlvDecoder(new byte[]{0x01}).decode(GPMethods.str2bytes("0105AABB")).length);
    }
}

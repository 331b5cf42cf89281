/*
 * Robolectric tests that drive the app's money screens (receiving money, paying another user,
 * credit card verification and repayment) end to end against the in-memory backend Store served by
 * Host. Each test opens CommonActivity by type, taps and types into its views, moves results
 * between screens by hand, and checks what the Store recorded, such as orders, cards and
 * transactions. setUp logs in one verified user after clearing the Store. tearDown undoes the
 * per-test changes: the payment SDK screens collected in screens, the stub.* system properties,
 * and bank "102"'s fee and minimum refund limit. Amounts handed to payment are in cents: 36.0
 * typed becomes "3600".
 */
package com.rennemex.dianshua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.nfc.NfcAdapter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dspsdk.act.PayHSignActivity;
import com.rennemex.dspsdk.act.PayNFCActivity;
import com.rennemex.dspsdk.act.PayPwdActivity;
import com.rennemex.dspsdk.act.PaySalesSlipActivity;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.ui.KeypadGridView;
import com.rennemex.dspsdk.ui.TabBar;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Store;

import static com.rennemex.dianshua.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money jobs: receive money, pay someone, credit-card verification and repayment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Host's rule, applied around each test; what it finishes lives in Host.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * Card numbers typed into the card screens; only the first is accepted as a credit card, as
     * onlyCreditCardsOfType03AreVerifiedOrRepaid shows.
     */
    private static final String ICBC_CREDIT = "6253301234567890";
    private static final String ICBC_DEBIT = "6222021234567890";

    /**
     * Host's server Store, shared across tests, which is why setUp clears it and tearDown resets
     * the bank fields tests change.
     */
    private Store store;
    private Store.User user;
    /** The payment SDK's screens opened, closed after the test (they count down their order). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs before each test: NFC is turned on first so the app sees it at start-up, the Store is
     * cleared, and one verified user logs in with authentication flag "3" set on both the server
     * account and the app side. drain() then empties the started-activity queue so later awaits
     * see only activities started by the test itself.
     */
    @Before
    public void setUp() {
        // the phone has NFC (read when the app starts)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The Store outlives each test, so users and the shop from earlier tests must be removed
        // before the new user is added.
        store = Host.server().store;
        store.users.clear();
        store.clearShop();
        user = verified("13600000001", "李四", "110101199003070011");
        Host.awaitStarted(Host.logIn(user.mobile, "pw"));
        CBAPIHelper.setAuthFlag(RuntimeEnvironment.getApplication(), "3");
        drain();
    }

    /**
     * Destroys the SDK screens newest first, the reverse of their opening order, then runs the
     * main looper so any work they posted finishes. It clears every stub.* property a test may
     * have set and puts bank "102" back to fee "0" with an empty minimum refund limit, since the
     * repayment tests change both.
     */
    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
        // These properties steer the OCR and card-reader stubs; left set, a card number or failure
        // mode would leak into the next test.
        for (String name : new String[]{"stub.ocr.cardno", "stub.ocr.fail", "stub.card.track2", "stub.card.pin", "stub.card.icdata"}) {
            System.clearProperty(name);
        }
        store.banks.get("102").fee = "0";
        store.banks.get("102").minRefundLimit = "";
    }

    // ---- helpers ----

    /** The device's contacts: one row per phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider; every query
         * hands out this same cursor.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rewinds to before the first row so each query is read from the top, even if an
            // earlier reader moved the cursor to the end.
            rows.moveToPosition(-1);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds a user with password "pw", sets the real name and ID number, and marks the account's
     * authentication flag "3" as the tests' verified state.
     */
    private Store.User verified(String mobile, String name, String certPid) {
        Store.User u = store.addUser(mobile, "pw");
        u.realName = name;
        u.certPid = certPid;
        store.account(u).authenFlag = "3";
        return u;
    }

    /**
     * Builds, creates, starts and resumes the activity for the intent, and returns it without
     * tracking its controller.
     */
    private static CommonActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /**
     * Builds the launch intent CommonActivity itself provides for a screen type and optional
     * arguments, then opens it.
     */
    private static CommonActivity open(int type, Bundle bundle) {
        return open(CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type, bundle));
    }


    /** A tap (the screens ignore a second tap of a view within a second). */
    private static void tap(Activity activity, int id) {
        // Clearing the view's tag under key -1 before the click lets taps in quick succession all
        // count, as the javadoc's one-second rule requires.
        View view = activity.findViewById(id);
        view.setTag(-1, null);
        view.performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Any activity's shadow reads the started-activity queue that the whole test shares, so a
     * throwaway activity can empty it. The loop takes one plain start and one start-for-result per
     * pass and stops once a pass finds neither.
     */
    private static void drain() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        while (shadowOf(any).getNextStartedActivity() != null || shadowOf(any).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    /** The screen the caller started for a result answers; its answer goes back to the caller. */
    private static void relay(Activity caller, Intent started, Activity answering) {
        // Replays the answering screen's result code and data as the result of the caller's
        // start-for-result intent; the answering screen must have set its result first.
        shadowOf(caller).receiveResult(started, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    /**
     * Waits until the latest dialog is showing, then clicks the given button. It handles both the
     * framework and the support-library AlertDialog because different screens use each.
     */
    private static void confirm(int button) {
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
    }

    private static String dialogMessage() {
        // Gives null for any other dialog type, for no dialog, or for one already dismissed, so
        // waits on a message simply keep polling.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) return null;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A known location (the payment needs one), and the pay popup's scan button. */
    private static OrderAuthInfo payByScan() {
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ACache.get(RuntimeEnvironment.getApplication()).put("latitude", "31.23");
        ACache.get(RuntimeEnvironment.getApplication()).put("longitude", "121.47");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_scan).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.rennemex.dspsdk.act.NoCardPayActivity", pay.getComponent().getClassName());
        return (OrderAuthInfo) pay.getSerializableExtra("OrderAuthInfo");
    }

    /** The system camera or cropper writes the picture where the caller asked and answers OK. */
    private static void photo(Activity caller, File picture) throws Exception {
        // The output file's path comes from the EXTRA_OUTPUT Uri of the next start-for-result
        // intent. Its parent folders are created, the picture is re-encoded as JPEG there, and
        // RESULT_OK with an empty intent is delivered back to the caller.
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        ImageIO.write(ImageIO.read(picture), "jpg", out);
        shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, new Intent());
    }

    /**
     * The SDK screen is started from outside the test's activities, so its intent is read through
     * a throwaway activity from the shared queue. Its class is checked, the screen is set up, and
     * its controller is kept so tearDown can close it.
     */
    private <T extends Activity> T sdkScreen(Class<T> screen) {
        Intent started = Host.awaitStarted(Robolectric.buildActivity(Activity.class).get());
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Keys the PIN on the SDK's keypad, each digit where the server put it, and confirms. */
    private static void keyIn(PayPwdActivity screen, String keypadDigits, String pin) {
        KeypadGridView keypad = find(screen.getWindow().getDecorView(), KeypadGridView.class);
        for (char digit : pin.toCharArray()) {
            keypad.getAdapter().getView(keypadDigits.indexOf(digit), null, keypad).performClick();
        }
        keypad.getAdapter().getView(11, null, keypad).performClick();
    }

    /**
     * Depth-first, in child order; returns the first TextView whose text equals the given string
     * exactly, or null when none under root matches.
     */
    private static View text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the SDK's signature pad with one stroke and confirms. */
    private static void sign(PayHSignActivity screen) throws InterruptedException {
        Thread.sleep(250);  // the pad's button drops a second press within 200 ms
        GestureOverlayView pad = find(screen.getWindow().getDecorView(), GestureOverlayView.class);
        ArrayList<GesturePoint> points = new ArrayList<>();
        points.add(new GesturePoint(10, 10, 0));
        points.add(new GesturePoint(310, 410, 100));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        pad.setGesture(gesture);
        screen.onGesturingEnded(pad);
        text(find(screen.getWindow().getDecorView(), TabBar.class), "确定").performClick();
    }

    private Store.Order onlyOrder() {
        // Waits for exactly one order, so every caller expects the flow to have made a single
        // order since setUp.
        Host.await(() -> store.orders.size() == 1);
        return store.orders.values().iterator().next();
    }

    /** The SMS code the stand-in sent to that mobile, typed in. */
    private void smsCode(Activity activity, String mobile) {
        // Waits for the "code sent" toast before reading the code, since the Store only has a code
        // for the mobile once the request has reached it.
        Host.awaitToast("验证码已发送");
        type(activity, R.id.duanxinCodeEd, store.codeFor(mobile));
    }

    // ---- jobs ----

    @Test
    public void receiveMoneyCalculatesTheAmountAndStartsThePayment() {
        // A shop is opened for the user so that a receipt has a store to credit; the assertions
        // check its storeId on the order.
        store.openShop(user, "李四的店");
        CommonActivity receive = open(CommonActivity.TYPE_MY_RECEIVER_MONEY, null);
        // Keys 1, 2, ×, 3, = compute 12×3 = 36, shown as "36.0". The payment amount is that in
        // cents, 3600, and the order message keeps the expression "12×3=".
        for (int key : new int[]{R.id.one, R.id.two, R.id.mul, R.id.three, R.id.equal}) {
            tap(receive, key);
        }
        assertEquals("36.0", text(receive, R.id.input));
        tap(receive, R.id.receiver_confirm_btn);
        OrderAuthInfo pay = payByScan();
        Store.Order order = onlyOrder();
        assertEquals("3600", pay.getAmount());
        assertEquals(store.merchant(user).storeId, order.storeId);
        assertEquals("12×3=", order.message);
    }

    @Test
    public void anAmountEndingInAPointIsReceivedAsTheWholeNumber() {
        store.openShop(user, "李四的店");
        CommonActivity receive = open(CommonActivity.TYPE_MY_RECEIVER_MONEY, null);
        // "12." with nothing after the point is taken as 12, giving 1200 cents.
        for (int key : new int[]{R.id.one, R.id.two, R.id.dot}) {
            tap(receive, key);
        }
        tap(receive, R.id.receiver_confirm_btn);
        assertEquals("1200", payByScan().getAmount());
    }

    @Test
    public void paySomeonePickedFromTheContacts() {
        // The payee must exist in the Store so the payment can find its shop, and it must be
        // verified like the paying user.
        Store.User payee = verified("13900000022", "王五", "110101199003070038");
        Contacts.rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        // The number is stored formatted with a country code, spaces and dashes; the pay screen is
        // expected to show the bare 11 digits "13900000022".
        Contacts.rows.addRow(new Object[]{"王五", "+86 139-0000-0022"});
        // Registers Contacts under the contacts authority and grants READ_CONTACTS, so the picker
        // reads these rows through the real provider lookup.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CommonActivity cost = open(CommonActivity.TYPE_MY_COST_MONEY, null);
        tap(cost, R.id.mail_list);
        Intent pick = shadowOf(cost).getNextStartedActivityForResult().intent;
        CommonActivity contacts = open(pick);
        ListView list = (ListView) contacts.findViewById(R.id.mobile_mail_list);
        // the contacts are read on a thread and handed over 10 ms later
        Host.await(() -> {
            // Each poll advances the main looper by 10 ms, which lets the delayed hand-over arrive
            // and fill the adapter.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return list.getAdapter().getCount() == 1;
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The contacts screen sets its result when the row is clicked; relaying it lets the paying
        // screen fill in the payee, and drain() removes anything the relay started.
        relay(cost, pick, contacts);
        drain();
        assertEquals("13900000022", text(cost, R.id.payee_name));

        tap(cost, R.id.next_btn);
        CommonActivity info = open(Host.awaitStarted(cost));
        assertEquals("王五", text(info, R.id.pay_cost_name));
        // 50 becomes 5000 cents. The order belongs to the payee's store, has the logged-in user as
        // buyer, and carries the remark as its message.
        type(info, R.id.pay_cost_amount, "50");
        type(info, R.id.pay_cost_remark, "货款");
        tap(info, R.id.confirm_pay_btn);
        confirm(AlertDialog.BUTTON_POSITIVE);
        OrderAuthInfo pay = payByScan();
        Store.Order order = onlyOrder();
        assertEquals("5000", pay.getAmount());
        assertEquals(store.merchant(payee).storeId, order.storeId);
        assertEquals(user.id, order.buyerId);
        assertEquals("货款", order.message);
    }

    @Test
    public void theVoucherPhotoOpensBigOnALongPress() throws Exception {
        Bundle payee = new Bundle();
        payee.putString("mobile", "13900000022");
        CommonActivity info = open(CommonActivity.TYPE_MY_PAY_INFO, payee);
        tap(info, R.id.payment_pay_voucher_layout);
        // The popup's "first" option starts the picture flow; the two photo calls answer its two
        // start-for-result requests in order, camera then cropper, each writing the 40×30 image.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first).performClick();
        File picture = File.createTempFile("voucher", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        photo(info, picture);
        photo(info, picture);
        drain();
        info.findViewById(R.id.payment_pay_voucher_img).performLongClick();
        CommonActivity big = open(Host.awaitStarted(info));
        // The full-size viewer must show the same 40-pixel-wide picture that was taken.
        assertEquals(40, ((BitmapDrawable) ((ImageView) big.findViewById(R.id.photoview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnregisteredPayeeIsInvitedBySms() {
        CommonActivity cost = open(CommonActivity.TYPE_MY_COST_MONEY, null);
        // No user is registered with this number, so the next screen is the invitation; its button
        // starts an SMS to that number.
        type(cost, R.id.payee_name, "13900000033");
        tap(cost, R.id.next_btn);
        CommonActivity invite = open(Host.awaitStarted(cost));
        tap(invite, R.id.dx_suggest_btn);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000033", sms.getDataString());
    }

    @Test
    public void creditCardVerificationAddsAScannedCardAndDeletesIt() {
        CommonActivity cards = open(CommonActivity.TYPE_CREDIT_CARD, null);
        tap(cards, R.id.add_credit_card);
        CommonActivity add = open(Host.awaitStarted(cards));
        tap(add, R.id.iv_card_scan);
        CommonActivity scan = open(Host.awaitStarted(add));
        // The OCR stub reads the card number from this property. The scan screen starts the OCR
        // activity for a result; building that activity from the same intent lets it produce the
        // result that is passed back.
        System.setProperty("stub.ocr.cardno", ICBC_CREDIT);
        tap(scan, R.id.txt_horizontal_scan);
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        Activity ocr = Robolectric.buildActivity(cn.lansatec.libproject.LansatecBankCardOCRActivity.class, camera).setup().get();
        shadowOf(scan).receiveResult(camera, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        // The card field may show the number grouped with spaces, so they are removed before
        // comparing.
        assertEquals(ICBC_CREDIT, text(add, R.id.et_cardid).replace(" ", ""));

        type(add, R.id.et_info_name, "李四");
        type(add, R.id.ed_info_idNumber, "110101199003070011");
        tap(add, R.id.getCodeBtn);
        smsCode(add, user.mobile);
        tap(add, R.id.btn_ok);
        // Waiting for the add screen to finish means the server accepted the card; only then is
        // the account's card list checked.
        Host.await(add::isFinishing);
        assertEquals(ICBC_CREDIT, store.account(user).creditCards.get(0).accountNo);

        CommonActivity list = open(CommonActivity.TYPE_CREDIT_CARD, null);
        ListView rows = (ListView) list.findViewById(R.id.account_credit_list);
        Host.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // A long press on the row's "rel" view asks to delete the card; confirming the dialog
        // removes it from the account.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rel).performLongClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        Host.await(() -> store.account(user).creditCards.isEmpty());
    }

    @Test
    public void aCancelledCardScanSaysTheScanFailed() {
        CommonActivity cards = open(CommonActivity.TYPE_CREDIT_CARD, null);
        tap(cards, R.id.add_credit_card);
        CommonActivity add = open(Host.awaitStarted(cards));
        tap(add, R.id.iv_card_scan);
        CommonActivity scan = open(Host.awaitStarted(add));
        // With "cancel" the OCR stub gives up instead of reading a number, so the card field must
        // stay empty and the failure toast appears.
        System.setProperty("stub.ocr.fail", "cancel");
        tap(scan, R.id.txt_horizontal_scan);
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        Activity ocr = Robolectric.buildActivity(cn.lansatec.libproject.LansatecBankCardOCRActivity.class, camera).setup().get();
        shadowOf(scan).receiveResult(camera, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        Host.awaitToast("扫描错误！");
        assertEquals("", text(add, R.id.et_cardid));
    }

    @Test
    public void creditCardRepaymentOfAVerifiedCardMakesTheOrderAndStartsThePayment() {
        store.openShop(user, "李四的店");
        // A fee of "2" on bank "102" turns the 100 typed into 10200 cents, 102.00, on the payment,
        // while the order message holds the full card number.
        store.banks.get("102").fee = "2";
        Store.CreditCard card = new Store.CreditCard();
        card.id = "c1";
        card.accountNo = ICBC_CREDIT;
        card.bankId = "102";
        card.bankName = "中国工商银行";
        card.realName = "李四";
        // An empty verification code is what this test treats as a card already verified, so the
        // list opens the repayment screen directly.
        card.verificationCode = "";
        store.account(user).creditCards.add(card);

        CommonActivity list = open(CommonActivity.TYPE_CREDIT_REPAYMENT_LIST, null);
        ListView rows = (ListView) list.findViewById(R.id.cardList);
        Host.await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        CommonActivity repay = open(Host.awaitStarted(list));
        Host.await(() -> "中国工商银行".equals(text(repay, R.id.tv_cardname)));
        // Only the last four digits of the card are shown on screen.
        assertEquals("**** **** **** 7890", text(repay, R.id.tv_cardid));
        type(repay, R.id.et_amount, "100");
        tap(repay, R.id.btn_next);
        OrderAuthInfo pay = payByScan();
        Store.Order order = onlyOrder();
        assertEquals("10200", pay.getAmount());
        assertEquals(store.merchant(user).storeId, order.storeId);
        assertEquals(ICBC_CREDIT, order.message);
    }

    @Test
    public void aRepaymentPaidByNfcThroughThePaymentSdkIsInTheRecords() throws Exception {
        store.openShop(user, "李四的店");
        // Every media file reports a 300 ms duration with no preparation delay, so sounds the SDK
        // plays can complete under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The card-reader stub returns this track 2 data, PIN and IC data when the NFC screen
        // reads the card.
        System.setProperty("stub.card.track2", "6222020200112233445=25121010000000000000");
        System.setProperty("stub.card.pin", "123456");
        System.setProperty("stub.card.icdata", "9F2608A1B2C3D4E5F607085F340101");
        Bundle card = new Bundle();
        card.putString("UserName", "李四");
        card.putString("CardNo", ICBC_CREDIT);
        CommonActivity repay = open(CommonActivity.TYPE_CREDIT_REPAYMENT, card);
        Host.await(() -> "中国工商银行".equals(text(repay, R.id.tv_cardname)));
        type(repay, R.id.et_amount, "100");
        tap(repay, R.id.btn_next);
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ACache.get(RuntimeEnvironment.getApplication()).put("latitude", "31.23");
        ACache.get(RuntimeEnvironment.getApplication()).put("longitude", "121.47");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_NFC).performClick();

        sdkScreen(PayNFCActivity.class);
        Host.awaitToast("订单将在60秒后过期！请尽快完成交易！");
        // Delivering a tech-discovered intent to the NFC screen, the first entry in screens,
        // stands for a card being tapped and starts the read.
        screens.get(0).newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        Store.Order order = onlyOrder();
        // The keypad layout is taken from the payment order whose merchantOrderId matches the app
        // order's id, so each PIN digit is clicked where the PIN screen shows it.
        keyIn(sdkScreen(PayPwdActivity.class), store.payOrders.values().stream()
                .filter(o -> o.merchantOrderId.equals(String.valueOf(order.id))).findFirst().get().keypad, "123456");
        sign(sdkScreen(PayHSignActivity.class));
        // Leaving the sales slip screen by its back button ends the payment; the order must then
        // be status "1", with a transaction of 10000 cents for its id.
        sdkScreen(PaySalesSlipActivity.class).getHeaderView().backView.performClick();
        Host.awaitToast("支付成功");
        assertEquals("1", order.status);
        Store.Txn record = store.account(user).txns.get(0);
        assertEquals(10000, record.amount);
        assertEquals(String.valueOf(order.id), record.orderId);
    }

    @Test
    public void creditCardRepaymentAddsACardByNumberAndUnbindsACardRepaidBefore() {
        Store.BankCard repaid = new Store.BankCard();
        repaid.cardIdx = "01";
        // A card bound with type "04" counts as one repaid before, so it appears in the repayment
        // list.
        repaid.bindType = "04";
        repaid.bankId = "308";
        repaid.bankName = "招商银行";
        repaid.accountNo = "6225881234567890";
        repaid.name = "李四";
        store.account(user).cards.add(repaid);
        CommonActivity list = open(CommonActivity.TYPE_CREDIT_REPAYMENT_LIST, null);
        ListView rows = (ListView) list.findViewById(R.id.cardList);
        Host.await(() -> rows.getAdapter().getCount() == 1);
        // The listener is invoked directly with a null view; the confirmation dialog then unbinds
        // the card on the server.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm(AlertDialog.BUTTON_POSITIVE);
        Host.await(() -> store.account(user).cards.isEmpty());

        tap(list, R.id.btn_add);
        // The add screen is opened for a result, and drain() removes whatever its setup started,
        // so the next await sees only what the OK button starts.
        CommonActivity add = open(shadowOf(list).getNextStartedActivityForResult().intent);
        drain();
        type(add, R.id.et_cardid, ICBC_CREDIT);
        type(add, R.id.et_name, "李四");
        tap(add, R.id.btn_ok);
        Intent next = Host.awaitStarted(add);
        // The repayment screen's arguments, passed under FG_ARGUMENTS, include the card's last
        // repayment day "1日".
        assertEquals("1日", next.getBundleExtra(CommonActivity.FG_ARGUMENTS).getString("LastDay"));
        CommonActivity repay = open(next);
        assertEquals("中国工商银行", text(repay, R.id.tv_cardname));
        assertEquals("李四", text(repay, R.id.tv_name));
    }

    // ---- rules ----

    @Test
    public void amountsOutOfRangeAreRefused() {
        CommonActivity receive = open(CommonActivity.TYPE_MY_RECEIVER_MONEY, null);
        // 0.001 is below the 0.01 minimum for receiving money.
        for (int key : new int[]{R.id.zero, R.id.dot, R.id.zero, R.id.zero, R.id.one}) {
            tap(receive, key);
        }
        tap(receive, R.id.receiver_confirm_btn);
        Host.awaitToast("请输入0.01～9999999之间的数值");

        Bundle payee = new Bundle();
        payee.putString("mobile", "13900000022");
        CommonActivity info = open(CommonActivity.TYPE_MY_PAY_INFO, payee);
        // 9.99 is below the 10.00 minimum for paying someone.
        type(info, R.id.pay_cost_amount, "9.99");
        tap(info, R.id.confirm_pay_btn);
        Host.awaitToast("请输入10.00～999999.99之间的金额");

        // A limit of 10000 cents is 100.00, so the 50 typed below is refused and no order is made.
        store.banks.get("102").minRefundLimit = "10000";
        Bundle card = new Bundle();
        card.putString("UserName", "李四");
        card.putString("CardNo", ICBC_CREDIT);
        CommonActivity repay = open(CommonActivity.TYPE_CREDIT_REPAYMENT, card);
        Host.await(() -> "中国工商银行".equals(text(repay, R.id.tv_cardname)));
        type(repay, R.id.et_amount, "50");
        tap(repay, R.id.btn_next);
        Host.awaitToast("还款金额不能低于100元");
        assertTrue(store.orders.isEmpty());
    }

    @Test
    public void mobilesMustBeElevenDigitsStartingWithOne() {
        CommonActivity cost = open(CommonActivity.TYPE_MY_COST_MONEY, null);
        // Eleven digits but starting with 2, so the format check fails.
        type(cost, R.id.payee_name, "23900000022");
        tap(cost, R.id.next_btn);
        Host.awaitToast("手机号码格式不正确");

        CommonActivity add = open(CommonActivity.TYPE_ADD_CREDIT_CARD, null);
        // Only 7 digits, so no code is requested and the Store has none for this number.
        type(add, R.id.phone, "1390000");
        tap(add, R.id.getCodeBtn);
        Host.awaitToast("手机号码须为11位");
        assertEquals(null, store.codeFor("1390000"));
    }

    @Test
    public void onlyCreditCardsOfType03AreVerifiedOrRepaid() {
        CommonActivity add = open(CommonActivity.TYPE_ADD_CREDIT_CARD, null);
        // The debit number passes every field check and the SMS step; only the server's card check
        // refuses it with the "not a credit card" dialog.
        type(add, R.id.et_cardid, ICBC_DEBIT);
        type(add, R.id.et_info_name, "李四");
        type(add, R.id.ed_info_idNumber, "110101199003070011");
        tap(add, R.id.getCodeBtn);
        smsCode(add, user.mobile);
        tap(add, R.id.btn_ok);
        Host.await(() -> "该卡不是信用卡，暂不支持".equals(dialogMessage()));
        // The dialog is dismissed so that the repayment screen's later dialog is the one
        // dialogMessage reads.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(store.account(user).creditCards.isEmpty());

        CommonActivity repayAdd = open(CommonActivity.TYPE_CREDIT_REPAYMENT_ADD, null);
        type(repayAdd, R.id.et_cardid, ICBC_DEBIT);
        type(repayAdd, R.id.et_name, "李四");
        tap(repayAdd, R.id.btn_ok);
        Host.await(() -> "该卡不是信用卡，暂不支持".equals(dialogMessage()));
        // When the card is refused, the repayment add screen starts nothing.
        assertEquals(null, shadowOf(repayAdd).getNextStartedActivity());
    }
}

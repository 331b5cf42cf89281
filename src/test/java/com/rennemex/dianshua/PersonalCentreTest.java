/*
 * Robolectric tests of the signed-in user's personal centre, settings, notices, real-name
 * authentication, SN binding and QR login, each checked against the backend Store. setUp creates
 * and logs in one user, throws away the screens the login started, grants camera and storage, and
 * points the OCR stub at a blank face picture. Screens are built from CommonActivity launch
 * intents or from the next intent a screen started; camera, OCR, scanner and crop screens are
 * answered through relay() or photo(), which feed the result back to the caller. click() waits out
 * each view's one-second tap guard, and tearDown clears every stub.ocr.* and capture.image
 * property.
 */
package com.rennemex.dianshua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.BindWeixinActivity;
import com.rennemex.dianshua.activity.mine.MoreActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.NewsBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.zxing.activity.StatueSnActivity;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.SharedPreferencesHelper;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre, settings, notices, real-name authentication, SN binding and QR login. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Shared rule from Host applied to every test in this class.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    private Store store;
    /**
     * The only user from setUp; tests read its fields back to see what the screens saved.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        store = Host.server().store;
        store.users.clear();
        user = store.addUser("13700000001", "pwd1");
        Host.awaitStarted(Host.logIn("13700000001", "pwd1"));
        // Discards the intents started during login so later awaits see only screens started by
        // the test.
        drain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The OCR stub reads the face picture from this path; a blank 200 by 200 image suffices.
        System.setProperty("stub.ocr.face", image(200, 200).getPath());
    }

    @After
    public void tearDown() {
        // Removes every stub.ocr.* key, including ones only some tests set (fail, name, idnum and
        // the rest), plus the scanner's capture.image.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.ocr.") || key.equals("capture.image")) {
                System.clearProperty(key);
            }
        }
    }

    // ---- helpers ----

    private static CommonActivity open(Intent intent) {
        // setup() runs create through resume, so any request the screen sends on start is already
        // under way.
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static CommonActivity open(int type, Bundle bundle) {
        return open(CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type, bundle));
    }

    /**
     * Works only for views that are TextViews; another view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, a while after the last one (the screens ignore taps within a second of each other). */
    private static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        // The screens keep a view's last tap time as a Long in tag -1; the sleep lasts until one
        // second after it, e.g. tapped 300 ms ago means a 700 ms wait, and an untapped view is
        // clicked at once.
        if (view.getTag(-1) instanceof Long) {
            Thread.sleep(Math.max(0, (Long) view.getTag(-1) + 1000 - System.currentTimeMillis()));
        }
        view.performClick();
    }

    private static File image(int width, int height) throws Exception {
        // A black JPEG of the given size in a temp file, used as a camera or gallery picture.
        File file = File.createTempFile("img", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The device or app the caller started for a result answers; its answer goes back to the caller. */
    private static void relay(Activity caller) throws Exception {
        // The caller's next start-for-result must name an explicit component, since its class is
        // loaded from the component name.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity device = Robolectric.buildActivity(type, next.intent).setup().get();
        // Waits until the started screen finishes by itself, having set its result.
        Host.await(device::isFinishing);
        // Drops anything the device screen started, so the result below is the only effect on the
        // caller.
        drain();
        shadowOf(caller).receiveResult(next.intent, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
    }

    /** Forgets the screens started so far: the next one asked for is one started from here on. */
    private static void drain() {
        // Robolectric keeps started intents in one queue shared by all activities, so polling a
        // fresh Activity's shadow removes them all; the loop ends when both queues are empty.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        while (shadowOf(any).getNextStartedActivity() != null || shadowOf(any).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    /** The system camera or cropper writes the picture where the caller asked and answers OK. */
    private static void photo(Activity caller, File picture) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        // The caller chooses where the picture goes through EXTRA_OUTPUT; the file is copied
        // there, replacing any earlier one.
        Uri out = next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        Files.copy(picture.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        drain();
        // Answers OK with an empty intent, since the picture is already at the requested path.
        shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Posts the request XML as the requestXml form field to the app's gateway and returns the raw
     * response.
     */
    private static String gateway(String requestXml) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("requestXml", requestXml);
        return HttpUtil.postMethod("https://app.example/unifiedAction.do", form);
    }

    /** The status FragmentMy takes from the server (UserInfoQuery) into the app. */
    private static void refreshAuthFlag() throws Exception {
        // The answer's data element holds JSON; resultBean.authenFlag is saved for the app as the
        // screens' status.
        String data = APIXmlParse.getStr4Xml(gateway(ApiLoginHelper.getAuthFlag(RuntimeEnvironment.getApplication())), "data");
        CBAPIHelper.setAuthFlag(RuntimeEnvironment.getApplication(),
                new JSONObject(data).getJSONObject("resultBean").getString("authenFlag"));
    }

    private void idCard(String name, String idnum) {
        // Values the OCR stub returns for the next ID-card photo; validto is what the details step
        // saves as the user's validDate.
        System.setProperty("stub.ocr.name", name);
        System.setProperty("stub.ocr.idnum", idnum);
        System.setProperty("stub.ocr.nation", "汉");
        System.setProperty("stub.ocr.address", "北京市东城区景山前街4号");
        System.setProperty("stub.ocr.authority", "北京市公安局东城分局");
        System.setProperty("stub.ocr.validfrom", "20150101");
        System.setProperty("stub.ocr.validto", "20350101");
    }

    // ---- jobs ----

    @Test
    public void personalCentreShowsTheQuotasAndUploadsTheHeadImage() throws Exception {
        // Quotas in the Store are in units that display divided by 1,000,000: 2500000 shows as
        // 2.50 and 5000000 as 5.00.
        store.account(user).t0Quota = 2500000;
        store.speedLoanLimits.put(user, 5000000L);
        // Merchant status P is shown on the centre's status line.
        store.merchantStatus.put(user, "P");
        CommonActivity centre = open(CommonActivity.TYPE_PERSON_CENCER, null);
        Host.await(() -> "2.50万元".equals(text(centre, R.id.magnetic_stripe)));
        Host.await(() -> "5.00万元".equals(text(centre, R.id.tv_jsd_total)));
        Host.await(() -> "审核中".equals(text(centre, R.id.tv_status)));
        // The three rates are read from separate views and joined with spaces for a single
        // compare.
        assertEquals("0.6% 0.55% 0.38%", text(centre, R.id.poundage) + " " + text(centre, R.id.poundage_no) + " " + text(centre, R.id.poundage_nfc));

        click(centre, R.id.modify_head_img);
        // The popup's first entry chooses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first).performClick();
        File picture = image(120, 120);
        // First answer is the camera's photo, second is the crop written to its own output; the
        // cropped bytes are then uploaded.
        photo(centre, picture);
        photo(centre, picture);
        Host.awaitToast("上传成功");
        String md5 = MD5Util.MD5(user.mobile, false);
        // Uploads are stored under a path built from the MD5 of the mobile: its first four hex
        // digits, the next four, then the full hash with .jpg.
        byte[] stored = store.uploads.get("/avatar/" + md5.substring(0, 4) + "/" + md5.substring(4, 8) + "/" + md5 + ".jpg");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);
    }

    @Test
    public void settingsRenameTheStoreAndMoveItToAnotherCity() throws Exception {
        // Authenticated status 3, copied into the app by refreshAuthFlag, lets the rename screen
        // open instead of the authentication prompt.
        store.account(user).authenFlag = "3";
        refreshAuthFlag();
        store.merchant(user).storeName = "老店";
        // Province and city codes; the screen preselects the matching spinner entries once their
        // lists load.
        store.storeAreas.put(user, new long[]{440000, 440100});
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.revise_name);
        CommonActivity rename = open(Host.awaitStarted(more));
        Spinner city = (Spinner) rename.findViewById(R.id.spinner_city);
        Host.await(() -> "广州市".equals(city.getSelectedItem()));
        assertEquals("广东省", ((Spinner) rename.findViewById(R.id.spinner_province)).getSelectedItem());
        // The second city in the province list, saved as code 440300.
        city.setSelection(1);
        // A name with '[' is refused before anything is sent.
        type(rename, R.id.fg_modify_civ, "星光[小店");
        click(rename, R.id.view_action_right_tv);
        Host.awaitToast("不能包含特殊字符");
        type(rename, R.id.fg_modify_civ, "新店");
        click(rename, R.id.view_action_right_tv);
        Host.awaitToast("修改成功");
        assertEquals("新店", store.merchant(user).storeName);
        assertArrayEquals(new long[]{440000, 440300}, store.storeAreas.get(user));
    }

    @Test
    public void moreAsksTheUnverifiedToAuthenticateAndGivesTheServiceContacts() throws Exception {
        // The Store's default status for a new user counts as unverified, so guarded entries show
        // a prompt.
        refreshAuthFlag();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.revise_name);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证",
                ((TextView) prompt.findViewById(R.id.text_content)).getText().toString());
        // Cancelling the prompt leaves MoreActivity in front for the next taps.
        prompt.findViewById(R.id.text_cancel).performClick();
        click(more, R.id.contact_customer_service);
        String contacts = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(contacts, contacts.contains("http://www.service-site.example/") && contacts.contains(AppConstants.SERVICE_TEL));

        click(more, R.id.bind_weixin);
        Activity weixin = Robolectric.buildActivity(BindWeixinActivity.class, Host.awaitStarted(more)).setup().get();
        // The left header action closes the bind screen.
        weixin.findViewById(R.id.view_action_left_tv).performClick();
        assertTrue(weixin.isFinishing());
    }

    @Test
    public void rateSettingOpensOnTheNextDaySettlementAloneAndVersionInfoShowsTheInstalledVersion() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.rate_setting);
        CommonActivity rates = open(Host.awaitStarted(more));
        // Only the next-day settlement section is visible; the immediate one is hidden.
        assertEquals(View.VISIBLE, rates.findViewById(R.id.rate_next_day_layout).getVisibility());
        assertEquals(View.GONE, rates.findViewById(R.id.rate_immediately_layout).getVisibility());

        click(more, R.id.version_info);
        CommonActivity version = open(Host.awaitStarted(more));
        // The version screen shows the versionName from the installed package info.
        String installed = more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName;
        assertEquals(installed, text(version, R.id.version_text));
    }

    @Test
    public void noticesListOpensTheNoticeTapped() throws Exception {
        for (String code : new String[]{"0001", "0002"}) {
            Store.Notice notice = new Store.Notice();
            notice.noticeCode = code;
            notice.noticeTitle = "公告" + code;
            notice.noticeContent = "内容" + code;
            // Release times are stored as yyyyMMddHHmmss and the item screen shows them as
            // yyyy-MM-dd HH:mm:ss.
            notice.releaseTime = "20240102030405";
            store.notices.add(notice);
        }
        // The list FragmentMy passes: the server's notices.
        String data = APIXmlParse.getStr4Xml(gateway(ApiLoginHelper.requestNews(RuntimeEnvironment.getApplication())), "data");
        Bundle bundle = new Bundle();
        // The screen takes the parsed notices as a serializable list in the NewBean extra, so the
        // list is copied into an ArrayList.
        bundle.putSerializable("NewBean", new ArrayList<>(JsonUtil.getInstance().get(data, NewsBean.class).getResultBean()));
        CommonActivity news = open(CommonActivity.TYPE_NEWS, bundle);
        ListView list = (ListView) news.findViewById(R.id.lv_news);
        // Position 1 is the second notice, code 0002, so the list has no header row before it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CommonActivity item = open(Host.awaitStarted(news));
        assertEquals("公告0002", text(item, R.id.tv_item_title));
        assertEquals("内容0002", text(item, R.id.tv_item_content));
        assertEquals("2024-01-02 03:04:05", text(item, R.id.tv_item_time));
    }

    @Test
    public void realNameByOcrAndLivenessGoesToReview() throws Exception {
        idCard("张三", "110101199003070011");
        CommonActivity upload = open(CommonActivity.TYPE_UPLOAD_ID, null);
        // Front and back photos each go to the OCR screen, which answers from the stub.ocr
        // properties.
        click(upload, R.id.iv_id_font);
        relay(upload);
        click(upload, R.id.iv_id_back);
        relay(upload);
        click(upload, R.id.btn_ok);
        // The details screen is filled from the OCR result; the user adds an email.
        CommonActivity details = open(Host.awaitStarted(upload));
        assertEquals("110101199003070011", text(details, R.id.et_identity));
        type(details, R.id.et_email, "zhang@example.com");
        click(details, R.id.btn_ok);
        CommonActivity handheld = open(Host.awaitStarted(details));
        // Confirming the details has saved the OCR name and valid-to date to the user.
        assertEquals("张三", user.realName);
        assertEquals("20350101", user.validDate);

        click(handheld, R.id.img_profile);
        relay(handheld);
        click(handheld, R.id.btn_auth_finish);
        // Finishing after the handheld photo puts the account under review, status 2; the dialog
        // then leads to the SN guide.
        Host.await(() -> "2".equals(store.account(user).authenFlag));
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.custom_dialog_btn) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.custom_dialog_btn).performClick();
        assertEquals(CommonActivity.TYPE_SN_GUIDE, shadowOf(handheld).getNextStartedActivity().getIntExtra(CommonActivity.FG_TYPE, 0));
    }

    @Test
    public void manualEntryUploadsThreePhotosForReview() throws Exception {
        CommonActivity input = open(CommonActivity.TYPE_MY_PERSON_INFO, null);
        type(input, R.id.input_info_name, "李四");
        type(input, R.id.input_info_card_num, "440301198506151238");
        ((TextView) input.findViewById(R.id.input_info_date)).setText("20300101");
        type(input, R.id.input_info_email, "li@example.com");
        click(input, R.id.input_info_confirm_btn);
        CommonActivity photos = open(Host.awaitStarted(input));
        assertEquals("440301198506151238", user.certPid);

        File picture = image(300, 200);
        // Each of the three photo slots opens a chooser; item 0 leads to the camera, answered by
        // photo().
        for (int id : new int[]{R.id.auth_action_front, R.id.auth_action_back, R.id.auth_action_handheld}) {
            click(photos, id);
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            photo(photos, picture);
        }
        click(photos, R.id.auth_action_submit);
        Host.awaitToast("您的信息已提交，请等待实名认证审核");
        assertEquals("2", store.account(user).authenFlag);
        // One picture is stored per slot.
        assertEquals(3, store.account(user).pictures.size());
    }

    @Test
    public void snGuideThenScannedSnIsBound() throws Exception {
        store.addUser("13700000009", "pwd9");
        store.snSalesmen.put("ABCD1234EFGH5678", "13700000009");
        // A CODE_128 barcode of the SN, drawn black on white into a PNG that the scanner reads
        // through capture.image.
        BitMatrix code = new MultiFormatWriter().encode("ABCD1234EFGH5678", BarcodeFormat.CODE_128, 400, 120);
        BufferedImage barcode = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                barcode.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("snc", ".png");
        ImageIO.write(barcode, "png", file);
        System.setProperty("capture.image", file.getPath());

        CommonActivity guide = open(CommonActivity.TYPE_SN_GUIDE, null);
        click(guide, R.id.sn_next_btn);
        CommonActivity hand = open(Host.awaitStarted(guide));
        click(hand, R.id.view_head_scan_iv);
        // The scanner screen decodes the barcode and returns the SN into the input field.
        relay(hand);
        assertEquals("ABCD1234EFGH5678", text(hand, R.id.sn_et));
        click(hand, R.id.reset_over);
        Intent status = Host.awaitStarted(hand);
        assertEquals(StatueSnActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("SN号:ABCD1234EFGH5678", text(Robolectric.buildActivity(StatueSnActivity.class, status).setup().get(), R.id.sn));
        // Binding records the SN for this user and makes the salesman listed for the SN the user's
        // referrer.
        assertEquals("13700000001", store.snBound.get("ABCD1234EFGH5678"));
        assertEquals("13700000009", user.referrer);
    }

    @Test
    public void qrLoginConfirmsTheWaitingWebLogin() throws Exception {
        Store.OpenLogin login = new Store.OpenLogin();
        login.clientId = "shopweb";
        login.signKey = "k1";
        store.openLogins.put("T100", login);
        // The login payload is URL-style pairs; sign must equal the login's signKey, and name is
        // shown in the screen title.
        String pairs = "tempCode=T100&appId=shopweb&scope=base&redirect_url=https%3A%2F%2Fshop.example%2F&return_param=x&sign=k1&name=商城";
        Bundle bundle = new Bundle();
        // The scanned text carries the pairs Base64-encoded in the code parameter.
        bundle.putString("info", "https://open.paysvc.example/openlogin?code=" + Base64.getEncoder().encodeToString(pairs.getBytes("UTF-8")));
        CommonActivity scan = open(CommonActivity.TYPE_SCAN_LOGIN, bundle);
        assertEquals("授权应用:商城", text(scan, R.id.scan_login_title));
        click(scan, R.id.scan_login_comfirm_btn);
        Host.await(() -> scan.findViewById(R.id.scan_login_success_layout).getVisibility() == View.VISIBLE);
        // Confirming binds the waiting web login to this user's mobile.
        assertEquals("13700000001", login.mobile);
    }

    // ---- rules ----

    @Test
    public void serverStatusIsWhatTheScreensShowAndARefusalIsToldOnce() throws Exception {
        Store.Account account = store.account(user);
        // Status 4 with a remark marks a refused authentication.
        account.authenFlag = "4";
        account.remark = "身份证照片模糊";
        refreshAuthFlag();
        String mobile = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getString(AppConstants.SP_KEY_LASTMOBILE);
        assertEquals("4", CBAPIHelper.getRealNameAuthFlag(RuntimeEnvironment.getApplication(), mobile));
        // After the refusal is shown, the app resets its stored flag; a later refresh then reads
        // the string "null", so the refusal is not shown again.
        CBAPIHelper.setDefaultRealNameAuthFlag(RuntimeEnvironment.getApplication(), mobile);
        refreshAuthFlag();
        assertEquals("null", CBAPIHelper.getRealNameAuthFlag(RuntimeEnvironment.getApplication(), mobile));

        CommonActivity status = open(CommonActivity.TYPE_MY_REAL_NAME, null);
        // The status screen still shows the refusal reason, loaded from the server.
        Host.await(() -> "身份证照片模糊".equals(text(status, R.id.real_auth_reason)));
    }

    @Test
    public void idNumberMustBeValidAndOfAnAdult() throws Exception {
        CommonActivity input = open(CommonActivity.TYPE_MY_PERSON_INFO, null);
        type(input, R.id.input_info_name, "王五");
        // Differs from the number accepted in the OCR test only in the last character, the check
        // digit, and is refused.
        type(input, R.id.input_info_card_num, "110101199003070012");
        click(input, R.id.input_info_confirm_btn);
        Host.awaitToast("请输入正确的身份证号码");
        // Valid, but its birth-date digits make the holder under age, so the age hint is shown.
        type(input, R.id.input_info_card_num, "440301201506151232");
        click(input, R.id.input_info_confirm_btn);
        Host.awaitToast(input.getString(R.string.hint_age));
    }

    @Test
    public void twoOcrFailuresOfferManualEntry() throws Exception {
        System.setProperty("stub.ocr.fail", "fail");
        ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class,
                CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), CommonActivity.TYPE_UPLOAD_ID)).setup();
        // Pausing before the OCR answer and resuming after replays how the screen sees a returning
        // result; after two failures a dialog offers manual entry.
        for (int i = 0; i < 2; i++) {
            click(screen.get(), R.id.iv_id_font);
            relay(screen.pause().get());
            screen.resume();
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting opens the manual person-info screen.
        offer.findViewById(R.id.text_ok).performClick();
        assertEquals(CommonActivity.TYPE_MY_PERSON_INFO, shadowOf(screen.get()).getNextStartedActivity().getIntExtra(CommonActivity.FG_TYPE, 0));
    }

    @Test
    public void snMustBe15Or16Or20LettersAndDigits() throws Exception {
        store.snSalesmen.put("ABCDE1234567890", "13700000001");
        CommonActivity hand = open(CommonActivity.TYPE_MANUAL_INPUT_SN, null);
        // Nineteen characters: refused for length.
        type(hand, R.id.sn_et, "ABCDE12345678901234");
        click(hand, R.id.reset_over);
        Host.awaitToast("请输入15位或16位或20位SN号");
        // Right length but contains '-', refused as not letters and digits.
        type(hand, R.id.sn_et, "ABCDE-123456789");
        click(hand, R.id.reset_over);
        Host.awaitToast("请输入字母和数字");
        type(hand, R.id.sn_et, "abcde1234567890");
        click(hand, R.id.reset_over);
        // Lower-case input is bound as the upper-case SN listed in snSalesmen.
        Host.await(() -> "13700000001".equals(store.snBound.get("ABCDE1234567890")));
    }
}

/*
 * Robolectric tests of the securities account-opening module: a web page in OpenMainActivity sends
 * numbered JSON messages through its "external" JavaScript bridge, and native screens answer by
 * uploading files and evaluating JavaScript on the page. openPage loads the page's HTML and keeps
 * its base message fields, and send calls the bridge the way the page does. next picks up the
 * screen a message started, and awaitPage waits for the page to be told the outcome. The server
 * side's Store.OpenAccount, with its uploads, seats, queue, steps and videos, is cleared before
 * each test and then checked.
 */
package com.rennemex.dianshua;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.thinkive.framework.view.MyWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.tools.OpenPhotoView;
import com.jalvirex.mobile.account.tools.StoragePathLoader;
import com.jalvirex.mobile.video.activities.ApplyWitnessActivity;
import com.jalvirex.mobile.video.activities.SingleWayVideoActivity;
import com.jalvirex.mobile.video.activities.TwoWayVideoActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Securities account opening: the page, its messages and the screens they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountTest {

    /**
     * Host's rule, applied around each test; what it finishes lives in Host.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * The page the entry screen opens; its branch_no matches the "0360" the page's own base
     * reports as orgId.
     */
    private static final String PAGE = "https://account.securities.example:8010/httpsh5/m/openAccount/views/account/"
            + "index.html?sign_channel=2&system_code=0000000012&branch_no=0360";

    /**
     * The account-opening part of Host's Store, cleared in setUp so uploads and seats start empty.
     */
    private Store.OpenAccount state;
    private MyWebView page;
    private OpenMainActivity main;
    /**
     * Message fields the page declares as its "var base" object; send copies them into each
     * message.
     */
    private JsonObject base;

    /**
     * Writes a 64×48 JPEG and a small video file and points the camera stub's system properties at
     * them. It grants the module the permissions it asks for and registers camera 0 so the photo
     * and video screens can open a camera.
     */
    @Before
    public void setUp() throws Exception {
        state = Host.server().store.openAccount;
        state.clear();
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        System.setProperty("stub.camera.photo", photo.getPath());
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), "recorded video".getBytes());
        System.setProperty("stub.camera.video", video.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Opens the page as FragmentNetworkSecurities does, and reads the page's message fields. */
    private void openPage() throws Exception {
        // Built with the same url extra the entry screen puts on its intent, as
        // theEntryCountsTheVisitAndOpensTheAccountPage checks.
        main = Robolectric.buildActivity(OpenMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenMainActivity.class).putExtra("url", PAGE)).setup().get();
        page = (MyWebView) ((ViewGroup) main.findViewById(R.id.fxc_kh_content_main)).getChildAt(0);
        // The page's HTML is fetched from the URL the web view last loaded, read whole by using
        // the start of input as delimiter.
        String html = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // (?s) lets the match span lines, and the lazy match stops at the first "};": from "var
        // base={"orgId":"0360"};" it keeps {"orgId":"0360"}.
        base = JsonParser.parseString(html.replaceAll("(?s).*var base=(\\{.*?\\});.*", "$1")).getAsJsonObject();
    }

    /** Sends a message the way the page does: its fields, with extra ones ("" removes a field). */
    private JsonObject send(int msgId, String... extra) throws Exception {
        JsonObject message = base.deepCopy();
        for (int i = 0; i < extra.length; i += 2) {
            message.remove(extra[i]);
            if (!extra[i + 1].isEmpty()) {
                message.addProperty(extra[i], extra[i + 1]);
            }
        }
        // The bridge's class is not visible here, so callMessage is found and called by
        // reflection.
        Object bridge = shadowOf(page).getJavascriptInterface("external");
        Method call = bridge.getClass().getMethod("callMessage", int.class, String.class);
        call.setAccessible(true);
        String[] answer = new String[1];
        // The call runs on its own thread while the test waits for the answer; a one-element array
        // carries it out of the lambda. A thrown exception becomes its text as the answer.
        new Thread(() -> {
            try {
                answer[0] = (String) call.invoke(bridge, msgId, message.toString());
            } catch (Exception e) {
                answer[0] = String.valueOf(e);
            }
        }).start();
        Host.await(() -> answer[0] != null);
        return JsonParser.parseString(answer[0]).getAsJsonObject();
    }

    /**
     * Takes the next activity main started, checks its class and sets it up.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = Host.awaitStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void awaitPage(String text) {
        // The page hears from native code through evaluated JavaScript, so the last script run is
        // searched for the expected call.
        Host.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(text));
    }

    /** Takes the photo on a photo screen and submits it; returns the secret of the upload the server kept. */
    private String photograph(Activity screen) {
        // surfaceCreated is called by hand because no real surface is created under Robolectric,
        // and the camera needs it before a photo can be taken.
        OpenPhotoView camera = (OpenPhotoView) screen.findViewById(R.id.fxc_kh_face_verify_sv);
        camera.surfaceCreated(camera.getHolder());
        screen.findViewById(R.id.fxc_kh_face_verify_take_photo).performClick();
        Host.await(() -> screen.findViewById(R.id.fxc_kh_face_verify_submit_photo).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.fxc_kh_face_verify_submit_photo).performClick();
        Host.await(() -> !state.uploads.isEmpty());
        // setUp cleared the uploads, so the first key is the secret of this photo's upload.
        return state.uploads.keySet().iterator().next();
    }

    /** A new user logs in and opens the securities entry from the home screen's second tab. */
    private static ActivityController<CommonActivity> openEntry(String mobile, String password) {
        Host.server().store.addUser(mobile, password);
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                Host.awaitStarted(Host.logIn(mobile, password))).setup().get();
        home.mTabHost.setCurrentTab(1);
        Host.await(() -> home.findViewById(com.rennemex.dianshua.R.id.network_securities) != null);
        home.findViewById(com.rennemex.dianshua.R.id.network_securities).performClick();
        return Robolectric.buildActivity(CommonActivity.class, Host.awaitStarted(home)).setup();
    }

    @Test
    public void theEntryCountsTheVisitAndOpensTheAccountPage() throws Exception {
        CommonActivity entry = openEntry("13800001201", "pw1201").get();
        entry.findViewById(com.rennemex.dianshua.R.id.tv_net_account).performClick();
        Intent open = Host.awaitStarted(entry);
        assertEquals(OpenMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PAGE, open.getStringExtra("url"));
        // The visit is recorded under the mobile followed by a space.
        assertTrue(Host.server().store.securitiesVisits.contains("13800001201 "));
        openPage();
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals("0360", base.get("orgId").getAsString());
    }

    @Test
    public void leavingTheEntryBeforeTheVisitIsCountedOpensNothing() throws Exception {
        ActivityController<CommonActivity> entry = openEntry("13800001202", "pw1202");
        entry.get().findViewById(com.rennemex.dianshua.R.id.tv_net_account).performClick();
        // The entry screen is destroyed right after the click, before the visit is recorded, to
        // check that the late answer starts no page.
        entry.pause().stop().destroy();
        Host.await(() -> Host.server().store.securitiesVisits.contains("13800001202 "));
        long end = System.currentTimeMillis() + 1000;
        // A full second passes so the server's answer has time to reach the destroyed screen.
        Host.await(() -> System.currentTimeMillis() > end);  // the answer reaches the closed screen
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
    }

    @Test
    public void headShotIsUploadedAndAnsweredToThePage() throws Exception {
        openPage();
        // imgType "3" asks for a head shot: the handler answers error_no 1, saves the upload under
        // a name ending in the userId plus "_3.jpg", and then calls 60050 on the page with the
        // upload's secret.
        assertEquals(1, send(60013, "imgType", "3").get("error_no").getAsInt());
        String secret = photograph(next(HeadShotActivity.class));
        assertTrue(state.uploads.get(secret).path.endsWith(base.get("userId").getAsString() + "_3.jpg"));
        awaitPage("60050,{\"secret\":\"" + secret);
    }

    @Test
    public void identityPhotoOpensTheIdScreen() throws Exception {
        openPage();
        // imgType "4" opens the ID photo screen instead, with the upload ending "_4.jpg".
        send(60013, "imgType", "4");
        String secret = photograph(next(IdentityPhotoActivity.class));
        assertTrue(state.uploads.get(secret).path.endsWith("_4.jpg"));
        awaitPage("60050,{\"secret\":\"" + secret);
    }

    @Test
    public void faceVerifyUploadsTheFaceAndAnswersThePage() throws Exception {
        openPage();
        // Face verification answers 1 at once and reports the photo's secret later through a 60051
        // call with error_no 0.
        assertEquals(1, send(60008).get("error_no").getAsInt());
        String secret = photograph(next(FaceVerifyActivity.class));
        awaitPage("60051,{\"error_no\":0");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(secret));
    }

    /** Applies for a witness with a seat online and opens the two-way video the queue leads to. */
    private TwoWayVideoActivity witness() throws Exception {
        openPage();
        send(60005);
        ApplyWitnessActivity apply = next(ApplyWitnessActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent video = Host.awaitStarted(apply);
        assertEquals(TwoWayVideoActivity.class.getName(), video.getComponent().getClassName());
        return Robolectric.buildActivity(TwoWayVideoActivity.class, video).setup().get();
    }

    @Test
    public void witnessQueueLeadsToTheTwoWayVideoThatTheSeatCompletes() throws Exception {
        Store.Seat seat = state.addSeat();
        witness();
        // Once the video finishes, the page gets videoFlag "0" and the seat is free again. The
        // user's recorded steps, sorted and without duplicates, must be exactly 1, 4, 6 and 8.
        awaitPage("60052,{\"videoFlag\":\"0\"");
        Host.await(() -> seat.customer == null);
        assertEquals("[1, 4, 6, 8]", new TreeSet<>(state.steps.get(base.get("userId").getAsString())).toString());
    }

    @Test
    public void aHangUpEndsTheWitnessUnfinished() throws Exception {
        Store.Seat seat = state.addSeat();
        // Hanging up during the video reports videoFlag "1" to the page and still frees the seat.
        witness().findViewById(R.id.fxc_kh_two_way_hold_down).performClick();
        awaitPage("60052,{\"videoFlag\":\"1\"");
        Host.await(() -> seat.customer == null);
    }

    @Test
    public void oneWayVideoKeepsItsLengthsAndIsSubmitted() throws Exception {
        openPage();
        // A one-second minimum and a two-second maximum make both limits show within one test.
        send(60006, "shortestTime", "1", "longestTime", "2");
        ActivityController<SingleWayVideoActivity> controller = Robolectric.buildActivity(SingleWayVideoActivity.class,
                Host.awaitStarted(main)).setup();
        // The screen needs window focus, which Robolectric does not give by itself.
        controller.windowFocusChanged(true);
        SingleWayVideoActivity screen = controller.get();
        View record = screen.findViewById(R.id.fxc_kh_single_video_record);
        // The second click stops a recording shorter than 1 s, giving the minimum-length toast; a
        // recording then runs until the 2 s maximum stops it.
        record.performClick();
        record.performClick();
        Host.awaitToast("录制时间不得少于1秒");
        Host.awaitToast("已达到最大录制时长");
        screen.findViewById(R.id.fxc_kh_single_video_upload).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitPage("60052,{\"videoFlag\":\"0\"");
        // The upload holds the stub video's bytes, and the video path stored for the user ends in
        // "openAccount.mp4".
        String path = state.videos.get(base.get("userId").getAsString());
        assertArrayEquals("recorded video".getBytes(), state.uploads.values().iterator().next().data);
        assertTrue(path.endsWith("openAccount.mp4"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void qrImageIsSavedAndTextCopied() throws Exception {
        openPage();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // An 8×8 PNG sent as a data URL with file name "qr" must be saved byte for byte as qr.png
        // in the "开户二维码" folder on the first storage path and added to the gallery.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        byte[] png = image.toByteArray();
        assertEquals(1, send(60017, "base64", "data:image/png;base64," + Base64.getEncoder().encodeToString(png),
                "fileName", "qr").get("error_no").getAsInt());
        File saved = new File(StoragePathLoader.getStoragePaths(main).get(0) + "/开户二维码/qr.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertTrue(HostDevices.Gallery.images.contains(saved.getAbsolutePath()));
        Host.awaitToast("二维码图片保存成功");

        // 60018 puts copyText on the clipboard; here it is the userId.
        send(60018, "copyText", base.get("userId").getAsString());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base.get("userId").getAsString(), clipboard.getText().toString());
    }

    @Test
    public void handlersRefuseMessagesMissingARequiredField() throws Exception {
        openPage();
        // Each handler refuses a message missing a field it needs, mostly with an error_no built
        // from its message id: 60013 without imgType answers -60013. A data URL carrying no real
        // image gives -6001402, and no refused message starts any screen.
        assertEquals(-60013, send(60013, "imgType", "").get("error_no").getAsInt());
        assertEquals("url不能为空", send(60013, "imgType", "3", "url", "").get("error_info").getAsString());
        assertEquals(-60005, send(60005, "orgId", "").get("error_no").getAsInt());
        assertEquals(-6000604, send(60006, "longestTime", "").get("error_no").getAsInt());
        assertEquals(-6000803, send(60008, "requestParamVideo", "").get("error_no").getAsInt());
        assertEquals(-6001402, send(60017, "base64", "data:image/png;base64,AAAA").get("error_no").getAsInt());
        assertEquals(-60018, send(60018).get("error_no").getAsInt());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void applyWitnessShowsEachQueueState() throws Exception {
        openPage();
        send(60005);
        ApplyWitnessActivity apply = next(ApplyWitnessActivity.class);
        TextView notice = (TextView) apply.findViewById(R.id.fxc_kh_two_way_video_notice);
        // An entry ahead with no seat online gives the "seat may be offline" notice; once a seat
        // is added, the user is second in line behind that entry.
        state.queue.add("ahead");
        poll(notice, "坐席可能不在线上，建议稍后尝试");
        Store.Seat seat = state.addSeat();
        poll(notice, "您当前排在第2位");
        state.queue.remove("ahead");
        // With the queue empty but the seat serving another customer, the notice says the seat is
        // busy.
        seat.customer = "another";
        poll(notice, "坐席繁忙,请稍后...");
        seat.customer = null;
        // A free seat that is not accepting leaves the user waiting for the seat to confirm.
        seat.accepting = false;
        poll(notice, "正在等待坐席确认,请稍后...");
        // Hanging up frees the seat, finishes the screen and leaves the queue empty.
        apply.findViewById(R.id.fxc_kh_two_way_hold_down).performClick();
        Host.await(() -> seat.customer == null && apply.isFinishing());
        assertEquals("[]", state.queue.toString());
    }

    /** Lets the next queue request go out and waits for the state it shows. */
    private static void poll(TextView notice, String text) {
        // The notice is cleared first so a state already shown cannot satisfy the wait; 4 s on the
        // main looper lets the next queue request go out.
        notice.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.await(() -> text.contentEquals(notice.getText()));
    }
}

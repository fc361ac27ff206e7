/*
 * Drives MainActivity under Robolectric through its JavaScript bridge and checks the JavaScript
 * the page would receive, the files saved, the intents started and the stubs' recorded state. Each
 * test calls a bridge method, then plays the other side: PermissionActivity via answerPermissions,
 * the camera or picker via answerNext, and a local HTTP server whose reply body is the request
 * path. Work that ends on a background thread is waited for with await, which keeps idling the
 * main looper so posted callbacks run.
 */
package com.welrarix.jzkjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private WebAppBridge bridge;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Granting these up front lets PermissionActivity find nothing missing and answer
        // RESULT_OK without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.setupActivity(MainActivity.class);
        // The page's WebView is the first child of the content view, and the bridge is looked up
        // under the name android that MainActivity registered.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("android");
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is the path without its slash, so GET /png1 answers png1 and a saved file's
            // contents show which URL it came from.
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes();
            // Paths starting with x answer 404, which makes URL.openStream throw in ImageSaver.
            exchange.sendResponseHeaders(body[0] == 'x' ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs the main-thread tasks that are due, such as callbacks posted by ImageSaver's handler.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String js() {
        // Holds only the most recent call, so a later call replaces an earlier one. It is null
        // before any call in this test, which the QR test relies on.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling between polls so results
        // posted to the main looper get delivered. The final assert fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** PermissionActivity answers the request that the bridge started. */
    private void answerPermissions() {
        idle();
        // The bridge's request is the next started intent. Replaying it into a real
        // PermissionActivity and feeding back that activity's result reaches
        // MainActivity.onActivityResult with the request's code.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(permission).getResultCode(),
                shadowOf(permission).getResultIntent());
    }

    /** The camera or picker that MainActivity started answers with this result. */
    private Intent answerNext(Intent result) {
        // Consumes the next started intent, answers it with RESULT_OK and the given data, and
        // returns it so the test can check what was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    private static String read(Object file) throws Exception {
        return new String(Files.readAllBytes(new File(((Uri) file).getPath()).toPath()));
    }

    private Set<String> savedImages() throws Exception {
        Set<String> contents = new HashSet<>();
        // Reads every file in the permanent pictures directory, the one ImageSaver uses by
        // default.
        for (File file : new File(new AppStorageDirs(activity).getPicturesDirectory(true)).listFiles()) {
            contents.add(read(Uri.fromFile(file)));
        }
        return contents;
    }

    /** The Intent inside the chooser that the app started. */
    private Intent shared() throws Exception {
        // Shares start after background downloads, so the chooser is awaited rather than read at
        // once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    private ShadowFingerprintManager fingerprints() {
        // Declares the fingerprint feature before the manager's shadow is taken. That shadow
        // controls hardware, enrolment and scan outcomes.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    @Test
    public void startLoadsPageWithBridge() {
        assertEquals(activity.getString(R.string.app_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(bridge instanceof WebAppBridge);
    }

    @Test
    public void platform() {
        bridge.getPlatform();
        idle();
        assertEquals("javascript:platformCallback('qttx')", js());
    }

    @Test
    public void clipboardTextGoesToPageAndEmptyClipboardDoesNot() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied"));
        bridge.call_clipboard_andriod();
        idle();
        assertEquals("javascript:call_clipboard_back('copied')", js());
        // Calling getPlatform first leaves a known last call. If the empty clipboard sends
        // nothing, the last JavaScript is still platformCallback.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        bridge.getPlatform();
        bridge.call_clipboard_andriod();
        idle();
        assertEquals("javascript:platformCallback('qttx')", js());
    }

    @Test
    public void cacheSizeAndClean() throws Exception {
        File cached = new File(activity.getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 bytes is 1.5 × 1024, so the expected size 1.50KB assumes this file is all the
            // cache holds.
            out.write(new byte[1536]);
        }
        bridge.callAndroidCacheSize();
        idle();
        assertEquals("javascript:getCacheSizeCallBack('1.50KB')", js());
        bridge.callAndroidCleanCache();
        // Checked without idling, so the clean must finish before the bridge call returns.
        assertFalse(cached.exists());
    }

    @Test
    public void deviceId() {
        // Robolectric keeps System and Secure apart; a device reads this moved key from Secure
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "a1b2");
        bridge.callAndroidImie();
        // The permission round trip must finish before the id reaches the page.
        answerPermissions();
        assertEquals("javascript:getDeviceId('a1b2')", js());
    }

    @Test
    public void downloadImageSavesIt() throws Exception {
        bridge.callAndroidDownloadImg(base + "png1");
        answerPermissions();
        // Saving runs on a background thread, so the toast is awaited rather than checked at once.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("png1"), savedImages());
    }

    @Test
    public void missingImageSavesNothingAndShowsNoToast() throws Exception {
        bridge.callAndroidDownloadImg(base + "x404");
        answerPermissions();
        // A failed save gives nothing visible to wait for, so the test sleeps a fixed time and
        // then idles before checking.
        Thread.sleep(500);
        idle();
        // No file is left behind.
        assertEquals(Set.of(), savedImages());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void eachBase64DownloadSavesItsOwnImage() throws Exception {
        for (String image : new String[]{"one", "two"}) {
            bridge.callAndroidDownloadBase64Img("data:image/png;base64,"
                    + Base64.encodeToString(image.getBytes(), Base64.NO_WRAP));
            answerPermissions();
            // Counted before waiting, so each round waits for its own toast rather than the
            // previous one.
            int toasts = ShadowToast.shownToastCount();
            await(() -> ShadowToast.shownToastCount() == toasts + 1);
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Two distinct contents show the second save did not overwrite the first file.
        assertEquals(Set.of("one", "two"), savedImages());
    }

    @Test
    public void shareImage() throws Exception {
        bridge.sharingForAndroid(base + "png1");
        answerPermissions();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("png1", read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void shareImages() throws Exception {
        bridge.sharingMultiImgsForAndroid("[\"" + base + "png1\",\"" + base + "png2\"]");
        answerPermissions();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Order matches the JSON array because MainActivity downloads the URLs one after another.
        assertEquals("png1 png2", read(uris.get(0)) + " " + read(uris.get(1)));
    }

    @Test
    public void shareBySdk() throws Exception {
        bridge.sharingForAndroidBySDK("{title:'T',link:'L',content:'C',image:'I',uid:'U'}");
        idle();
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // ShareSender joins content and link with a newline, giving C\nL.
        assertEquals("C\nL", send.getStringExtra(Intent.EXTRA_TEXT));
        // The bridge keeps the parsed bean, so its title can be read back after sharing.
        assertEquals("T", bridge.getShareBean().getTitle());
    }

    @Test
    public void qrCodeInPhotoGoesToPage() throws Exception {
        // A 200 × 200 black-on-white QR image of hello, plus a plain white image that holds no
        // code.
        BitMatrix matrix = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        bridge.call_qr_andriod();
        answerPermissions();
        // The permission result opens the camera. Answering it with the blank image decodes
        // nothing, so no JavaScript has run yet.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerNext(new Intent().putExtra("data", blank)).getAction());
        assertNull(js());
        bridge.call_qr_andriod();
        answerPermissions();
        // This time decodeQr finds hello, and it goes to call_qr_back.
        answerNext(new Intent().putExtra("data", code));
        assertEquals("javascript:call_qr_back('hello')", js());
    }

    @Test
    public void chosenVideoGoesToPage() {
        bridge.callChooseVideoFromAndroid("");
        answerPermissions();
        // The picker result comes back under request code 210 and goes to chooseVideoCallback. The
        // QN variant uses 211 and chooseVideoQNCallback.
        Intent picker = answerNext(new Intent().setData(Uri.parse("content://media/video/1")));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("video/*", picker.getType());
        assertEquals("javascript:chooseVideoCallback('content://media/video/1')", js());
        bridge.callChooseVideoFromAndroidQN("");
        answerPermissions();
        answerNext(new Intent().setData(Uri.parse("content://media/video/2")));
        assertEquals("javascript:chooseVideoQNCallback('content://media/video/2')", js());
    }

    @Test
    public void refusedPermissionStartsNothing() {
        // With CAMERA denied, PermissionActivity has to ask the system, so it is built by hand and
        // its answer is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        bridge.call_qr_andriod();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        // The system permission request shows up as the next started intent after the
        // PermissionActivity one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A denial gives RESULT_CANCELED, which onActivityResult ignores, so no camera is started.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, shadowOf(permission).getResultCode(),
                shadowOf(permission).getResultIntent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alipayResultGoesToPage() throws Exception {
        bridge.call_ali_andriod("order");
        // Each status is awaited. The first call, made before the status is changed, yields
        // CANCEL, and 9000 yields SUCCESS.
        await(() -> "javascript:payCallback('CANCEL')".equals(js()));
        PayTask.setResultStatus("9000");
        try {
            bridge.call_ali_andriod("order");
            await(() -> "javascript:payCallback('SUCCESS')".equals(js()));
        } finally {
            // The status is static and shared by later tests, so it is reset even if the assertion
            // fails.
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void wechatPaySendsJsonFieldsOnlyWithWechat() {
        bridge.call_wx_andriod("{}");
        idle();
        // With no package named com.tencent.mm installed, the request is refused with this toast.
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        installWechat();
        bridge.call_wx_andriod("{appid:'a',partnerid:'p',prepayid:'w',package:'Sign=WXPay',noncestr:'n',timestamp:'1',sign:'s'}");
        idle();
        // The stub keeps the last request sent, so the JSON fields can be compared with PayReq's
        // in order.
        PayReq req = (PayReq) WXAPIFactory.sentReq;
        assertEquals("a p w Sign=WXPay n 1 s", String.join(" ", req.appId, req.partnerId, req.prepayId,
                req.packageValue, req.nonceStr, req.timeStamp, req.sign));
    }

    @Test
    public void wechatLogin() {
        installWechat();
        bridge.appWxLoginForAndroid();
        idle();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentReq;
        assertEquals("snsapi_userinfo", req.scope);
        // The login request asks for user info and carries the app name plus 登录 as its state.
        assertEquals(activity.getString(R.string.app_name) + "登录", req.state);
    }

    @Test
    public void loginSetsPushAliasAndLogoutRemovesIt() {
        bridge.callAndroidLogined("42");
        // After idling, the stub holds the id as alias and push is not stopped. Logout clears both
        // at once, without idling.
        idle();
        assertEquals("42", JPushInterface.alias);
        assertFalse(JPushInterface.isPushStopped(activity));
        bridge.callAndroidLogouted("42");
        assertNull(JPushInterface.alias);
        assertTrue(JPushInterface.isPushStopped(activity));
    }

    @Test
    public void fingerprintSupportAndEnrolment() {
        // flag serves as both the hardware switch and the enrolled count. At 0 there is no
        // hardware and nothing enrolled, at 1 there is hardware and one fingerprint, and both
        // callbacks report the flag.
        for (int flag = 0; flag < 2; flag++) {
            fingerprints().setIsHardwareDetected(flag == 1);
            fingerprints().setDefaultFingerprints(flag);
            bridge.isSupportFingerprintByAndroid();
            idle();
            assertEquals("javascript:isSupportFingerprintByAndroidCallback('" + flag + "')", js());
            bridge.isNoneEnrolledByAndroid();
            idle();
            assertEquals("javascript:isNoneEnrolledByAndroidCallback('" + flag + "')", js());
        }
    }

    @Test
    public void fingerprintDialog() {
        // Runs before fingerprints() declares the feature or enrols anything, so only a toast
        // appears and no dialog is created.
        bridge.showFingerprintDialogByAndroid();
        idle();
        assertEquals("您还未添加过指纹", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        bridge.showFingerprintDialogByAndroid();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Success closes the dialog. A later mismatch reports 0 but leaves the new dialog open for
        // the button click.
        fingerprints().authenticationSucceeds();
        idle();
        assertEquals("javascript:verifyResultByAndroidCallback('1')", js());
        assertFalse(dialog.isShowing());
        bridge.showFingerprintDialogByAndroid();
        idle();
        fingerprints().authenticationFails();
        idle();
        assertEquals("javascript:verifyResultByAndroidCallback('0')", js());
        // Child 1 of the dialog's layout is the password button, after the hint at 0.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        idle();
        assertEquals("javascript:loginByAndroidCallback()", js());
    }
}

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
import org.robolectric.shadows.ShadowActivity;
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
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("android");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes();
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

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String js() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** PermissionActivity answers the request that the bridge started. */
    private void answerPermissions() {
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(permission).getResultCode(),
                shadowOf(permission).getResultIntent());
    }

    private Set<String> savedImages() throws Exception {
        Set<String> contents = new HashSet<>();
        for (File file : new File(new AppStorageDirs(activity).getPicturesDirectory(true)).listFiles()) {
            contents.add(new String(Files.readAllBytes(file.toPath())));
        }
        return contents;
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
            out.write(new byte[1536]);
        }
        bridge.callAndroidCacheSize();
        idle();
        assertEquals("javascript:getCacheSizeCallBack('1.50KB')", js());
        bridge.callAndroidCleanCache();
        assertFalse(cached.exists());
    }

    @Test
    public void deviceId() {
        // Robolectric keeps System and Secure apart; a device reads this moved key from Secure
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "a1b2");
        bridge.callAndroidImie();
        answerPermissions();
        assertEquals("javascript:getDeviceId('a1b2')", js());
    }
}

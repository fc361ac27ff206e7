/*
 * Hosts the web page in AgentWeb, exposes WebAppBridge to its JavaScript as android, and sends
 * native results back by calling named page functions. Results of activities started for a request
 * return to onActivityResult, which uses the request code to pick the next step. That step is
 * sharing, saving, reporting an id, or opening the camera or a video picker, and it ends by
 * passing decoded QR text or a picked video Uri to the page. Two receivers, registered for the
 * activity's lifetime, forward payment status to the page and bind a login id as the push alias.
 */
package com.welrarix.jzkjapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.just.agentweb.AgentWeb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页面：AgentWeb 加载网页，WebAppBridge 作为 JavaScript 对象 android
 */
public class MainActivity extends Activity {

    private static final int REQUEST_CAMERA = 204;
    private static final int REQUEST_VIDEO = 210;

    private AgentWeb agentWeb;
    private WebAppBridge webAppBridge;

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            agentWeb.getJsAccessEntrace().quickCallJs("payCallback", intent.getStringExtra("status"));
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            // The sequence comes from hashing the id, so the same id always gives the same
            // sequence.
            JPushInterface.setAlias(context, PushAliasUtil.toSequence(id), id);
            JPushInterface.resumePush(context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //允许 file:// Uri 分享给其他应用
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        agentWeb = new AgentWeb(this).go(getString(R.string.app_url));
        webAppBridge = new WebAppBridge(agentWeb, this);
        agentWeb.addJavaObject("android", webAppBridge);
        // Registered only after agentWeb exists, because the pay receiver calls into it.
        register(payReceiver, "action_pay");
        register(loginReceiver, "LOGINED");
    }

    private void register(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the flag keeps broadcasts from other apps out.
            registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused permission or a cancelled camera or picker arrives as a non-OK result and ends
        // here, so nothing further starts.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // For results returned by PermissionActivity this is the string the request carried. It is
        // null for camera and picker results.
        String value = data.getStringExtra("data");
        try {
            switch (requestCode) {
                case 103:
                    shareImages(new JSONArray().put(value), new ArrayList<>(), false);
                    break;
                case 104:
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    break;
                case 105:
                    webAppBridge.saveImage(value);
                    break;
                case 106:
                    webAppBridge.reportDeviceId();
                    break;
                case 107:
                    webAppBridge.saveTempFile();
                    break;
                case 108:
                    // The string must be a JSON array of URLs. A malformed one throws
                    // JSONException, which is only logged.
                    shareImages(new JSONArray(value), new ArrayList<>(), true);
                    break;
                case 110:
                case 111:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                    // Adds 100, so 110 comes back as REQUEST_VIDEO (210) and 111 as REQUEST_VIDEO
                    // + 1 (211). Those two codes then choose the page callback below.
                    startActivityForResult(intent, requestCode + 100);
                    break;
                case REQUEST_CAMERA:
                    // The camera was started without an output Uri, so its result carries a small
                    // Bitmap in the data extra.
                    String text = decodeQr((Bitmap) data.getParcelableExtra("data"));
                    if (text != null) {
                        agentWeb.getJsAccessEntrace().quickCallJs("call_qr_back", text);
                    }
                    break;
                case REQUEST_VIDEO:
                case REQUEST_VIDEO + 1:
                    if (data.getData() != null) {
                        agentWeb.getJsAccessEntrace().quickCallJs(requestCode == REQUEST_VIDEO
                                ? "chooseVideoCallback" : "chooseVideoQNCallback", data.getData().toString());
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 依次下载图片到分享目录，全部保存后调起系统分享
     */
    private void shareImages(JSONArray urls, ArrayList<Uri> uris, boolean multiple) {
        // Recursion ends once every URL has a Uri. For two URLs, the first call downloads index 0
        // and its success downloads index 1. The third call then sees 2 == 2 and shares both in
        // order.
        if (uris.size() == urls.length()) {
            Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.setType("image/*");
            if (multiple) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(intent, null));
            return;
        }
        // Downloads go to the cache directory one at a time. A failure calls the empty onFailed,
        // so the chain stops and nothing is shared.
        new ImageSaver(this, false).save(urls.optString(uris.size()), new ImageSaver.SaveCallback() {
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onSuccess(ImageSaver.SaveResult saveResult) {
                // Runs on the main thread because ImageSaver posts its callbacks there, so the
                // chain and the final startActivity stay on it.
                uris.add(Uri.fromFile(saveResult.getFile()));
                shareImages(urls, uris, multiple);
            }
        });
    }

    /**
     * 识别照片中的二维码，没有则返回 null
     */
    private String decodeQr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Exposes native features to JavaScript in an AgentWeb page through @JavascriptInterface methods,
 * which the WebView calls off the UI thread, so most of them post their work to a main-looper
 * Handler. Permission-gated features start PermissionActivity for a result with a request code
 * from 103 to 111 and usually pass the page's data string along, which leaves the follow-up to
 * MainActivity's result handling. Results reach the page through quickCallJs with named callback
 * functions, or as package-restricted broadcasts for payment and login. The base64 download path
 * writes its payload to temp.txt in the documents directory, and saveTempFile later reads it back
 * and saves the image.
 */
package com.welrarix.jzkjapp;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.just.agentweb.AgentWeb;
import com.welrarix.jzkjapp.library.fingerprint.FingerprintCallback;
import com.welrarix.jzkjapp.library.fingerprint.dialog.FingerprintDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascriptInterface桥
 */

public class WebAppBridge {

    private AgentWeb agentWeb;
    private Context context;
    /**
     * Holds the last share payload parsed by sharingForAndroidBySDK, which getShareBean hands back
     * to the page; it stays null until a share call parses successfully.
     */
    private ShareBean shareBean;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where activities,
     * dialogs and WebView calls are made.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Several methods cast context to Activity and to MainActivity, so it has to be the hosting
     * MainActivity.
     */
    public WebAppBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }


    /**
     * 分享
     *
     * @param data
     */
    @JavascriptInterface
    public void sharingForAndroid(final String data) {
        Log.e("data====",data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Request code 103 tells MainActivity which flow to resume once the storage
                // permission is handled; the raw data string travels in the data extra.
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                intent.putExtra("data",data);
                ((MainActivity)context).startActivityForResult(intent, 103);
            }
        });
    }

    /**
     * 多图分享
     */

    @JavascriptInterface
    public void sharingMultiImgsForAndroid(final String data) {
        Log.e("data====",data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same permission flow as single sharing; only request code 108 distinguishes it.
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                intent.putExtra("data",data);
                ((MainActivity)context).startActivityForResult(intent, 108);
            }
        });
    }

    /**
     * app支付宝支付
     * @param payInfo
     */
    @JavascriptInterface
    public void call_ali_andriod(final String payInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow finishes, so it is subscribed on the
                // io scheduler and its result map is observed back on the main thread.
                Observable
                        .create((ObservableOnSubscribe<Map<String, String>>) emitter -> {
                            PayTask payTask = new PayTask((Activity) context);
                            Map<String, String> result = payTask.payV2(payInfo, true);
                            emitter.onNext(result);
                        })
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) throws Exception {
                        Log.e("accept = ", "accept: " + stringStringMap);
                        // A resultStatus of 9000 maps to SUCCESS and 6001 maps to CANCEL; any
                        // other value, or a missing key, maps to FAIL. Each outcome goes out as an
                        // action_pay broadcast, and setPackage keeps it inside this app.
                        if (stringStringMap.containsKey("resultStatus") && stringStringMap.get("resultStatus").equals("9000")) {
                            Intent intent = new Intent("action_pay");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("status", "SUCCESS");
                            context.sendBroadcast(intent);
                        } else if (stringStringMap.containsKey("resultStatus") && stringStringMap.get("resultStatus").equals("6001")) {
                            Intent intent = new Intent("action_pay");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("status", "CANCEL");
                            context.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("action_pay");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("status", "FAIL");
                            context.sendBroadcast(intent);
                        }
                    }
                });

            }
        });


    }

    /**
     * 微信支付
     * @param result
     */
    @JavascriptInterface
    public void call_wx_andriod(final String result) {
        Log.e("===result==",Thread.currentThread().getName()+" :    "+result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startWechatPay(result);
            }
        });
    }

    /**
     * 调取相机
     */
    @JavascriptInterface
    public void call_qr_andriod() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Asks for storage and camera together, and request code 104 resumes the camera
                // flow in MainActivity; no data extra is sent.
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA});
                ((MainActivity)context).startActivityForResult(intent, 104);
            }
        });
    }

    /**
     * 剪切板
     */
    @JavascriptInterface
    public void call_clipboard_andriod() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Guards against a missing manager, no primary clip and an empty clip; only
                // non-empty text from the first item is passed to call_clipboard_back, so the page
                // gets no callback otherwise.
                if (cm!=null && cm.hasPrimaryClip() && cm.getPrimaryClip() != null) {
                    if (cm.getPrimaryClip().getItemCount() > 0) {
                        CharSequence addedText = cm.getPrimaryClip().getItemAt(0).getText();
                        if (!TextUtils.isEmpty(addedText)) {
                            agentWeb.getJsAccessEntrace().quickCallJs("call_clipboard_back",addedText.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * 调取微信授权：
     */
    @JavascriptInterface
    public void appWxLoginForAndroid() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The WXAPI is created and registered on every call; if WeChat is not installed, a
                // toast is shown and no auth request is sent.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtil.show(context,"您未安装微信");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo is the requested scope, and state carries the app name string
                // followed by a fixed suffix.
                req.scope = "snsapi_userinfo";
                req.state = context.getString(R.string.app_name)+"登录";
                wxApi.sendReq(req);
            }
        });

    }

    /**
     * 返回当前平台 qttx
     */
    @JavascriptInterface
    public void getPlatform() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb!=null) {
                    // Answers the page through platformCallback with the fixed value qttx.
                    agentWeb.getJsAccessEntrace().quickCallJs("platformCallback","qttx");
                }
            }
        });

    }
    /**
     * 检查设备是否支持指纹
     */
    @JavascriptInterface
    public void isSupportFingerprintByAndroid() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb!=null) {
                    // Nested ternary: below API 23 (M) the result is 0 without touching the
                    // fingerprint manager; from M on it is 1 when hardware is detected and 0
                    // otherwise. The page receives the string "1" or "0".
                    int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FingerprintManagerCompat.from(context).isHardwareDetected() ? 1 :0 : 0;
                    String result = flag+"";
                    Log.e("TAG", "isSupport: " + flag);
                    agentWeb.getJsAccessEntrace().quickCallJs("isSupportFingerprintByAndroidCallback",result);
                }
            }
        });

    }

    /**
     * Reports through isNoneEnrolledByAndroidCallback whether any fingerprint is enrolled, as a
     * string flag.
     */
    @JavascriptInterface
    public void isNoneEnrolledByAndroid() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb!=null) {
                    // The flag is 1 when at least one fingerprint is enrolled and 0 when none is.
                    int flag = FingerprintManagerCompat.from(context).hasEnrolledFingerprints() ? 1 : 0 ;
                    String result = flag+"";
                    Log.e("TAG", "isNone: " + flag);
                    agentWeb.getJsAccessEntrace().quickCallJs("isNoneEnrolledByAndroidCallback",result);
                }
            }
        });
    }

    /**
     * Opens the fingerprint dialog and turns its callbacks into JavaScript calls.
     */
    @JavascriptInterface
    public void showFingerprintDialogByAndroid() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no enrolled fingerprints, a toast is shown and no dialog opens, so the page
                // gets no callback in that case.
                if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
                    ToastUtil.show(context,"您还未添加过指纹");
                    return;
                }
                FingerprintDialog dialog = new FingerprintDialog((Activity) context);
                dialog.setHintColor(ContextCompat.getColor(context, R.color.picture_color_grey));
                dialog.setTextColor(ContextCompat.getColor(context, R.color.black));
                dialog.setCancelable(true);
                // onUsePassword calls loginByAndroidCallback, and success and failure report 1 or
                // 0 through showVerifyResult; hardware-unavailable, none-enrolled and cancel send
                // nothing to the page.
                dialog.setCallback(new FingerprintCallback() {

                    @Override
                    public void onUsePassword() {
                        // Posted so that the WebView call runs on the main thread, like the other
                        // callbacks.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (agentWeb!=null) {
                                    agentWeb.getJsAccessEntrace().quickCallJs("loginByAndroidCallback");
                                }
                            }
                        });

                    }

                    @Override
                    public void onSucceeded() {
                        showVerifyResult("1");

                    }

                    @Override
                    public void onHardwareUnavailable() {

                    }

                    @Override
                    public void onFailed() {
                        showVerifyResult("0");
                    }

                    @Override
                    public void onNoneEnrolled() {

                    }

                    @Override
                    public void onCancel() {

                        Log.e("23", "onCancel: ");
                    }
                });
                dialog.show();
            }
        });



    }

    /**
     * 微信支付
     * @param result
     */
    private void startWechatPay(String result) {
        // Builds a WeChat PayReq from the JSON the page sends and submits it.
        PayReq request = new PayReq();
        try {
            // Fields are read with optString, so a missing key becomes an empty string; on a
            // JSONException the trace is printed and execution continues with whatever fields were
            // already set.
            JSONObject jsonObject = new JSONObject(result);
            request.appId = jsonObject.optString("appid");
            request.partnerId = jsonObject.optString("partnerid");
            request.prepayId = jsonObject.optString("prepayid");
            request.packageValue = jsonObject.optString("package");
            request.nonceStr = jsonObject.optString("noncestr");
            request.timeStamp = jsonObject.optString("timestamp");
            Log.e(">>>", "wechatPay: " + jsonObject.optString("timestamp"));
            request.sign = jsonObject.optString("sign");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The app id comes from the payload, so the WXAPI is created and registered with that id
        // on each payment; if WeChat is not installed, a toast is shown and the request is not
        // sent.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, request.appId);
        wxApi.registerApp(request.appId);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(context,"您未安装微信");
            return;
        }
        Log.e(" ============== ", "wechatPay: " + request.toString());
        wxApi.sendReq(request);

    }


    public void reportDeviceId() {

        String android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        Log.e("getImie","getImie: "+android_id);
        agentWeb.getJsAccessEntrace().quickCallJs("getDeviceId",android_id);

    }


    /**
     * 读取临时文件中的图片数据并保存
     */
    public void saveTempFile() {

        // Reads back the payload that callAndroidDownloadBase64Img wrote to temp.txt and saves it
        // as a base64 image; when the file is absent, nothing happens.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorageDirs appStorageDirs = new AppStorageDirs(context);
                    File file = new File(appStorageDirs.getDocumentsDirectory(),"temp.txt");
                    if (file.exists()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        FileReader fileReader = new FileReader(file);
                        BufferedReader bufferedReader = new BufferedReader(fileReader);
                        String content;
                        // readLine drops line breaks, so a payload spread over several lines is
                        // joined into one string before it is decoded.
                        while ((content = bufferedReader.readLine()) != null) {
                            stringBuilder.append(content);
                        }
                        fileReader.close();
                        bufferedReader.close();
                        new ImageSaver(context)
                                .saveBase64(stringBuilder.toString(), new ImageSaver.SaveCallback() {
                                    @Override
                                    public void onFailed(String message) {

                                    }

                                    // Only success gives feedback, as a toast; onFailed is empty.
                                    @Override
                                    public void onSuccess(ImageSaver.SaveResult saveResult) {
                                        ToastUtil.show(context,"保存成功");
                                    }
                                });
                    }


                } catch (Exception e) {
                    // Any exception while reading the file or saving the image is caught here and
                    // printed, so the page never hears about it.
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * Requests read and write storage and forwards data under request code 110, which lets
     * MainActivity tell this variant from the QN one.
     */
    @JavascriptInterface
    public void callChooseVideoFromAndroid(final String data) {
        Log.e("选择视频选择视频选择视频","callChooseVideoFromAndroid: "+data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
                intent.putExtra("data",data);
                ((MainActivity)context).startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * Same as callChooseVideoFromAndroid except for request code 111, which routes the result to
     * the other branch in MainActivity.
     */
    @JavascriptInterface
    public void callChooseVideoFromAndroidQN(final String data) {
        Log.e("选择视频选择视频选择视频","callChooseVideoFromAndroid: "+data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
                intent.putExtra("data",data);
                ((MainActivity)context).startActivityForResult(intent, 111);
            }
        });
    }

    /**
     * 计算缓存大小
     *
     * @param file
     * @return
     */
    private long computeDirSize(File file) {
        // Recursive sum of file lengths; listFiles returns null for a non-directory or an
        // unreadable path, and that counts as 0. Directory entries themselves add nothing.
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return 0;
        }
        long dirSize = 0;
        for (int i = 0; i < fileList.length; i++) {
            // 如果包含文件进行累加下一层的大小
            if (fileList[i].isDirectory()) {
                dirSize += computeDirSize(fileList[i]);
            } else {
                // 累加获取当前文件的大小
                dirSize += fileList[i].length();
            }
        }
        return dirSize;
    }

    /**
     * 单位换算
     *
     * @param size 单位为B
     * @return 返回视适当单位的大小
     */
    private String formatSize(long size) {
        // Divides by 1024 at each step and stops at the first unit whose value is below 1,
        // rounding half up to two decimals. Example: 1536 bytes gives kbsize 1.5 and mbsize under
        // 1, so the result is 1.50KB; 500 bytes gives 500B with no decimals.
        double kbsize = size / 1024.0;
        if (kbsize < 1) {
            return size + "B";
        }
        double mbsize = kbsize / 1024;
        if (mbsize < 1) {
            // Going through Double.toString makes BigDecimal round the printed decimal value and
            // not the full binary expansion of the double.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kbsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gbsize = mbsize / 1024;
        if (gbsize < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(mbsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double tbsize = gbsize / 1024;
        if (tbsize < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gbsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            BigDecimal bigDecimal = new BigDecimal(tbsize);
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }

    }

    /**
     * 清除目录中的缓存文件
     *
     * @param dir
     */
    private void clearDirectory(File dir) {
        // Deletes files recursively but leaves every directory in place, so only file contents are
        // removed and the tree remains.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                clearDirectory(file); // 递归清空子目录
            }
        }
    }



    public void saveImage(String data) {
        new ImageSaver(context).save(data, new ImageSaver.SaveCallback() {
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onSuccess(ImageSaver.SaveResult saveResult) {
                ToastUtil.show(context,"保存成功");
            }
        });
    }

    /**
     * Runs on the calling bridge thread: it removes the JPush alias derived from the id by
     * PushAliasUtil.toSequence, then stops push delivery.
     */
    @JavascriptInterface
    public void callAndroidLogouted(String id) {
        Log.e("--->","callAndroidLogouted: "+id);
        JPushInterface.deleteAlias(context,PushAliasUtil.toSequence(id));
        JPushInterface.stopPush(context);
    }

    @JavascriptInterface
    public void callAndroidLogined(String id) {
        Log.e("--->","callAndroidLogined: "+id);
        // The id is passed on only as a LOGINED broadcast limited to this package.
        Intent intent = new Intent();
        intent.setAction("LOGINED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("id",id);
        context.sendBroadcast(intent);
    }

    /**
     * Measures the app cache directory plus the app_webview directory under /data/data/<package>,
     * summing both totals.
     */
    @JavascriptInterface
    public void  callAndroidCacheSize() {
        // Sizing runs on the calling bridge thread; only the quickCallJs is posted to the main
        // handler.
        long cacheSize = computeDirSize(context.getCacheDir());
        File file = new File("/data/data/" + context.getPackageName()
                + "/app_webview/");
        cacheSize += computeDirSize(file);

        // The formatted string, such as 1.50KB, is what getCacheSizeCallBack receives.
        String size = formatSize(cacheSize);


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                agentWeb.getJsAccessEntrace().quickCallJs("getCacheSizeCallBack",size);
            }
        });
    }

    /**
     * Clears files from the same two directories that callAndroidCacheSize measures, on the
     * calling thread, and sends nothing back to the page.
     */
    @JavascriptInterface
    public void callAndroidCleanCache() {
        clearDirectory(context.getCacheDir());
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/app_webview/"));

    }

    @JavascriptInterface
    public void callAndroidDownloadImg(String data) {
        Log.e("==","callAndroidDownloadImg: "+data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Request code 105 resumes the image download in MainActivity, with the page's
                // data in the extra.
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                intent.putExtra("data",data);
                ((MainActivity)context).startActivityForResult(intent, 105);
            }
        });
    }

    /**
     * 分享
     * @param val
     */
    @JavascriptInterface
    public void sharingForAndroidBySDK(String val) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("===",val);

                try {
                    // Reads title, link, content, image and uid with optString, so absent keys
                    // become empty strings, then stores the bean and hands it to ShareSender; a
                    // parse error keeps the previous shareBean.
                    JSONObject jsonObject = new JSONObject(val);
                    shareBean = new ShareBean();
                    shareBean.setTitle(jsonObject.optString("title"));
                    shareBean.setLink(jsonObject.optString("link"));
                    shareBean.setContent(jsonObject.optString("content"));
                    shareBean.setImage(jsonObject.optString("image"));
                    shareBean.setUid(jsonObject.optString("uid"));
                    ShareSender shareSender = new ShareSender(context);
                    shareSender.share(shareBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Returns the bean from the most recent successful sharingForAndroidBySDK call, or null before
     * any.
     */
    @JavascriptInterface
    public ShareBean getShareBean() {
        return shareBean;
    }

    @JavascriptInterface
    public void callAndroidDownloadBase64Img(String val) {
        // Writes the payload to temp.txt on the calling thread, replacing any earlier file; if the
        // write fails, the permission request below still goes ahead.
        AppStorageDirs appStorageDirs = new AppStorageDirs(context);
        File file = new File(appStorageDirs.getDocumentsDirectory(),"temp.txt");
        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(val);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unlike the other flows, no data extra is attached, so the image is read back from
        // temp.txt after request code 107 (see saveTempFile).
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                ((MainActivity)context).startActivityForResult(intent, 107);
            }
        });
    }

    @JavascriptInterface
    public void callAndroidImie() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests READ_PHONE_STATE under code 106; no data is passed.
                Intent intent = new Intent(context,PermissionActivity.class);
                intent.putExtra("PERMISSIONS",new String[]{Manifest.permission.READ_PHONE_STATE});
                ((MainActivity)context).startActivityForResult(intent, 106);
            }
        });
    }

    /**
     * Posts the verification outcome, 1 for success or 0 for failure, to
     * verifyResultByAndroidCallback on the main thread; nothing is sent if agentWeb is null.
     */
    private void showVerifyResult(final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb!=null) {
                    Log.e("TAG", "result: " + result);
                    agentWeb.getJsAccessEntrace().quickCallJs("verifyResultByAndroidCallback",result);
                }
            }
        });
    }



}

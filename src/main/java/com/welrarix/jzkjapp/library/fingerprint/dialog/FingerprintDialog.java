/*
 * Shows a plain dialog with a hint and a password button, and runs fingerprint authentication
 * while it is open. show starts a scan with a fresh CancellationSignal. Any dismissal, whether by
 * success, the button or cancelling, cancels that signal so the scan stops. Outcomes go to the
 * callback, which must be set before show because every listener uses it without a null check.
 */
package com.welrarix.jzkjapp.library.fingerprint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrarix.jzkjapp.library.fingerprint.FingerprintCallback;

/**
 * 指纹验证弹窗：提示文字和“使用密码登录”按钮，显示时开始验证，关闭时取消验证
 */
public class FingerprintDialog {

    private Activity activity;
    private Dialog dialog;
    private TextView hintView;
    private Button passwordButton;
    private FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        hintView = new TextView(activity);
        hintView.setText("请验证指纹");
        passwordButton = new Button(activity);
        passwordButton.setText("使用密码登录");
        passwordButton.setOnClickListener(v -> {
            callback.onUsePassword();
            dialog.dismiss();
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(hintView);
        layout.addView(passwordButton);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(d -> callback.onCancel());
        dialog.setOnDismissListener(d -> cancellationSignal.cancel());
    }

    public void setHintColor(int color) {
        hintView.setTextColor(color);
    }

    /**
     * Colours the password button only; setHintColor colours the hint.
     */
    public void setTextColor(int color) {
        passwordButton.setTextColor(color);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
        // A new signal per show, since the last one was cancelled when the dialog was dismissed.
        cancellationSignal = new CancellationSignal();
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded();
                dialog.dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match keeps the dialog open and the scan running.
                hintView.setText("指纹不匹配，请重试");
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only these two codes are passed on. Others, such as the cancel error that
                // follows dismissal, are ignored and leave the dialog as it is.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE) {
                    callback.onHardwareUnavailable();
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS) {
                    callback.onNoneEnrolled();
                }
            }
        }, null);
    }
}

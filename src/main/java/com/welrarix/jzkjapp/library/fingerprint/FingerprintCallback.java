/*
 * Outcomes FingerprintDialog reports while verifying a fingerprint; it calls all six methods.
 */
package com.welrarix.jzkjapp.library.fingerprint;

/**
 * 指纹验证回调
 */
public interface FingerprintCallback {

    void onUsePassword();

    void onSucceeded();

    void onHardwareUnavailable();

    void onFailed();

    void onNoneEnrolled();

    void onCancel();
}

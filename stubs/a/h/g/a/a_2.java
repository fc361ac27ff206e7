package a.h.g.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/** Stand-in for the obfuscated FingerprintManagerCompat: hands on to FingerprintManager. */
public class a_2 {

    private final FingerprintManager manager;

    private a_2(FingerprintManager manager) {
        this.manager = manager;
    }

    public static a_2 a(Context context) {
        return new a_2(Build.VERSION.SDK_INT >= 23 ? context.getSystemService(FingerprintManager.class) : null);
    }

    /** isHardwareDetected */
    public boolean b() {
        return manager != null && manager.isHardwareDetected();
    }

    /** hasEnrolledFingerprints */
    public boolean a() {
        return manager != null && manager.hasEnrolledFingerprints();
    }
}

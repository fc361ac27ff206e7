/*
 * Checks each permission named in the PERMISSIONS extra and asks the system only for those not yet
 * granted. It then finishes with RESULT_OK or RESULT_CANCELED, echoing the caller's data extra so
 * the caller can carry on with it.
 */
package com.welrarix.jzkjapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请 PERMISSIONS 中尚未授予的权限，全部授予后带着 data 返回 RESULT_OK
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra("PERMISSIONS")) {
            if (checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing missing means no system prompt at all, and the result is returned at once.
            answer(true);
        } else {
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                answer(false);
                return;
            }
        }
        // An empty grant array, given when the request is interrupted, counts as refused.
        answer(grantResults.length > 0);
    }

    private void answer(boolean granted) {
        setResult(granted ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("data", getIntent().getStringExtra("data")));
        finish();
    }
}

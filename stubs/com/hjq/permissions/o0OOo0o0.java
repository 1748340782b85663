/*
 * Stand-in for the permission library's entry (com.hjq.permissions, obfuscated names of no served library): is-granted check, and a
 * request through the activity (a headless fragment) whose result reaches the callback.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class o0OOo0o0 {

    private final Context context;
    private String[] permissions = new String[0];

    private o0OOo0o0(Context context) {
        this.context = context;
    }

    /** 是否全部已授权 */
    public static boolean oOooOooo(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** with */
    public static o0OOo0o0 O000O00(Context context) {
        return new o0OOo0o0(context);
    }

    /** 要申请的权限 */
    public o0OOo0o0 o0OOo0o0(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /** 发起申请 */
    public void o00o000o(oOooOooo callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        String[] permissions;
        oOooOooo callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean doNotAskAgain = false;
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    doNotAskAgain |= !activity.shouldShowRequestPermissionRationale(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.ooO0oO00(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                callback.ooO0oO00(granted, false);
            }
            callback.oo0OO0O0(denied, doNotAskAgain);
        }
    }
}

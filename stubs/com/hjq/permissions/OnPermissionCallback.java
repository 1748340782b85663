/*
 * Stand-in for the permission library's result callback (com.hjq.permissions, not served).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** 已授权的权限，allGranted 为全部授权 */
    void onGranted(List<String> granted, boolean allGranted);

    /** 被拒绝的权限，doNotAskAgain 为不再询问 */
    default void onDenied(List<String> denied, boolean doNotAskAgain) {
    }
}

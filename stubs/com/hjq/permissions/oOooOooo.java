/*
 * Stand-in for the permission library's result callback (com.hjq.permissions, obfuscated names of no served library).
 */
package com.hjq.permissions;

import java.util.List;

public interface oOooOooo {

    /** 已授权的权限，allGranted 为全部授权 */
    void ooO0oO00(List<String> granted, boolean allGranted);

    /** 被拒绝的权限，doNotAskAgain 为不再询问 */
    default void oo0OO0O0(List<String> denied, boolean doNotAskAgain) {
    }
}

// Stand-in for React Native's com.facebook.react.modules.core.PermissionListener (the RN engine is native and not served here; no JS engine runs).
// Receives a permission request's result.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

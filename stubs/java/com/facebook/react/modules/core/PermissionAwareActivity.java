// Stand-in for React Native's com.facebook.react.modules.core.PermissionAwareActivity (the RN engine is native and not served here; no JS engine runs).
// An activity native modules can ask for permissions.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}

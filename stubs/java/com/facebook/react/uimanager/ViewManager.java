// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the RN engine is native and not served here; no JS engine runs).
// Native views JS can create; the app registers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}

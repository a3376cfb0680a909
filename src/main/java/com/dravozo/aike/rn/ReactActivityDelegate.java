/*
 * Holds the per-page React state for one ReactActivity: the cached host and the root view that
 * onCreate mounts. Each forwarding method checks hasInstance first, so calls made before the
 * engine exists do nothing and return false where a result is expected. onDestroy unmounts the
 * root view before it reports the destroy to the instance manager.
 */
package com.dravozo.aike.rn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

/**
 * ReactActivity 的代理：onCreate 用应用的 ReactNativeHost 创建 ReactRootView，运行 mainComponentName
 * （启动参数取 getLaunchOptions()），放进页面布局的最底层（布局里的加载中/失败视图仍在其上）；
 * 之后把页面的生命周期转给这个 host 的 ReactInstanceManager。
 * host 在第一次使用时取定并保留，AKApplication.hostName 之后再变也不影响本页面。
 */
public class ReactActivityDelegate {
    private final ReactActivity mActivity;
    private final String mMainComponentName;
    private ReactNativeHost mReactNativeHost;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /** 传给 JS 组件的初始参数 */
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        if (mReactNativeHost == null) {
            // The cast requires the Application to implement ReactApplication; otherwise it throws
            // ClassCastException.
            mReactNativeHost = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        }
        return mReactNativeHost;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Without a component name no root view is made, and onDestroy then only informs the
        // instance manager.
        if (mMainComponentName == null) return;
        mReactRootView = new ReactRootView(mActivity);
        mReactRootView.startReactApplication(getReactInstanceManager(), mMainComponentName, getLaunchOptions());
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout passed to setContentView, if there
        // is one.
        View screen = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (screen instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) screen;
            // 重新加载时换掉上一个 delegate 留下的 ReactRootView
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                if (layout.getChildAt(i) instanceof ReactRootView) layout.removeViewAt(i);
            }
            layout.addView(mReactRootView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // When there is no ViewGroup layout, the React view becomes the whole content view.
            mActivity.setContentView(mReactRootView);
        }
    }

    protected void onResume() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostResume(mActivity, mActivity);
        }
    }

    protected void onPause() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostPause(mActivity);
        }
    }

    protected void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            // Nulling the view makes a second onDestroy skip the unmount.
            mReactRootView = null;
        }
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(mActivity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /** 交给 JS 处理返回键时返回 true */
    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onBackPressed();
            // true stops ReactActivity from running its own back; if JS does not use the key, it
            // comes back through invokeDefaultOnBackPressed.
            return true;
        }
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }
}

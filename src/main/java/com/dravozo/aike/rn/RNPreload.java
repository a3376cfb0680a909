/*
 * Warms up React Native ahead of use. preLoadRN checks for a newer bundle and clears all cached
 * React hosts only when a new one succeeds; no update and failure leave them untouched. preRN
 * points the application's host and bundle names at a file path and starts a ReactRootView on the
 * main thread so that bundle loads in advance.
 */
package com.dravozo.aike.rn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;
import com.dravozo.aike.AKApplication;
import com.dravozo.aike.rn.callBack.IUpdateRNBundleCallBack;
import com.dravozo.aike.rn.entity.RNBundleJsonItem;
import com.dravozo.aike.utils.statusbar.OSUtils;

/**
 * RN 的预加载
 */
public class RNPreload {
    public static void preLoadRN(Context context) {
        RNBundleManager.startUpdateRNBundle(context, null, true, new IUpdateRNBundleCallBack() {
            @Override
            public void success(String filePath, RNBundleJsonItem versionInfo) {
                ReactNativeHostManager.removeAllHost();
            }

            @Override
            public void fail(String filePath, String msg, RNBundleJsonItem versionInfo) {
            }

            @Override
            public void noUpdate(String filePath, RNBundleJsonItem versionInfo) {
            }
        });
    }

    public static void preRN(Context context, String filePath, RNBundleJsonItem versionInfo) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String moduleName;
                // Falls back to the module "lxyMain" when versionInfo is null or its module name
                // is empty.
                if (versionInfo == null || TextUtils.isEmpty(versionInfo.getModuleName())) {
                    moduleName = "lxyMain";
                } else {
                    moduleName = versionInfo.getModuleName();
                }
                // Hosts are cleared before the host and bundle names are both set to filePath, and
                // the instance manager used below is fetched only after that.
                ReactNativeHostManager.removeAllHost();
                AKApplication.Companion.getInstance().setHostName(filePath);
                AKApplication.Companion.getInstance().setBundleName(filePath);
                ReactRootView reactRootView = new ReactRootView(context);
                // The view is sized to the full screen but is not added to any parent here.
                reactRootView.setLayoutParams(new FrameLayout.LayoutParams(OSUtils.getScreenWidth(), OSUtils.getScreenHeight()));
                reactRootView.startReactApplication(AKApplication.Companion.getInstance().getReactNativeHost().getReactInstanceManager(), moduleName, null);
            }
        };
        // ReactRootView must be created and started on the UI thread. Calls from other threads are
        // posted to the main looper, while calls already on it run at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }
}

/*
 * The base activity that forwards lifecycle, activity-result, new-intent and back-key callbacks to
 * mDelegate once it exists. Until then each callback runs only the AppCompat default. Subclasses
 * choose the JS component by overriding getMainComponentName, or supply their own delegate through
 * createReactActivityDelegate. As the back-button handler, it lets JS handle the back key first.
 */
package com.dravozo.aike.rn;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * 承载 React Native 页面的 Activity（启动页与 RNActivity 的父类）。
 * needUrl 在 super.onCreate 之前设为 true 时，onCreate 不创建 delegate：子类在确定要加载的 bundle 后
 * 自己创建 mDelegate 并调用其 onCreate（启动页则不创建）。生命周期在 mDelegate 存在后才转给它。
 */
public class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    protected boolean needUrl = false;
    protected ReactActivityDelegate mDelegate;

    /** 要运行的 JS 组件名（AppRegistry 注册的名字） */
    protected String getMainComponentName() {
        // With null, the delegate built in onCreate starts nothing and leaves the layout
        // untouched.
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!needUrl) {
            mDelegate = createReactActivityDelegate();
            mDelegate.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDelegate != null) mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDelegate != null) mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) mDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegate != null) mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The delegate returns true only when a React instance exists, so before the engine
        // starts, intents reach the activity itself.
        if (mDelegate == null || !mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With no React instance yet, the key falls through to the normal back handling.
        if (mDelegate == null || !mDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** JS 没有处理返回键时执行系统的返回 */
    @Override
    public void invokeDefaultOnBackPressed() {
        // This calls the AppCompat back directly; calling this class's onBackPressed would pass
        // the key back to JS again.
        super.onBackPressed();
    }
}

/*
 * Hosts a React Native screen whose component name, bundle URL and initial route come from the
 * query parameters of the launch intent's URI. onCreate shows a spinner and calls loadRNBundle,
 * which asks RNBundleManager for the bundle. Its callback calls loadBundlePath, which stores
 * bundle and host names on the application, may clear cached hosts, then creates the delegate. The
 * delegate's launch options pass URI parameters, common info, bundle path, version and stored
 * login info to JavaScript. Static fields track live instances, and EventBus events drive phone
 * calls, the loading overlay and JS reloads.
 */
package com.dravozo.aike.rn;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravozo.aike.AKApplication;
import com.dravozo.aike.R;
import com.dravozo.aike.recording.RecordingActivityCallbacks;
import com.dravozo.aike.rn.callBack.IUpdateRNBundleCallBack;
import com.dravozo.aike.rn.entity.RNBundleJsonItem;
import com.dravozo.aike.rn.event.ReloadEvent;
import com.dravozo.aike.rn.event.TellCallEvent;
import com.dravozo.aike.rn.event.TellCallPublicEvent;
import com.dravozo.aike.sip.SipManager;
import com.dravozo.aike.utils.FilePermission;
import com.dravozo.aike.utils.SPUtils;
import com.dravozo.aike.utils.TellCallUtil;
import com.dravozo.aike.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RNActivity extends ReactActivity {
    /**
     * Points at the most recently created live instance. onDestroy moves it to the last one still
     * in rnActivitys, or null.
     */
    public static RNActivity rnActivity;
    /**
     * Holds instances that are created but not yet destroyed, in creation order.
     */
    public static List<RNActivity> rnActivitys = new ArrayList<>();
    /**
     * 一定要设置mainComponentName这里的名字要跟index.android.js所注册的名字一样，否则报错“has not been registered”
     * 由于要实现动态bundle更新功能，故此处不直接写死名称，而是采用变量的方式
     */
    private String mainComponentName = "lxyMain";

    /**
     * Set to the part of initPath before '?'; if initPath is empty, loadBundlePath falls back to
     * the bundle path.
     */
    public String hostName = null;
    /**
     * onResume and onPause toggle this. loadBundlePath calls onResume by hand only while it is
     * false.
     */
    private Boolean isPause = false;
    private RecordingActivityCallbacks recordingActivityCallbacks = null;

    @Override
    protected String getMainComponentName() {
        return mainComponentName;
    }

    /**
     * Kept so the delegate, which is built later when the bundle is ready, gets the same saved
     * state.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needUrl = true;
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        //单独记录录音服务
        recordingActivityCallbacks = new RecordingActivityCallbacks();
        recordingActivityCallbacks.onActivityCreated(this, savedInstanceState);
        setContentView(R.layout.activity_rn);
        // The guard matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatusBarUtil.INSTANCE.setTranslucentStatus(this);
        StatusBarUtil.INSTANCE.setStatusBarDarkTheme(this,true);
        rnActivity = this;
        rnActivitys.add(this);
        // The spinner stays until an RN_VIEW_LOADING_DISS or RN_VIEW_LOADING_FAIL string event
        // arrives.
        showLoading();
        loadRNBundle();
    }

    /**
     * 打电话事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallTell(TellCallEvent event) {
        TellCallUtil.Companion.tellCall(this, event.getData(), null);
    }

    /**
     * 打电话事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallPublicTell(TellCallPublicEvent event) {
        TellCallUtil.Companion.tellCallPublic(this, event.getData(), null);
    }

    /**
     * Reruns the whole bundle lookup from the current intent.
     */
    public void loadBundle(View view) {
        loadRNBundle();
    }

    /**
     * Every update callback sets this; getLaunchOptions reads its version as rnVersion.
     */
    private RNBundleJsonItem bundleJsonItem;

    private void loadRNBundle() {
        Intent intent = getIntent();
        String packageUrl = null;
        Uri uri = intent.getData();
        String moduleName = "";
        if (uri != null) {
            moduleName = uri.getQueryParameter("moduleName");
            String path = uri.getQueryParameter("initPath");
            if (!TextUtils.isEmpty(path)) {
                // For example, "home/index?tab=1" gives the hostName "home/index". When initPath
                // is empty, hostName keeps its earlier value.
                hostName = path.split("\\?")[0];
            }
            packageUrl = uri.getQueryParameter("packageUrl");
            if (!TextUtils.isEmpty(packageUrl)) {
                if (packageUrl.indexOf("http") < 0) {
                    packageUrl = "https://" + packageUrl;
                }
            }
        }
        // A missing moduleName parameter comes back null, and TextUtils.isEmpty treats that as
        // empty, so "lxyMain" stays.
        if (!TextUtils.isEmpty(moduleName)) {
            mainComponentName = moduleName;
        }
        AKApplication.Companion.getInstance().setModuleName(mainComponentName);
        // success and fail both reload with update=true, which clears the cached hosts. noUpdate
        // reloads without clearing them.
        RNBundleManager.startUpdateRNBundle(this, packageUrl, true, new IUpdateRNBundleCallBack() {
            @Override
            public void success(String bundleName, RNBundleJsonItem bundleJsonItem) {
                RNActivity.this.bundleJsonItem = bundleJsonItem;
                loadBundlePath(bundleName, true, true);
            }

            @Override
            public void noUpdate(String bundleName, RNBundleJsonItem bundleJsonItem) {
                RNActivity.this.bundleJsonItem = bundleJsonItem;
                loadBundlePath(bundleName, true, false);
            }

            @Override
            public void fail(String bundleName, String error, RNBundleJsonItem bundleJsonItem) {
                RNActivity.this.bundleJsonItem = bundleJsonItem;
                loadBundlePath(bundleName, true, true);
            }
        });
    }

    private void loadBundlePath(String path, Boolean needResume, Boolean update) {
        // The update callback may arrive on another thread. The method posts itself to the UI
        // thread, because it builds the delegate and may call onResume.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> {
                loadBundlePath(path, needResume, update);
            });
            return;
        }
        // A null or empty path falls back to "index.android.bundle".
        String hostPath = "index.android.bundle";
        if (path != null && !path.equals("")) {
            hostPath = path;
        }
        if (TextUtils.isEmpty(hostName)) {
            hostName = hostPath;
        }
        AKApplication.Companion.getInstance().setBundleName(hostPath);
        AKApplication.Companion.getInstance().setHostName(hostName);
        // Cached hosts are dropped only after a fresh download or a failed update.
        if (update) {
            ReactNativeHostManager.removeAllHost();
        }
        // A new delegate is built on every load, so getMainComponentName returns the module name
        // taken from the intent.
        mDelegate = createReactActivityDelegate();
        mDelegate.onCreate(savedInstanceState);
        // The real onResume usually ran before the async callback. Calling it again here resumes
        // the new delegate and the recording callbacks, and posts RN_VIEW_STATE_SHOW once more.
        if (needResume) {
            if (!isPause) {
                onResume();
            }
        }
    }

    private void initRecordPath() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance leaves the list first, so the replacement chosen for rnActivity is never
        // the activity being destroyed.
        rnActivitys.remove(this);
        if (rnActivity == this) {
            rnActivity = rnActivitys.isEmpty() ? null : rnActivitys.get(rnActivitys.size() - 1);
        }
        if (recordingActivityCallbacks != null) {
            recordingActivityCallbacks.onActivityDestroyed(this);
            recordingActivityCallbacks = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Exceptions from SipManager are caught and printed, so they don't break the rest of
        // teardown.
        try {
            SipManager.getInstance(this).destory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null) {
                    // Each query parameter is copied as a string, except initPath, which gets
                    // every other parameter appended. For example, "?initPath=a/b&x=1&y=2" yields
                    // initPath "a/b?x=1&y=2", in the set's iteration order, and x and y are also
                    // copied on their own. An initPath that already contains '?' gets "&x=1"
                    // instead.
                    Set<String> paramSet = uri.getQueryParameterNames();
                    Iterator<String> it = paramSet.iterator();
                    while (it.hasNext()) {
                        String name = it.next();
                        if ("initPath".equals(name)) {
                            String initPath = uri.getQueryParameter(name);
                            for (String otherName : paramSet) {
                                if (!"initPath".equals(otherName)) {
                                    if (initPath.contains("?")) {
                                        initPath += "&" + otherName + "=" + uri.getQueryParameter(otherName);
                                    } else {
                                        initPath += "?" + otherName + "=" + uri.getQueryParameter(otherName);
                                    }
                                }
                            }

                            // An empty initPath is left out of the bundle.
                            if (initPath != null && initPath.length() > 0) {
                                bundle.putString(name, initPath);
                            }
                        } else {
                            bundle.putString(name, uri.getQueryParameter(name));
                        }
                    }
                }
                bundle.putBundle("commonInfo", RNNative.getCommonInfoBundle());
                bundle.putString("hostName", hostName);
                // Any exception from these lookups is swallowed, leaving rnFilePath or rnVersion
                // out but still returning the options.
                try {
                    bundle.putString("rnFilePath", AKApplication.Companion.getInstance().getBundleName());
                    if (bundleJsonItem != null) {
                        bundle.putString("rnVersion", bundleJsonItem.getVersion());
                    }
                } catch (Exception e) {
                }
                // Falls back to "{}" when no login info is stored.
                bundle.putString("loginInfo", SPUtils.Companion.getInstance().getStringSp("app_login_info", "{}"));
                return bundle;
            }
        };
    }

    @Override
    protected void onResume() {
        isPause = false;
        super.onResume();
        if (recordingActivityCallbacks != null) {
            recordingActivityCallbacks.onActivityResumed(this);
        }
        // Posted as a plain String. This activity's own String subscriber receives it too and
        // ignores it.
        EventBus.getDefault().post("RN_VIEW_STATE_SHOW");
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
        EventBus.getDefault().post("RN_VIEW_STATE_DISS");
    }

    /**
     * Only the three loading marks do anything. Other strings, including RN_VIEW_STATE_SHOW and
     * RN_VIEW_STATE_DISS, fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoadingState(String mark) {
        try {
            if ("RN_VIEW_LOADING_SHOW".equals(mark)) {
                showLoading();
            } else if ("RN_VIEW_LOADING_DISS".equals(mark)) {
                hideLoading();
            } else if ("RN_VIEW_LOADING_FAIL".equals(mark)) {
                showFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reload(ReloadEvent event) {
        try {
            String filePath = event.getFilePath();
            // Uses the file path from the event when it is non-empty, otherwise the bundle name
            // stored by loadBundlePath.
            ReactNativeHostManager.refreshJSCache(!TextUtils.isEmpty(filePath) ? filePath : AKApplication.Companion.getInstance().getBundleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showLoading() {
        LinearLayout loading = findViewById(R.id.reactViewLoading);
        loading.setVisibility(View.VISIBLE);
        LinearLayout fail = findViewById(R.id.reactViewFail);
        fail.setVisibility(View.GONE);
        ImageView loading_gif = findViewById(R.id.loading_gif);
        // The image spins 0 to 360 degrees around its center, one turn every 2000 ms; a repeat
        // count of -1 repeats it forever.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);//设置动画持续时间
        animation.setRepeatCount(-1);//设置重复次数
        animation.setFillAfter(true);
        animation.setStartOffset(0);//执行前的等待时间
        loading_gif.setAnimation(animation);
        loading_gif.startAnimation(animation);

    }

    public void hideLoading() {
        Log.i("a", "------hideLoading");
        LinearLayout loading = findViewById(R.id.reactViewLoading);
        loading.setVisibility(View.GONE);
        LinearLayout fail = findViewById(R.id.reactViewFail);
        fail.setVisibility(View.GONE);
    }


    public void showFail() {
        LinearLayout loading = findViewById(R.id.reactViewLoading);
        loading.setVisibility(View.GONE);
        LinearLayout fail = findViewById(R.id.reactViewFail);
        fail.setVisibility(View.VISIBLE);
    }

    @Override
    public Resources getResources() {
        // Every call resets the resources' configuration to defaults, fontScale 1 among them, so
        // system font-size settings don't scale this screen.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * The screen that starts the file picker must use this same request code for the result to
     * reach the callback.
     */
    private static final int RN_FILE_PERMISSION = 111;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked, so the callback also gets data from a cancelled request, which
        // may be null.
        if (requestCode == RN_FILE_PERMISSION) {
            if (FilePermission.INSTANCE.getFilePermissionCallBack() != null) {
                FilePermission.INSTANCE.getFilePermissionCallBack().invoke(data);
            }
        }
    }
}

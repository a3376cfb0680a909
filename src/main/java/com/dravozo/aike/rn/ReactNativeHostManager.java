/*
 * Caches one ReactNativeHost per bundle name for the life of the process, creating each host with
 * the given packages on first request. A host chooses its JS bundle each time it loads. It reads
 * the application's current bundle path and module name, and uses the downloaded file only when
 * the path contains "/bundles" and RNFileUtils.haveValid accepts it; otherwise it falls back to
 * the bundled asset. removeHost and removeAllHost drop cache entries, and refreshJSCache reloads
 * an existing host so that the bundle choice runs again.
 */
package com.dravozo.aike.rn;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.dravozo.aike.AKApplication;
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog;

import java.util.HashMap;
import java.util.List;

public class ReactNativeHostManager {
    /**
     * Keyed by bundleName; a later call with the same key returns the cached host and ignores its
     * packages argument.
     */
    private static HashMap<String, ReactNativeHost> nativeHostHashMap = new HashMap<>();
    public static ReactNativeHost getReactNativeHost(Application application, String bundleName, List<ReactPackage> packages){
        ReactNativeHost nativeHost = nativeHostHashMap.get(bundleName);
        if(nativeHost==null){
           nativeHost =  new ReactNativeHost( application) {
                @Override
                protected String getJSBundleFile() {

                    // The path is read from the application at load time, not taken from
                    // bundleName, so a reload picks up the application's current bundle.
                    String currentBundleName = AKApplication.Companion.getInstance().getBundleName();
                    String moduleName = AKApplication.Companion.getInstance().getModuleName();
                    int index = currentBundleName.indexOf("/bundles");
                    String res = "";

                    if(index<0){
                        res = "assets://index.android.bundle";
                    }else {

                        Boolean haveValidFile = RNFileUtils.haveValid(application,moduleName, currentBundleName);
                        if(haveValidFile) res = currentBundleName;
                        else {
                            res = "assets://index.android.bundle";
                        }
                    }


                    // Each load logs the chosen path under the topic RNUpdate.
                    HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNLoadBundle","fileUrl:"+res);
                    return res;
                }

                @Override
                public boolean getUseDeveloperSupport() {

                    // Developer support is off, so the bundle comes from a file or from assets,
                    // never from a dev server.
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }
            };
            nativeHostHashMap.put(bundleName, nativeHost);
        }

        return nativeHost;
    }

    /**
     * 删除ReactHost
     * @param bundleName bundle唯一ID
     */
    public static void removeHost(String bundleName){

        try {
            nativeHostHashMap.remove(bundleName);
        }catch (Exception ignored) {
        }
    }

    public static void getRNHost(String bundleName){
        nativeHostHashMap.get(bundleName);
    }


    public static void removeAllHost(){
        nativeHostHashMap.clear();

    }

    public static void refreshJSCache(String bundleName) {
        ReactNativeHost nativeHost = nativeHostHashMap.get(bundleName);
        if(nativeHost!=null) {
            // Recreating the context runs getJSBundleFile again; an unknown bundle name does
            // nothing.
            nativeHost.getReactInstanceManager().recreateReactContextInBackground();
        }
    }
}

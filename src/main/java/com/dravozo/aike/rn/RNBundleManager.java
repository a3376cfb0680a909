/*
 * Keeps the React Native bundle for a module up to date by fetching a remote JSON version config,
 * choosing the package entry that applies to the current user, company id or channel, and
 * comparing it with the copy saved beside the installed bundle. getVersionConfigInfo downloads the
 * config on a background thread, caches it, and falls back to that cache when the download fails;
 * getItemFromJsonStr resolves the effective entry. startUpdateRNBundle then downloads and extracts
 * a new package if the version string differs, writes the config into the module folder, and
 * reports success, failure or no-update together with the bundle path to load. getLocalRNFilePath
 * supplies that path, falling back to the bundle in assets when no downloaded bundle exists.
 */
package com.dravozo.aike.rn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravozo.aike.constant.AppConfig;
import com.dravozo.aike.network.NetWorkConfig;
import com.dravozo.aike.rn.callBack.IUpdateRNBundleCallBack;
import com.dravozo.aike.rn.callBack.IVersionConfigCallBack;
import com.dravozo.aike.rn.entity.RNBundleJsonItem;
import com.dravozo.aike.rn.entity.RNVersionConfigInfo;
import com.dravozo.aike.rn.entity.RNVersionGrayConfigItem;
import com.dravozo.aike.rn.entity.RNVersionGrayInfo;
import com.dravozo.aike.rn.entity.RNVersionInfo;
import com.dravozo.aike.utils.ChannelUtils;
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RNBundleManager {

    public static final String default_bundle_url = "assets://index.android.bundle";
    public static final String default_bundle_name = "index.android.bundle";
    public static final String default_module_name = "lxyMain";

    //JS包远程获取地址
    private static final String version_config_url = "https://rn-static.example/app/rn/rn-version.json";

    private static final String version_config_url_test = "https://rn-test.example/app/rn/rn-version.json";
    private static final String version_config_url_dev = "https://rn-test.example/app/rn-dev/rn-version.json";

    /**
     * 远程配置
     */
    private static final String version_config_file_name = "online-config.json";
    /**
     * 开始更新RN包
     *
     * @param context
     */
    public static void startUpdateRNBundle(final Context context) {
        // Convenience overload that uses the default config URL, extracts the package, and reports
        // to no callback.
        startUpdateRNBundle(context, null, true, null);
    }

    public static String getVersionUrl() {
        return NetWorkConfig.url(version_config_url);
    }

    /**
     * 开始更新
     *
     * @param context
     */
    public static void startUpdateRNBundle(final Context context, final String packageUrl,
                                           final Boolean unzip, final IUpdateRNBundleCallBack callBack) {
        HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNStart", "开始执行更新");

        // The config callback runs on the worker thread started by getVersionConfigInfo, so the
        // download, extraction and the caller's callback all run off the calling thread.
        getVersionConfigInfo(context, packageUrl, new IVersionConfigCallBack() {
            @Override
            public void success(RNVersionConfigInfo info) {
                try {
                    // The per-module config copy is what getLocalVersionInfo reads back on the
                    // next run to decide whether an update is needed.
                    String configPath = RNFileUtils.getPackageFolderPath(context, info.getJsonItem().getModuleName()) + "/" + version_config_file_name;

                    RNBundleJsonItem local = getLocalVersionInfo(context, info.getJsonItem().getModuleName());
                    HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNVersionInfo", info.getVersionConfig());

                    // Any case-insensitive difference in the version string triggers an update,
                    // including a remote version lower than the local one; a missing local config
                    // (null) always does.
                    if (local == null || !info.getJsonItem().getVersion().equalsIgnoreCase(local.getVersion())) {
                        String localInfo = "";
                        if (local != null) {
                            try {
                                // Only used to enrich the log line, so a failure here is swallowed
                                // instead of aborting the update.
                                localInfo = local.getVersion() + ",url:" + local.getAndroid();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNHaveUpdate", "有更新开始执行更新," + info.getVersionConfig() + ",localUrl:" + localInfo);

                        //需要更新
                        final String fileName = RNFileUtils.downloadFile(context, info.getJsonItem().getAndroid());

                        // When unzip is false the downloaded file is not extracted and the call is
                        // reported through fail, with the currently installed or assets bundle
                        // path.
                        if (TextUtils.isEmpty(fileName) || fileName.length() <= 0 || !unzip) {
                            HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNDownloadFail", info.getVersionConfig());
                            if (callBack != null) {
                                callBack.fail(getLocalRNFilePath(context, info.getJsonItem().getModuleName()), "", info.getJsonItem());
                            }
                            return;
                        }

                        //解压
                        boolean processRnPackage = RNFileUtils.processRnPackage(context, info.getJsonItem().getModuleName(), fileName);
                        if (!processRnPackage) {
                            HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNUpdateFail", "解压失败");
                            if (callBack != null) {
                                callBack.fail(getLocalRNFilePath(context, info.getJsonItem().getModuleName()), "解压失败", info.getJsonItem());
                            }
                            return;
                        }
                        // Written only after extraction succeeds; if it were written first, a
                        // failed extraction would leave matching versions and the next run would
                        // report no update instead of retrying.
                        RNFileUtils.writeStringToFile(info.getVersionConfig(), configPath);
                        // Reached only after a successful install, before the caller is told the
                        // new bundle path.
                        ReactNativeHostManager.removeAllHost();
                        if (callBack != null) {
                            callBack.success(getLocalRNFilePath(context, info.getJsonItem().getModuleName()), info.getJsonItem());
                        }
                        HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNUpdateSuccess", info.getVersionConfig());
                    } else {
                        HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNNoUpdate", "不需要更新");
                        //不需要更新
                        if (callBack != null) {
                            callBack.noUpdate(getLocalRNFilePath(context, info.getJsonItem().getModuleName()), info.getJsonItem());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNDownloadCatch", e.getMessage());
                    if (callBack != null) {
                        String moduleName = info.getJsonItem() != null ? info.getJsonItem().getModuleName() : default_module_name;
                        callBack.fail(getLocalRNFilePath(context, moduleName), e.getMessage(), info.getJsonItem());
                    }
                }
            }

            @Override
            public void fail(String errorMsg) {
                // Reached when neither the download nor the cached config gave any JSON; the
                // caller still gets a loadable path for the default module.
                HandlePostLog.INSTANCE.postLogBaseTopic("RNUpdate", "RNVersionFail", errorMsg);
                if (callBack != null) {
                    RNBundleJsonItem item = new RNBundleJsonItem();
                    item.setModuleName("lxyMain");
                    callBack.fail(getLocalRNFilePath(context, "lxyMain"), "获取配置文件失败:" + errorMsg
                            , item);
                }
            }
        });
    }

    /**
     * 获取本地 包 json 内容
     *
     * @param context
     * @return
     */
    public static RNBundleJsonItem getLocalVersionInfo(Context context, String moduleName) {
        // A null module name reads the default module's saved config.
        if (moduleName == null) {
            moduleName = "lxyMain";
        }
        // Returns null when the file is missing or unreadable, which startUpdateRNBundle treats as
        // not installed.
        String jsonpath = RNFileUtils.getPackageFolderPath(context, moduleName) + "/" + version_config_file_name;
        String jsonstr = RNFileUtils.readFileToString(jsonpath);
        //Gson解析拿到version和url
        RNBundleJsonItem item = getItemFromJsonStr(jsonstr);
        if (item != null) {
            // Keeps the raw JSON alongside the parsed fields.
            item.setJsonStr(jsonstr);
        }
        return item;
    }

    /**
     * 获取 JS 文件 URL
     *
     * @param context
     * @return
     */
    public static String getLocalRNFilePath(Context context, String moduleName) {
        //拿到本地包的URL，兵判断文件是否存在
        String nowUrl = RNFileUtils.getRNCodePath(context) + "/" +
                moduleName + "/android" + "/index.android.bundle";
        boolean ifbundleExist = false;
        try {
            File f = new File(nowUrl);
            ifbundleExist = (f != null && f.exists());

        } catch (Exception e) {
            // Any error while checking the file also falls back to the assets bundle, so callers
            // always receive a path they can load.
            return default_bundle_url;
        }
        if (!ifbundleExist) return default_bundle_url;

        return nowUrl;
    }

    /**
     * 获取远程配置信息
     *
     * @param context
     * @param callBack
     */
    public static void getVersionConfigInfo(Context context, String packageUrl, IVersionConfigCallBack callBack) {
        // A new thread per call; the callback is invoked from it, never on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String online_url_string = RNBundleManager.getVersionUrl();
                    // A non-empty packageUrl overrides the default config address.
                    if (!TextUtils.isEmpty(packageUrl)) {
                        online_url_string = packageUrl;
                    }
                    URL url = new URL(online_url_string);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("GET");
                    urlConn.connect();
                    final int responseCode = urlConn.getResponseCode();
                    // Any other status code skips the body and goes straight to the cached-config
                    // fallback.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 得到输入流
                        InputStream inputStream = urlConn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                inputStream, "UTF-8"));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        // readLine drops line breaks, so the lines are joined into one string.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        String jsons = sb.toString();
                        // Removes every space, tab and newline, including any inside JSON string
                        // values, before the result is cached and parsed.
                        jsons = jsons.replaceAll(" ", "");
                        jsons = jsons.replaceAll("\n", "");
                        jsons = jsons.replaceAll("\t", "");
                        //也保存一下最新的版本数据
                        String overallpath = RNFileUtils.appendPathComponent(RNFileUtils.getRNCodePath(context), version_config_file_name);
                        RNFileUtils.writeStringToFile(jsons, overallpath);

                        System.out.println("jsons.toString():" + jsons);
                        // isOnline true marks config that came from the network rather than from
                        // the cache.
                        RNBundleManager.getVersionConfigJSONCallBack(context, jsons, true, null, callBack);
                    } else {
                        RNBundleManager.getVersionConfigJSONCallBack(context, null, false, null, callBack);
                    }
                } catch (Exception e) {
                    // The exception is passed on so its message can be reported if the cache is
                    // also empty.
                    RNBundleManager.getVersionConfigJSONCallBack(context, null, false, e, callBack);
                }
            }
        }).start();
    }

    /**
     * 获取到OSS上面的配置文件回调  失败取本地
     *
     * @param jsons
     * @param isOnline
     * @param ex
     * @param callBack
     */
    private static void getVersionConfigJSONCallBack(Context context, String jsons, Boolean isOnline, Exception ex, IVersionConfigCallBack callBack) {

        //OSS下载配置文件 失败 获取一下本地
        if (TextUtils.isEmpty(jsons)) {
            // Empty or null input means the download failed, so the previously cached copy is
            // tried; a read error leaves jsons unchanged.
            try {
                String overallpath = RNFileUtils.appendPathComponent(RNFileUtils.getRNCodePath(context), version_config_file_name);
                jsons = RNFileUtils.readFileToString(overallpath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBack != null) {
            // Success is reported whenever some JSON is available, even if it does not parse; the
            // entry is then null and startUpdateRNBundle handles that in its catch block.
            if (!TextUtils.isEmpty(jsons)) {
                RNVersionConfigInfo versionConfigInfo = new RNVersionConfigInfo();
                versionConfigInfo.setVersionConfig(jsons);
                versionConfigInfo.setOnline(isOnline);
                versionConfigInfo.setJsonItem(getItemFromJsonStr(jsons));
                callBack.success(versionConfigInfo);
            } else {
                //都失败了
                callBack.fail(ex != null ? ex.getMessage() : "");
            }
        }
    }

    /**
     * 根据json字符串 获取 RNBundleJsonItem 实体
     *
     * @param jsonStr
     * @return
     */
    private static RNBundleJsonItem getItemFromJsonStr(String jsonStr) {
        // Empty or null input yields null, which callers treat as no usable entry.
        if (TextUtils.isEmpty(jsonStr)) return null;
        RNBundleJsonItem item = null;
        //Gson解析拿到version和url
        try {

            // The same JSON is parsed twice: once as the flat default entry and once as the
            // wrapper that carries the gray configuration.
            Gson gson = new Gson();
            item = gson.fromJson(jsonStr, RNBundleJsonItem.class);

            RNVersionInfo versionInfo = gson.fromJson(jsonStr, RNVersionInfo.class);

            // Without a gray configuration the flat default entry is returned unchanged.
            if (versionInfo.getGrayConfig() != null) {
                RNVersionGrayInfo grayInfo = versionInfo.getGrayConfig();
                RNVersionGrayConfigItem grayConfigItem = grayInfo.getGray();

                // Overrides are checked in a fixed order and the first match wins: user id map,
                // company id map, the gray entry's user id list, its company id list, then channel
                // map. For example, user id 42 present in the user id map takes that entry even if
                // the channel also matches; only positive user ids and non-empty company ids are
                // looked up.
                if (grayInfo != null && AppConfig.Companion.getUserId() > 0 && grayInfo.getUserIds() != null && grayInfo.getUserIds().containsKey(AppConfig.Companion.getUserId() + "")) {
                    item = grayInfo.getUserIds().get(AppConfig.Companion.getUserId() + "");
                } else if (grayInfo != null && AppConfig.Companion.getCropId().length() > 0 && grayInfo.getCropIds() != null && grayInfo.getCropIds().containsKey(AppConfig.Companion.getCropId())) {
                    item = grayInfo.getCropIds().get(AppConfig.Companion.getCropId());
                } else if (grayInfo != null && AppConfig.Companion.getUserId() > 0 && grayConfigItem != null && grayConfigItem.getUserIds() != null && grayConfigItem.getUserIds().contains(AppConfig.Companion.getUserId() + "")) {
                    // Both list checks return the single shared package entry of the gray item
                    // rather than a per-id entry.
                    item = grayConfigItem.getPackageInfo();
                } else if (grayInfo != null && AppConfig.Companion.getCropId().length() > 0 && grayConfigItem != null && grayConfigItem.getCropIds() != null && grayConfigItem.getCropIds().contains(AppConfig.Companion.getCropId())) {
                    item = grayConfigItem.getPackageInfo();
                } else if (grayInfo != null && grayInfo.getChannels() != null && grayInfo.getChannels().containsKey(ChannelUtils.Companion.getChannel())) {
                    // No match in any check leaves the flat default entry from the first parse in
                    // place.
                    item = grayInfo.getChannels().get(ChannelUtils.Companion.getChannel());
                }

            }
        } catch (Exception e) {
        }
        // Any parse error is swallowed and the entry assigned so far is returned, which is null if
        // the first parse failed.
        return item;
    }


    private static RNVersionInfo getRNVersionJsonStr(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return null;
        //Gson解析拿到version和url
        try {
            Gson gson = new Gson();
            RNVersionInfo item = gson.fromJson(jsonStr, RNVersionInfo.class);
            if (item.getGrayConfig() != null && AppConfig.Companion.getUserId() > 0 && item.getGrayConfig().getUserIds().containsKey(AppConfig.Companion.getUserId() + "")) {

            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * The file side of the downloadable React Native bundles, with every path built under the app's
 * private files directory. downloadFile fetches a zip into a download subfolder. processRnPackage
 * unpacks it into the module's android folder and deletes the zip, and haveValid later checks a
 * bundle path against that exact location. Config JSON is saved and read back as UTF-8 through
 * writeStringToFile and readFileToString. The network and file methods catch exceptions, print
 * them and report failure as null or false.
 */
package com.dravozo.aike.rn;

import android.app.Application;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * RN 包的文件操作。目录结构：
 * <pre>
 * &lt;filesDir&gt;/bundles/online-config.json                           最近一次取到的远程配置
 * &lt;filesDir&gt;/bundles/&lt;moduleName&gt;/online-config.json              该模块已安装包的配置
 * &lt;filesDir&gt;/bundles/&lt;moduleName&gt;/android/index.android.bundle    解压出的 JS 包
 * </pre>
 */
public class RNFileUtils {

    private static final String BUNDLE_NAME = "index.android.bundle";

    /** 下载包的根目录（路径含 /bundles，ReactNativeHostManager 以此认出下载的包） */
    public static String getRNCodePath(Context context) {
        return new File(context.getFilesDir(), "bundles").getAbsolutePath();
    }

    /** 模块目录 */
    public static String getPackageFolderPath(Context context, String moduleName) {
        return appendPathComponent(getRNCodePath(context), moduleName);
    }

    public static String appendPathComponent(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /**
     * 同步下载（在工作线程调用），返回下载到的本地 zip 文件路径；失败返回 null
     */
    public static String downloadFile(Context context, String url) {
        File dir = new File(getRNCodePath(context), "download");
        File file = null;
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            // The local name is the last segment of the URL path, so a path /a/b/mod.zip with
            // query ?v=2 is saved as mod.zip. A later download with the same name overwrites it.
            file = new File(dir, new File(new URL(url).getPath()).getName());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Any status other than 200 returns null before the output file is opened, so no empty
            // file is left behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = new BufferedInputStream(conn.getInputStream());
                 OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so a broken zip is not left in the download folder.
            if (file != null) file.delete();
            return null;
        } finally {
            // finally also runs on the early non-200 return, so the connection is always released.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 把下载的 zip 解压到 &lt;RNCodePath&gt;/&lt;moduleName&gt;/android（先清掉旧包），解压后须有 index.android.bundle
     */
    public static boolean processRnPackage(Context context, String moduleName, String fileName) {
        File zip = new File(fileName);
        File target = new File(getPackageFolderPath(context, moduleName), "android");
        try {
            // Clearing first stops files from an older bundle, which the new zip may lack, from
            // staying beside the new ones.
            deleteDir(target);
            target.mkdirs();
            // The trailing separator makes the prefix test exact: a path under /x/android2 does
            // not match the root /x/android/.
            String root = target.getCanonicalPath() + File.separator;
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File f = new File(target, entry.getName());
                    // Entries whose canonical path lands outside the target, such as ../../x, are
                    // skipped instead of written.
                    if (!f.getCanonicalPath().startsWith(root)) continue;
                    if (entry.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    // Parent folders are made for each file because a zip need not list directory
                    // entries before their files.
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        // copy stops at the end of the current entry, because ZipInputStream
                        // returns -1 there. Closing out leaves the zip stream open for the next
                        // entry.
                        copy(in, out);
                    }
                }
            }
            // Success requires index.android.bundle at the top of the unpacked tree; a zip that
            // nests it one folder deeper yields false.
            return new File(target, BUNDLE_NAME).isFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The zip is deleted whether unpacking worked or not, so a failed package has to be
            // downloaded again.
            zip.delete();
        }
    }

    public static boolean writeStringToFile(String content, String path) {
        File file = new File(path);
        // Missing parent folders are created so the first save into a new module folder works.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates an existing file, so afterwards it holds only the new
            // content.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 文件内容；文件不存在或读不了时返回 null */
    public static String readFileToString(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 下载的包可用：是 moduleName 的包且文件非空 */
    public static boolean haveValid(Application application, String moduleName, String bundlePath) {
        File file = new File(bundlePath);
        File expected = new File(new File(getPackageFolderPath(application, moduleName), "android"), BUNDLE_NAME);
        // File.equals compares the path as written, not its canonical form. A spelling with an
        // extra ./ segment, a bundle in another folder, or an empty file is rejected.
        return file.equals(expected) && file.isFile() && file.length() > 0;
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    private static void deleteDir(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // delete then removes the file or the now-empty folder.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteDir(c);
        f.delete();
    }
}

// Stand-in for com.facebook.soloader.SoLoader (React Native's native library loader). The served
// 0.10.5 throws in init under Robolectric (the app has no nativeLibraryDir), and no .so files exist
// on this JVM (the RN stand-in runs no native code), so init has no library folders to set up.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}

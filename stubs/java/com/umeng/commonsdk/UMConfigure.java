// Stand-in for com.umeng.commonsdk.UMConfigure (UMeng's statistics SDK; its service can't be reached
// from here, and the served common 9.8.9 fails bytecode verification under Robolectric). Nothing is
// reported anywhere, so init has nothing to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}

// Stand-in for the one-click sign-in SDK (a carrier service that vouches for the device's own phone
// number; neither the SDK nor the service can be had here). init keeps the app id; getLoginToken
// hands back a token for this device's number (read from TelephonyManager). The backend stand-in
// takes that number as the token and signs in the account with that phone.
package com.dravozo.stub.onelogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class OneLoginSdk {
    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;

    public interface Callback {
        void onResult(int code, String result);
    }

    private static Context appContext;

    public static synchronized void init(Context context, String appId, Callback callback) {
        appContext = context.getApplicationContext();
        callback.onResult(CODE_OK, appId);
    }

    /** result: the token when code is CODE_OK, else why there is none */
    public static void getLoginToken(Callback callback) {
        Context context;
        synchronized (OneLoginSdk.class) {
            context = appContext;
        }
        if (context == null) {
            callback.onResult(CODE_FAIL, "一键登录未初始化");
            return;
        }
        String number;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            callback.onResult(CODE_FAIL, "没有读取本机号码的权限");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            callback.onResult(CODE_FAIL, "未取得本机号码");
            return;
        }
        callback.onResult(CODE_OK, number);
    }
}

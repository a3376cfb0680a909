/*
 * Logs the "reason" string extra of each broadcast it receives and matches it against "homekey"
 * and "recentapps", whose cases take no action.
 */
package com.dravozo.aike.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecentlyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        Log.i("","appreason:"+reason);
        // Switching on a null String throws NullPointerException, so broadcasts without the extra
        // are only logged.
        if(reason != null) {
            switch (reason) {
                case "homekey":
                    //点击Home键
                    break;
                case "recentapps":
                    //点击任务按钮
                    break;
            }
        }
    }
}

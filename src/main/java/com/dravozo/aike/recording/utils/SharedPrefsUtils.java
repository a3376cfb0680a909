/*
 * Keeps string values in a private SharedPreferences file, each with an optional expiry time. put
 * writes value.toString() under the key and, when an expiry is given, a long under "<key>_expiry".
 * get reads both, and once that time has passed it deletes both entries and returns null.
 */
package com.dravozo.aike.recording.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils
{

    private static final String DEFAULT_NAME = "share_have_expiry_time";

    /**
     * 无期限
     */
    private static final long DEFAULT_EXPIRY = -1L;

    private SharedPreferences prefs;

    public SharedPrefsUtils(Context context)
    {
        prefs = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The expiry is an absolute time in epoch milliseconds, because get compares it with
     * System.currentTimeMillis(); any value of -1 or less stores no expiry. A null value is
     * ignored, so the old entry stays.
     */
    public void put(String key, Object value, long expiry)
    {
        if (value == null)
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value.toString());
        // 设了有效期，才写存到期时间点
        if (expiry > DEFAULT_EXPIRY)
        {
            editor.putLong(key + "_expiry", expiry);
        }
        editor.apply();
    }

    /**
     * Returns null when the key is absent or expired. For example, with expiry 1000 and a current
     * time of 1500, both keys are removed and null is returned.
     */
    public Object get(String key)
    {
        Object ret = prefs.getString(key, null);
        long expiryTime = prefs.getLong(key + "_expiry", DEFAULT_EXPIRY);
        // 无期限，或当前时间尚未到到期时间点
        if (expiryTime == DEFAULT_EXPIRY || expiryTime > System.currentTimeMillis())
        {
            return ret;
        }
        else
        {
            remove(key);
            return null;
        }
    }

    /**
     * Gives "" instead of null for missing or expired keys.
     */
    public String getString(String key)
    {
        Object ret = get(key);
        if (ret != null)
        {
            return ret.toString();
        }
        return "";
    }

    public boolean remove(String key)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.remove(key + "_expiry");
        editor.apply();
        return true;
    }

    public boolean clear()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        return true;
    }


}

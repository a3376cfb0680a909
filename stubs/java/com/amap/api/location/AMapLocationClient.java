// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK; the served jar never
// answers when run on a plain JVM, and its network positioning is a remote service). This one asks
// the device's own LocationManager: a last known fix younger than two minutes is answered at once,
// otherwise the first update from the enabled providers (GPS, network), or an error after the
// option's time-out. Coordinates are the device's own (WGS-84), not converted. Results and errors
// arrive on the main thread as an AMapLocation (error code 0 = success).
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_PROVIDER = 1;
    static final int ERROR_NO_PERMISSION = 2;
    static final int ERROR_TIMEOUT = 3;
    private static final long FRESH_MS = 2 * 60 * 1000;

    private static String apiKey;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = () -> deliver(error(ERROR_TIMEOUT, "定位超时"));

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The key is kept only; the device's own positioning needs none. */
    public static void setApiKey(String key) {
        apiKey = key;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        started = true;
        List<String> providers = new ArrayList<>();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager != null && manager.isProviderEnabled(p)) providers.add(p);
        }
        if (providers.isEmpty()) {
            post(error(ERROR_NO_PROVIDER, "定位服务未开启"));
            return;
        }
        try {
            Location best = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null && System.currentTimeMillis() - best.getTime() < FRESH_MS) {
                post(new AMapLocation(best));
                return;
            }
            for (String p : providers) manager.requestLocationUpdates(p, 1000, 0, updates, Looper.getMainLooper());
            handler.postDelayed(timeout, option.getHttpTimeOut());
        } catch (SecurityException e) {
            post(error(ERROR_NO_PERMISSION, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(timeout);
        if (manager != null) manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void post(AMapLocation location) {
        handler.post(() -> deliver(location));
    }

    private void deliver(AMapLocation location) {
        if (!started) return;
        if (option.isOnceLocation()) stopLocation();
        if (listener != null) listener.onLocationChanged(location);
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation l = new AMapLocation("");
        l.setErrorCode(code);
        l.setErrorInfo(info);
        return l;
    }
}

// Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK; the served jar
// never answers when run on a plain JVM): only the one-shot switch and the time-out are kept.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    private long httpTimeOut = 30000;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    /** How long to wait for a fix, in ms. */
    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }
}

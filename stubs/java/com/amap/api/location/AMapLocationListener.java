// Stand-in for com.amap.api.location.AMapLocationListener (AMap location SDK; the served jar never
// answers when run on a plain JVM): receives one location result.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

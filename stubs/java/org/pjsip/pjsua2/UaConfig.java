// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): user-agent settings.
package org.pjsip.pjsua2;

public class UaConfig {
    private String userAgent = "";

    public void setUserAgent(String ua) { userAgent = ua; }
    public String getUserAgent() { return userAgent; }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a buddy's settings.
package org.pjsip.pjsua2;

public class BuddyConfig {
    private String uri = "";

    public void setUri(String uri) { this.uri = uri; }
    public String getUri() { return uri; }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a buddy's presence.
package org.pjsip.pjsua2;

public class PresenceStatus {
    int status = pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN;
    String statusText = "";

    public int getStatus() { return status; }
    public String getStatusText() { return statusText; }
}

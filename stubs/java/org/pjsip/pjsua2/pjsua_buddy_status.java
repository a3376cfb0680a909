// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): buddy presence states as int constants.
package org.pjsip.pjsua2;

public final class pjsua_buddy_status {
    public final static int PJSUA_BUDDY_STATUS_UNKNOWN = 0;
    public final static int PJSUA_BUDDY_STATUS_ONLINE = 1;
    public final static int PJSUA_BUDDY_STATUS_OFFLINE = 2;
}

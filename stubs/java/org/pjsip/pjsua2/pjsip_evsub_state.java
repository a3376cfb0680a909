// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): presence subscription states as int constants.
package org.pjsip.pjsua2;

public final class pjsip_evsub_state {
    public final static int PJSIP_EVSUB_STATE_NULL = 0;
    public final static int PJSIP_EVSUB_STATE_SENT = 1;
    public final static int PJSIP_EVSUB_STATE_ACCEPTED = 2;
    public final static int PJSIP_EVSUB_STATE_PENDING = 3;
    public final static int PJSIP_EVSUB_STATE_ACTIVE = 4;
    public final static int PJSIP_EVSUB_STATE_TERMINATED = 5;
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a buddy's subscription state and presence.
package org.pjsip.pjsua2;

public class BuddyInfo {
    int subState = pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
    final PresenceStatus presStatus = new PresenceStatus();

    public int getSubState() { return subState; }
    public PresenceStatus getPresStatus() { return presStatus; }
}

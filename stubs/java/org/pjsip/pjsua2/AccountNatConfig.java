// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): an account's NAT settings.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled;

    public void setIceEnabled(boolean on) { iceEnabled = on; }
    public boolean getIceEnabled() { return iceEnabled; }
}

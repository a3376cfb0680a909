// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): an account's video settings.
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    private boolean autoTransmitOutgoing, autoShowIncoming;

    public void setAutoTransmitOutgoing(boolean on) { autoTransmitOutgoing = on; }
    public boolean getAutoTransmitOutgoing() { return autoTransmitOutgoing; }
    public void setAutoShowIncoming(boolean on) { autoShowIncoming = on; }
    public boolean getAutoShowIncoming() { return autoShowIncoming; }
}

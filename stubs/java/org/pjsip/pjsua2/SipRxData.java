// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a received SIP message.
package org.pjsip.pjsua2;

public class SipRxData {
    private final String wholeMsg, srcAddress;

    SipRxData(String wholeMsg, String srcAddress) {
        this.wholeMsg = wholeMsg;
        this.srcAddress = srcAddress;
    }

    public String getWholeMsg() { return wholeMsg; }
    public String getSrcAddress() { return srcAddress; }
}

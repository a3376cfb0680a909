// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a call's media counts and flags.
package org.pjsip.pjsua2;

public class CallSetting {
    public long getAudioCount() { return 1; }
    public long getVideoCount() { return 0; }
    public long getFlag() { return 0; }
    public long getReqKeyframeMethod() { return 0; }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): given to Call.onCallState.
package org.pjsip.pjsua2;

public class OnCallStateParam {
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): call roles as int constants (UAS: the call came in).
package org.pjsip.pjsua2;

public final class pjsip_role_e {
    public final static int PJSIP_ROLE_UAC = 0;
    public final static int PJSIP_ROLE_UAS = 1;
}

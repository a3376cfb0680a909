// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): media types as int constants.
package org.pjsip.pjsua2;

public final class pjmedia_type {
    public final static int PJMEDIA_TYPE_NONE = 0;
    public final static int PJMEDIA_TYPE_AUDIO = 1;
    public final static int PJMEDIA_TYPE_VIDEO = 2;
}

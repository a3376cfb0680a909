// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a media port of the conference bridge.
package org.pjsip.pjsua2;

public class Media {
}

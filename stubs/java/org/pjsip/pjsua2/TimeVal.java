// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a duration in seconds and milliseconds.
package org.pjsip.pjsua2;

public class TimeVal {
    private final long sec, msec;

    TimeVal(long millis) {
        sec = millis / 1000;
        msec = millis % 1000;
    }

    public long getSec() { return sec; }
    public long getMsec() { return msec; }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): where and how long an account registers (timeout in seconds, 300 by default).
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";
    private long timeoutSec = 300;

    public void setRegistrarUri(String uri) { registrarUri = uri; }
    public String getRegistrarUri() { return registrarUri; }
    public void setTimeoutSec(long sec) { timeoutSec = sec; }
    public long getTimeoutSec() { return timeoutSec; }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a SIP transport's local port (0: any).
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;

    public void setPort(long port) { this.port = port; }
    public long getPort() { return port; }
}

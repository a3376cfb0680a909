// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): an account's credentials and proxies.
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() { return authCreds; }
    public StringVector getProxies() { return proxies; }
}

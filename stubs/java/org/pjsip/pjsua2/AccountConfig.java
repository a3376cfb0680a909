// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): an account's settings.
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public void setIdUri(String uri) { idUri = uri; }
    public String getIdUri() { return idUri; }
    public AccountRegConfig getRegConfig() { return regConfig; }
    public AccountSipConfig getSipConfig() { return sipConfig; }
    public AccountNatConfig getNatConfig() { return natConfig; }
    public AccountVideoConfig getVideoConfig() { return videoConfig; }
}

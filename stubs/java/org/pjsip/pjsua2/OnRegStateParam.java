// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a registration result given to Account.onRegState.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private int code;
    private String reason = "";
    private long expiration;
    private SipRxData rdata;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public long getExpiration() { return expiration; }
    public void setExpiration(long expiration) { this.expiration = expiration; }
    public SipRxData getRdata() { return rdata; }
    public void setRdata(SipRxData rdata) { this.rdata = rdata; }
}

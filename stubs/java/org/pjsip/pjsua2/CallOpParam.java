// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): parameters of answer/hang-up; status code 0 lets the library choose.
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;

    public void setStatusCode(int code) { statusCode = code; }
    public int getStatusCode() { return statusCode; }
}

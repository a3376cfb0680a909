// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a presence buddy. This stand-in has no presence server and the app never creates a
// buddy with the library, so getInfo() fails as it does for a buddy that was not created.
package org.pjsip.pjsua2;

public class Buddy {
    public Buddy() {
    }

    public BuddyInfo getInfo() throws Exception {
        throw new Exception("getInfo: buddy not created");
    }

    public void onBuddyState() {
    }
}

/*
 * A pjsua2 Buddy that keeps its config, turns its presence info into display text, and forwards
 * each state change to MyApp.observer.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

class MyBuddy extends Buddy
    {
        public BuddyConfig cfg;

        MyBuddy(BuddyConfig config)
        {
            super();
            cfg = config;
        }

        /**
         * Returns "?" if getInfo throws and an empty string while the subscription is not active.
         * Otherwise it returns Offline or Unknown from the presence status, or, when the buddy is
         * online, its own status text, falling back to Online if that text is null or empty.
         */
        String getStatusText() {
            BuddyInfo bi;

            try {
                bi = getInfo();
            } catch (Exception e) {
                return "?";
            }

            String status;
            if (bi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
                if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
                    status = bi.getPresStatus().getStatusText();
                    if (status == null || status.length() == 0)
                        status = "Online";
                } else if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
                    status = "Offline";
                } else {
                    status = "Unknown";
                }
            } else {
                status = "";
            }

            return status;
        }

        @Override
        public void onBuddyState() {
            // MyApp.observer is read on each callback, so it must be set before any presence event
            // arrives.
            MyApp.observer.notifyBuddyState(this);
        }
    }

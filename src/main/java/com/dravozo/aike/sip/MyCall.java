package com.dravozo.aike.sip;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * A call: passes call state and media state to MyApp's observer. When the call's audio becomes
 * active it connects the microphone to the call and the call to the speaker (SipManager's mute
 * stops and restarts the microphone side).
 */
public class MyCall extends Call {

    MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < ci.getMedia().size(); i++) {
            CallMediaInfo cmi = ci.getMedia().get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                    && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                AudioMedia am = AudioMedia.typecastFromMedia(getMedia(i));
                AudDevManager audDev = MyApp.ep.audDevManager();
                try {
                    audDev.getCaptureDevMedia().startTransmit(am);
                    am.startTransmit(audDev.getPlaybackDevMedia());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        MyApp.observer.notifyCallMediaState(this);
    }
}

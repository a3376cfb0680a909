/*
 * Drives a pjsua2 SIP client for one Activity through the MyApp wrapper: initSip prepares audio,
 * the camera manager, MyApp and a connectivity receiver, after which register adds accounts. MyApp
 * reports events through the MyAppObserver methods, which handle incoming calls and registration
 * directly and post the other events as Messages to a Handler, so handleMessage runs on the looper
 * of the thread that built this object. At most one call is held in currentCall; answer, hangup
 * and setMute act on it, and other incoming calls are deleted while it is set. Registration
 * results and call info are also published on the default EventBus.
 */
package com.dravozo.aike.sip;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pjsip.PjCameraInfo2;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SipManager implements Handler.Callback, MyAppObserver {
    /**
     * Whether the capture device is detached from the call's audio; setMute compares against it to
     * skip repeated requests, and handlerCall resets it to false for each newly accepted call.
     */
    private Boolean localMute=false;
    /**
     * The single call this manager tracks, or null when idle; set by handlerCall, cleared by
     * hangup and by a DISCONNECTED state in handleMessage.
     */
    private MyCall currentCall=null;

    private List<AccountConfig> accountConfigs = new ArrayList<AccountConfig>();

    private MyApp app = null;
    public MyBroadcastReceiver receiver = null;
    private IntentFilter intentFilter = null;

    private Activity activity;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread constructing
     * SipManager, and every posted Message reaches handleMessage there.
     */
    private final Handler handler = new Handler(this);

    public static final String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.USE_SIP
    };

    /**
     * volatile so that, with the double-checked locking in getInstance, another thread does not
     * see a partly constructed instance.
     */
    private static volatile SipManager mInstance = null;

    public SipManager(Activity activity){
        this.activity=activity;
    }

    /**
     * Only the first call's Activity is kept: a later getInstance(otherActivity) returns the
     * existing instance still bound to the first one. The public constructor bypasses this and
     * yields an independent instance.
     */
    public static SipManager getInstance(Activity context) {
        if (mInstance == null) {
            synchronized (SipManager.class) {
                if (mInstance == null) {
                    mInstance = new SipManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Hangs up the singleton's current call, not this object's, with the 603 Decline status; the
     * two differ only when the constructor was used directly. Any Throwable is printed, so
     * teardown does not throw.
     */
    public void destory(){
        if(mInstance!=null) {
            try {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                mInstance.hangup(prm);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by the first initSip call so that later calls return at once.
     */
    private Boolean isInit=false;

    public void initSip() {
        if(isInit){
            return;
        }
        isInit=true;
        AudioManager audManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audManager.setSpeakerphoneOn(false);
        // The current audio mode is saved, MODE_IN_CALL is set, and the saved mode is restored
        // straight away, so the mode on return equals the one found on entry.
        int mode=audManager.getMode();
        audManager.setMode(AudioManager.MODE_IN_CALL);
        audManager.setMode(mode);
        // The camera manager is handed to pjsip's camera code before MyApp.init runs below.
        PjCameraInfo2.SetCameraManager((CameraManager)(activity.getSystemService(Context.CAMERA_SERVICE)));
        if (app == null) {
            app = new MyApp();
            // MyApp receives this object as its observer and the app's private files directory as
            // a path.
            app.init(this, activity.getFilesDir().getAbsolutePath());
        }
        if (receiver==null) {
            receiver = new MyBroadcastReceiver();
            // Listens for connectivity broadcasts; MyBroadcastReceiver decides whether the network
            // actually changed.
            intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(receiver,intentFilter);
        }
    }

    public MyAccount register(String userName, String password, String domain) {
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:" + userName +"@"+ domain);
        cfg.getRegConfig().setRegistrarUri("sip:" + domain);
        AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
        creds.clear();
        if (userName.length() != 0) {
            // Digest credentials for any realm ("*"), with data type 0 and the password as given.
            creds.add(new AuthCredInfo("Digest", "*", userName, 0, password));
        }
        StringVector proxys = cfg.getSipConfig().getProxies();
        // Any default proxies are cleared; ICE is enabled, and video is sent on outgoing calls and
        // shown for incoming ones without further calls.
        proxys.clear();
        cfg.getNatConfig().setIceEnabled(true);
        cfg.getVideoConfig().setAutoTransmitOutgoing(true);
        cfg.getVideoConfig().setAutoShowIncoming(true);
        return app.addAcc(cfg);
    }

    /**
     * Does nothing when no call is held; exceptions from the call propagate to the caller.
     */
    public void answer(CallOpParam prm) throws Exception {
        if(currentCall!=null) {
            currentCall.answer(prm);
        }
    }

    /**
     * An inactive call is only dropped from currentCall, without hangup or delete; an active one
     * is hung up with prm and its native object deleted before the field is cleared.
     */
    public void hangup(CallOpParam prm) throws Exception {
        if(currentCall!=null) {
            if(currentCall.isActive()){
                currentCall.hangup(prm);
                currentCall.delete();
            }
            currentCall=null;
        }
    }

    /**
     * Switches the system speakerphone route only; the pjsip media connections are untouched.
     */
    public void setSpeark(Boolean isSpeark){
        AudioManager modeManager =(AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        modeManager.setSpeakerphoneOn(isSpeark);
    }

    /**
     * Returns early when mute already matches localMute. With no current call, getInfo throws a
     * NullPointerException that the catch below prints before returning. localMute changes only
     * when an active audio media is found, so a request made before any audio is active leaves it
     * unchanged and a repeated request runs again.
     */
    public void setMute(boolean mute) {
        if ((localMute&&mute) || (!localMute&&!mute)) {
            return;
        }
        // Muting is done by disconnecting the capture device from the call's active audio media

        CallInfo ci = null;
        try {
            ci = currentCall.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (int i=0; i<ci.getMedia().size(); ++i) {
            Media media = currentCall.getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);

            // Only audio media in ACTIVE status that have a media object are connected to or cut
            // from the capture device; video and inactive streams are skipped.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    media != null &&
                    cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                AudioMedia audioMedia = AudioMedia.typecastFromMedia(media);

                try {
                    // Uses the static endpoint shared through MyApp.ep.
                    AudDevManager audManager = MyApp.ep.audDevManager();

                    if (mute) {
                        // Stop data transmission from audio capture device to
                        // the media
                        audManager.getCaptureDevMedia().stopTransmit(audioMedia);
                        localMute = true;
                    } else {
                        // Start data transmission from audio capture device
                        // to the media
                        audManager.getCaptureDevMedia().startTransmit(audioMedia);
                        localMute = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When idle, the new call gets a 180 Ringing response, becomes currentCall and starts unmuted;
     * while a call is held, the newcomer's object is deleted without answering it.
     */
    private void handlerCall(MyCall call) {
        CallOpParam prm = new CallOpParam();
        if(currentCall==null){
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                call.answer(prm);
            } catch (Exception e) {
                // Not ringing: the call is dropped, as a second call is.
                call.delete();
                return;
            }
            currentCall=call;
            localMute=false;
        }else{
            call.delete();
        }
    }

    public MyCall getCurrentCall(){
        return currentCall;
    }

    /**
     * Handles SIP events posted to the handler:
     * 0 exit, 1 incoming call, 2 call state, 3 registration state,
     * 4 buddy state, 5 media state, 6 network change.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 deinitialises MyApp and then kills this process.
        if (msg.what == 0) {
            app.deinit();
            // Force shutdown of this app
            Runtime.getRuntime().gc();
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        } else if (msg.what == MSG_TYPE.CALL_STATE) {
            CallInfo ci = (CallInfo)msg.obj;

            // Events for a call other than currentCall, or arriving after it was cleared, are
            // ignored; this also drops a late DISCONNECTED for a call already removed by hangup.
            if (ci == null || currentCall==null || currentCall.getId()!=ci.getId()) {
                System.out.println("Call state event received, but call info is invalid");
                return true;
            }

            // Deleting and clearing here lets handlerCall accept the next incoming call.
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                currentCall.delete();
                currentCall = null;
            }
            return true;
        } else if (msg.what == MSG_TYPE.CALL_MEDIA_STATE) {
            return true;
        } else if (msg.what == MSG_TYPE.BUDDY_STATE) {
            return true;
        } else if (msg.what == MSG_TYPE.REG_STATE) {
            String state = (String)msg.obj;
            return true;
        } else if (msg.what == MSG_TYPE.INCOMING_CALL) {
            handlerCall((MyCall)msg.obj);
            return true;
        } else if (msg.what == MSG_TYPE.CHANGE_NETWORK) {
            app.handleNetworkChange();
            return true;
        }
        // Returning false lets Handler fall back to its own handleMessage for unknown codes.
        return false;
    }

    /**
     * Reports a change only when a connected network's extra info differs from the last one
     * remembered.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * Empty means no network name is known yet.
         */
        private String conn_name= "";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkChange(context)) {
                // Reaches app.handleNetworkChange through a CHANGE_NETWORK message on the handler.
                notifyChangeNetwork();
            }
        }

        /**
         * check network change
         * @param context
         * @return
         */
        private boolean isNetworkChange(Context context) {
            boolean isChange = false;
            try {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                // Trace: with conn_name "" the first broadcast only stores the extra info, say
                // "A", and reports nothing; a later connected one with "B" returns true and stores
                // "B"; a connected network with null extra info resets conn_name to "". No active
                // network leaves conn_name as it is.
                if (conn_name != null && networkInfo != null && networkInfo.isConnectedOrConnecting() && !conn_name.equalsIgnoreCase("")) {
                    String extraInfo = networkInfo.getExtraInfo();
                    if( extraInfo != null  && false == extraInfo.equalsIgnoreCase(conn_name))  {
                        isChange = true;
                    }
                    if (extraInfo != null) {
                        conn_name = extraInfo;
                    } else {
                        conn_name = "";
                    }
                } else if (conn_name != null && conn_name.equalsIgnoreCase("") && networkInfo != null && networkInfo.getExtraInfo() != null) {
                    conn_name = networkInfo.getExtraInfo();
                }
            } catch (Exception e) {
                // Failures are printed and count as no change.
                e.printStackTrace();
            }
            return isChange;
        }
    }

    /**
     * Handled on the thread delivering the callback, not via the handler, unlike call state and
     * network events.
     */
    @Override
    public void notifyIncomingCall(MyCall call) {
        handlerCall(call);
    }

    @Override
    public void notifyRegState(MyAccount account, OnRegStateParam prm) {
        long expireTime = prm.getExpiration();
        int statusCode = prm.getCode();
        prm.getRdata().getWholeMsg();
        prm.getRdata().getSrcAddress();
        prm.getReason();

        // Only the status code and expiry are copied into a fresh object, so EventBus subscribers
        // see no other fields.
        OnRegStateParam regStateParam=new OnRegStateParam();
        regStateParam.setCode(statusCode);
        regStateParam.setExpiration(expireTime);

        // Any 2xx code counts as success: 200/100 is 2, so the account joins app.accList; a 403
        // gives 4, so the account is shut down and app.regAccount cleared.
        if (statusCode/100==2){
            app.accList.add(account);
        }else{
            try {
                account.shutdown();
                app.regAccount = null;
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Posted for success and failure alike.
        EventBus.getDefault().post(regStateParam);
    }

    @Override
    public void notifyCallState(MyCall call) {
        // Only the held call's events pass; while currentCall is null, every call's events pass
        // and reach EventBus, though handleMessage then ignores them.
        if(currentCall!=null){
            if(call.getId()!=currentCall.getId()){
                return;
            }
        }
        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) { }
        if(ci==null){
            return;
        }
        EventBus.getDefault().post(ci);
        // The same CallInfo goes to EventBus and, through the handler, to handleMessage.
        Message m = Message.obtain(handler, MSG_TYPE.CALL_STATE, ci);
        m.sendToTarget();
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        // No payload, since handleMessage takes no action on media state.
        Message m = Message.obtain(handler, MSG_TYPE.CALL_MEDIA_STATE, null);
        m.sendToTarget();
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        Message m = Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
        m.sendToTarget();
    }

    @Override
    public void notifyChangeNetwork() {
        Message m = Message.obtain(handler, MSG_TYPE.CHANGE_NETWORK, null);
        m.sendToTarget();
    }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): the sound device: its capture and playback ports on the conference bridge.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    public AudioMedia getCaptureDevMedia() {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playback;
    }
}

// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): an audio port of the conference bridge; startTransmit/stopTransmit connect and
// disconnect it to a sink port.
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AudioMedia extends Media {
    final Set<AudioMedia> sinks = Collections.synchronizedSet(new HashSet<>());
    volatile boolean removed;

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (removed || sink.removed) throw new Exception("startTransmit: invalid port");
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        if (removed || sink.removed) throw new Exception("stopTransmit: invalid port");
        sinks.remove(sink);
    }
}

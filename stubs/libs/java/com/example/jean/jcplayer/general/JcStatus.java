// Stand-in for the JcPlayer 2.7 library (com.example.jean.jcplayer, not served by any registry): only the members this app calls.
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

/** The audio being played, its length and the position reached, in milliseconds. */
public class JcStatus {

    private final JcAudio jcAudio;
    private final long duration;
    private final long currentPosition;

    public JcStatus(JcAudio jcAudio, long duration, long currentPosition) {
        this.jcAudio = jcAudio;
        this.duration = duration;
        this.currentPosition = currentPosition;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}

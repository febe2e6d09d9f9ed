// Stand-in for the JcPlayer 2.7 library (com.example.jean.jcplayer, not served by any registry): only the members this app calls.
package com.example.jean.jcplayer;

import com.example.jean.jcplayer.general.JcStatus;

/** Playback events of a JcPlayerView. */
public interface JcPlayerManagerListener {
    void onPreparedAudio(JcStatus status);

    void onCompletedAudio();

    void onPaused(JcStatus status);

    void onContinueAudio(JcStatus status);

    void onPlaying(JcStatus status);

    /** About once a second while playing. */
    void onTimeChanged(JcStatus status);

    void onStopped(JcStatus status);

    void onJcpError(Throwable throwable);
}

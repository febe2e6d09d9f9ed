// Stand-in for the JcPlayer 2.7 library (com.example.jean.jcplayer, not served by any registry): only the members this app calls.
package com.example.jean.jcplayer.general.errors;

import com.example.jean.jcplayer.model.JcAudio;

/** Told when an audio's source can't be played (if the player's listener implements it too). */
public interface OnInvalidPathListener {
    void onPathError(JcAudio jcAudio);
}

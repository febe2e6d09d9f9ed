// Stand-in for the JcPlayer 2.7 library (com.example.jean.jcplayer, not served by any registry): only the members this app calls.
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;
import java.util.ArrayList;
import java.util.List;

/**
 * A play/pause button, the title and a seek bar over a playlist, played with MediaPlayer. The
 * playlist is the list given to initPlaylist itself, so removeAudio also removes from it.
 */
public class JcPlayerView extends LinearLayout {

    private final ImageButton playPause;
    private final TextView title;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            if (listener != null) listener.onTimeChanged(status());
            handler.postDelayed(this, 1000);
        }
    };
    private List<JcAudio> playlist = new ArrayList<>();
    private JcPlayerManagerListener listener;
    private MediaPlayer mediaPlayer;
    private JcAudio current;
    private boolean prepared;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JcPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stub builds only a play/pause button, a title and a seek bar. The library's view
        // inflates its own layout, which also has previous and next buttons and elapsed and total
        // time labels.
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(v -> {
            if (prepared && mediaPlayer.isPlaying()) {
                pause();
            } else if (current != null || !playlist.isEmpty()) {
                playAudio(current != null ? current : playlist.get(0));
            }
        });
        addView(playPause);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.addView(title = new TextView(context));
        column.addView(seekBar = new SeekBar(context));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void initPlaylist(List<JcAudio> playlist, JcPlayerManagerListener listener) {
        this.playlist = playlist;
        this.listener = listener;
        if (!playlist.isEmpty()) title.setText(playlist.get(0).getTitle());
    }

    public void setJcPlayerManagerListener(JcPlayerManagerListener listener) {
        this.listener = listener;
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    /** Plays jcAudio from the start, or goes on with it if it is the paused one. */
    public void playAudio(final JcAudio jcAudio) {
        title.setText(jcAudio.getTitle());
        if (jcAudio == current && prepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playing();
                if (listener != null) listener.onContinueAudio(status());
            }
            return;
        }
        release();
        current = jcAudio;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPreparedAudio(status());
            mp.start();
            playing();
            if (listener != null) listener.onPlaying(status());
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            playPause.setImageResource(android.R.drawable.ic_media_play);
            if (listener != null) listener.onCompletedAudio();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            failed(jcAudio, new IllegalStateException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(jcAudio.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            failed(jcAudio, e);
        }
    }

    public void removeAudio(JcAudio jcAudio) {
        playlist.remove(jcAudio);
        if (jcAudio == current) kill();
    }

    public void pause() {
        if (!prepared || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(tick);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        if (listener != null) listener.onPaused(status());
    }

    /** Stops and frees the player. */
    public void kill() {
        if (mediaPlayer == null) return;
        JcStatus last = status();
        release();
        current = null;
        if (listener != null) listener.onStopped(last);
    }

    private void playing() {
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void failed(JcAudio jcAudio, Exception e) {
        release();
        current = null;
        if (listener instanceof OnInvalidPathListener) {
            ((OnInvalidPathListener) listener).onPathError(jcAudio);
        } else if (listener != null) {
            listener.onJcpError(e);
        }
    }

    private JcStatus status() {
        return prepared ? new JcStatus(current, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition())
                : new JcStatus(current, 0, 0);
    }

    private void release() {
        handler.removeCallbacks(tick);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }
}

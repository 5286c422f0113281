/*
 * Plays one audio source at a time through a single shared MediaPlayer. initMediaPlayer stops and
 * releases any earlier player and sets up a new one for the given source. playAsync then prepares
 * it in the background, and onPrepared starts playback. Completion or an error runs the optional
 * callback and releases the player.
 */
package com.Renrivo.android.slitte.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static SoundManager m_instance;
    private MediaPlayer m_mediaPlayer;
    private String m_dataSource;
    private ICallback m_completionCallback;

    public static SoundManager getInstance() throws IOException {
        if (m_instance == null) {
            m_instance = new SoundManager();
        }
        return m_instance;
    }

    /**
     * Must be called before playAsync, which uses the player created here; setDataSource may throw
     * IOException for a source it cannot open.
     */
    public void initMediaPlayer(String dataSource) throws IOException {
        if (m_mediaPlayer != null) {
            try {
                if (m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        m_dataSource = dataSource;
        m_mediaPlayer.setDataSource(m_dataSource);

        m_mediaPlayer.setOnCompletionListener(this);
        m_mediaPlayer.setOnErrorListener(this);
    }

    public void setCompletionCallback(ICallback callback) {
        m_completionCallback = callback;
    }

    public void playAsync() {
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.prepareAsync();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (m_completionCallback != null) {
            m_completionCallback.callback();
        }

        mp.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Callers get the same callback on failure as on normal completion.
        if (m_completionCallback != null) {
            m_completionCallback.callback();
        }

        mp.release();
        return false;
    }
}

/*
 * Plays the app's bundled start sound once for each start request and stops the service when the
 * sound completes. A single MediaPlayer is shared across start commands and released either on
 * completion or in onDestroy.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

public class AppStartAudioService extends Service implements MediaPlayer.OnCompletionListener
{
    /**
     * Built when the class loads, so the application context must already exist by then.
     */
    private static final Uri APP_START_AUDIO = Uri.parse("android.resource://" + SlitteApp.getAppContext().getPackageName() + "/raw/appstart");

    private MediaPlayer m_mediaPlayer = null;

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Logger.enter();

        // Releases the player and nulls the field before stopSelf, so onDestroy does not touch a
        // released player.
        mp.release();
        m_mediaPlayer = null;
        stopSelf();
    }

    public AppStartAudioService()
    {
        Logger.enter();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.enter();
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.enter();

        // A null intent creates no player and plays nothing.
        if (intent != null)
        {
            // Reuses the player across start requests, so a start that arrives during playback
            // does not restart the sound.
            if (m_mediaPlayer == null)
                m_mediaPlayer = MediaPlayer.create(SlitteApp.getAppContext(), APP_START_AUDIO);

            if (m_mediaPlayer != null && !m_mediaPlayer.isPlaying())
            {
                m_mediaPlayer.setOnCompletionListener(this);
                m_mediaPlayer.start();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        Logger.enter();

        if (m_mediaPlayer != null && m_mediaPlayer.isPlaying())
            m_mediaPlayer.stop();
        if (m_mediaPlayer != null)
            m_mediaPlayer.release();
        m_mediaPlayer = null;
    }
}

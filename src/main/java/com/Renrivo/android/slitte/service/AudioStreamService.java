/*
 * Streams internet audio as a foreground service, driven by start intents. A play request resolves
 * the stream URL and requests audio focus, then resolves playlist files on a background task into
 * a queue of candidate URLs. init builds a MediaPlayer, takes a wifi lock and prepares
 * asynchronously; onPrepared starts playback and, 500 ms later, StatusTask moves the service to
 * the foreground with a notification. A stop request, a connectivity change under the wifi-only
 * preference, or a loss of audio focus tears playback down, while onError moves on to the next
 * queued URL. Every change in the shared m_bIsPlaying flag is announced as an
 * OnAudioStreamStatusChangedEvent on the EventBus.
 */
package com.Renrivo.android.slitte.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener,
  MediaPlayer.OnErrorListener           , MediaPlayer.OnInfoListener,
  AudioManager.OnAudioFocusChangeListener
{
    /**
     * Senders must use these action strings; the notification's stop button sends ACTION_STOP to
     * this service.
     */
    public static final String ACTION_PLAY = "com.Renrivo.android.slitte.START_STREAM";
    public static final String ACTION_STOP = "com.Renrivo.android.slitte.STOP_STREAM";
    public static final String INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";

    private static final int NOTIFICATION_ID = 771177;

    private MediaPlayer          m_mediaPlayer = null;
    private WifiManager.WifiLock m_wifiLock    = null;
    /**
     * Set to true as soon as a play request is accepted, before preparing, so repeated play
     * requests are ignored while a stream is loading.
     */
    private boolean              m_bIsPlaying  = false;
    /**
     * The resolved stream URL, reused by init when audio focus returns.
     */
    private String               m_strStreamURL = null;

    /**
     * Candidate URLs still unused from the last playlist; onError takes the next one from here.
     */
    private Queue<String> m_streamURLQueue = null;

    private StatusTask m_statusTask = null;
    private Handler    m_handler    = null;

    public AudioStreamService()
    {
        Logger.enter();

        m_streamURLQueue = new LinkedList<String>();
        // Bound to the main looper, so StatusTask always runs on the main thread.
        m_handler = new Handler(SlitteApp.getAppContext().getMainLooper());

        try
        {
            // A failed registration is logged and the service carries on.
            EventBus.getInstance().register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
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

        // Intents without an action are passed straight to the superclass.
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return super.onStartCommand(intent, flags, startId);

        // A stored preference URL takes precedence over the intent's extra and is also written
        // back into the intent.
        String streamUrl = Preferences.getPreference(SlitteApp.getAppContext(),
          "PREF_PLAYBACK_CONTROL_STREAMURL", (String)null);
        if (streamUrl != null)
        {
            intent.putExtra(INTENT_EXTRA_STREAM_URL, streamUrl);
        }
        else
        {
            if (intent.hasExtra(INTENT_EXTRA_STREAM_URL))
                streamUrl = intent.getStringExtra(INTENT_EXTRA_STREAM_URL);
        }

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Play only when a URL exists and nothing is already playing or loading.
        if (intent.getAction().equals(ACTION_PLAY) &&
            streamUrl != null && !m_bIsPlaying)
        {
            m_bIsPlaying = true;
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            final String strStreamurl = streamUrl;
            TaskExecutor.executeAsyncTask( new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Runs off the main thread because playlist URLs are fetched over the network.
                    m_strStreamURL = parsePlaylist(strStreamurl);
                    return m_strStreamURL;
                }
                @Override
                protected void onPostExecute(String result){
                    try {
                        // If init throws, the flag is cleared so a later play request is accepted
                        // again.
                        init(m_strStreamURL);
                    } catch (Exception e) {
                        m_bIsPlaying = false;
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }
            }
                    , new Void[] {}
            );
        }
        else if (intent.getAction().equals(ACTION_STOP))
        {
            // Stops and releases an existing player; a RuntimeException from either call is
            // logged, and the service still leaves the foreground and posts the new status.
            if (m_mediaPlayer != null)
            {
                try
                {
                    m_mediaPlayer.stop();
                    m_mediaPlayer.release();
                }
                catch (RuntimeException e)
                {
                    Logger.e("MediaPlayer error: " + e.getMessage());
                }
                stopForeground(true);
                m_bIsPlaying = false;
                EventBus.getInstance().post(getCurrentStatus());
            }

            // Clears the queue so no fallback URLs remain from this stream.
            if (m_streamURLQueue != null)
                m_streamURLQueue.clear();

            if (m_wifiLock != null)
            {
                try
                {
                    m_wifiLock.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
            audioManager.abandonAudioFocus(this);
            // Stopping the service leads to onDestroy, which posts a not-playing status again.
            stopSelf();
        }
        /* stop on network connectivity change, if not on wifi */
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                 intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO))
        {
            // Connectivity changes are acted on only when the wifi-only preference is on.
            boolean bStopPlayback = Preferences.getPreference(getApplicationContext(),
                    "PREF_AUDIO_ONLY_ON_WIFI", false);

            if (bStopPlayback)
            {
                NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                // Stops when the network is not wifi, or is wifi but disconnected. For example, a
                // connected mobile network stops playback, while a connected wifi leaves it
                // running.
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI || /* == network type other than wifi? */
                        (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && /* == wifi but not connected? */
                                !networkInfo.isConnected()))
                {
                    if (m_mediaPlayer != null)
                    {
                        try
                        {
                            m_mediaPlayer.stop();
                            m_mediaPlayer.release();
                        }
                        catch (RuntimeException e)
                        {
                            Logger.e("MediaPlayer error: " + e.getMessage());
                        }
                        stopForeground(true);
                        m_bIsPlaying = false;
                        EventBus.getInstance().post(getCurrentStatus());
                    }

                    if (m_wifiLock != null)
                    {
                        try
                        {
                            m_wifiLock.release();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }

                    audioManager.abandonAudioFocus(this);
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each call creates a new player and a new wifi lock. The listeners are set before
     * prepareAsync so that onPrepared and onError reach this service, and the wake mode and wifi
     * lock keep the CPU and wifi running during playback.
     */
    private void init(String streamUrl) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, NullPointerException
    {
        Logger.enter();

        m_bIsPlaying = true;
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_mediaPlayer.setDataSource(streamUrl);
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.setOnErrorListener(this);
        m_mediaPlayer.setOnInfoListener(this);
        m_mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        m_wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
        m_wifiLock.acquire();
        m_mediaPlayer.prepareAsync();
    }

    public OnAudioStreamStatusChangedEvent getCurrentStatus()
    {
        return new OnAudioStreamStatusChangedEvent(m_bIsPlaying);
    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.enter();

        /* start playing */
        mp.start();
        // Cancels a still-pending StatusTask from an earlier preparation, so that only one is
        // scheduled.
        if (m_statusTask != null)
        {
            m_handler.removeCallbacks(m_statusTask);
            m_statusTask = null;
        }
        m_statusTask = new StatusTask();
        // Moves to the foreground and posts the playing status 500 ms after playback starts.
        m_handler.postDelayed(m_statusTask, 500);
    }

	/**
	 * The notification's content intent opens SlitteActivity and its stop action sends ACTION_STOP
	 * to this service; startForeground keeps the service running while it plays.
	 */
	private class StatusTask implements Runnable
	{
		@Override
		public void run()
		{
            /* configure pending intent to launch main tapp */
            Intent startMainTappIntent = new Intent(AudioStreamService.this.getApplicationContext(), SlitteActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means each run updates the same
            // PendingIntent instead of adding another.
            PendingIntent resultIntent = PendingIntent.getActivity(AudioStreamService.this.getApplicationContext(), 0, startMainTappIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            /* configure intent to stop audio stream */
            Intent stopStreamIntent = new Intent(AudioStreamService.this, AudioStreamService.class);
            stopStreamIntent.setAction(AudioStreamService.ACTION_STOP);
            PendingIntent stopStreamPendingIntent = PendingIntent.getService(AudioStreamService.this.getApplicationContext(), 0, stopStreamIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            /* configure notification */
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AudioStreamService.this);
            notificationBuilder.setTicker(AudioStreamService.this.getResources().getString(R.string.location_name));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_play_stream);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentTitle(AudioStreamService.this.getString(R.string.location_name));
            notificationBuilder.setContentText("Stream wird abgespielt");
            notificationBuilder.setContentIntent(resultIntent);
            notificationBuilder.addAction(R.drawable.ic_action_stop_stream, "Stop", stopStreamPendingIntent);

            /* make service run in foreground */
            Notification notification = notificationBuilder.build();
            AudioStreamService.this.startForeground(NOTIFICATION_ID, notification);

            AudioStreamService.this.m_bIsPlaying = true;
            EventBus.getInstance().post(getCurrentStatus());
		}
	}

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Logger.enter();

        // Cancels any pending foreground promotion, so a failed stream gets no notification.
        if (m_statusTask != null)
            m_handler.removeCallbacks(m_statusTask);
        m_bIsPlaying = false;
        stopForeground(true);
        // Resets the failed player, then tries the next queued URL in a new player. A playlist of
        // three URLs starts with the first; failures then try the second and the third, and once
        // the queue is empty the stopped status is posted.
        mp.reset();
        if (m_streamURLQueue.size() > 0)
        {
            try
            {
                String url = m_streamURLQueue.poll();
                init(url);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            EventBus.getInstance().post(getCurrentStatus());
        }
        // Returning false tells MediaPlayer the error was not handled.
        return false;
    }

    @Override
    public void onDestroy()
    {
        Logger.enter();

        super.onDestroy();
        m_bIsPlaying = false;
        EventBus.getInstance().post(getCurrentStatus());
    }

    /* parses url if it is a playlist file (i.e. *.pls or *.m3u) */
    private String parsePlaylist(String url)
    {
        // Detects playlists by substring anywhere in the URL; other URLs are returned unchanged
        // and the queue is left alone.
        if (!url.contains(".m3u") && !url.contains(".pls"))
            return url;

        m_streamURLQueue.clear();

        try
        {
            URL m_url = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)m_url.openConnection();
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                if (line.contains("http"))
                {
                    line = line.substring(line.indexOf("http"), line.length());
                    m_streamURLQueue.offer(line);
                }
                sb.append(line);
            }
            urlConnection.disconnect();
            reader.close();
            in.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Returns the first URL and leaves the rest for onError, or returns null when nothing was
        // found.
        if (m_streamURLQueue.size() > 0)
        {
            String _url = m_streamURLQueue.poll();
            return _url;
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        Logger.enter();

        if (what == 802)
            Logger.e("META DATA VERFUEGBAR!!!");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Positive values are focus gains and negative ones are losses. Any loss, including a
        // transient one, tears playback down fully.
        if (focusChange > 0)
        {
            if (!m_bIsPlaying)
            {
                try
                {
                    // Rebuilds playback from the stored URL, not from the queue.
                    init(m_strStreamURL);
                }
                catch (Exception e)
                {
                    m_bIsPlaying = false;
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if (m_bIsPlaying)
            {
                if (m_mediaPlayer != null)
                {
                    m_mediaPlayer.stop();
                    m_mediaPlayer.release();
                    stopForeground(true);
                    m_bIsPlaying = false;
                    EventBus.getInstance().post(getCurrentStatus());
                }

                // Clears the queue so onError has no stale fallbacks after focus is lost.
                if (m_streamURLQueue != null)
                    m_streamURLQueue.clear();

                if (m_wifiLock != null)
                {
                    try
                    {
                        m_wifiLock.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }
            }
        }
    }
}

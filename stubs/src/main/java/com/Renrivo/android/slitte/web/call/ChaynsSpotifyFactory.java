package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.SpotifyModifyQueueCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.SpotifyFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

/**
 * Stands in for the Spotify player (a music service outside the app): keeps the settings and
 * queue sent to it and reports each play, pause and resume to the state callback.
 */
public class ChaynsSpotifyFactory implements SpotifyFactory {

    private final IChaynsWebView webView;

    String clientId, redirectUrl, uri;
    long positionMs, fadeDurationMs;
    boolean playing, mono;
    short volume;
    final ArrayList<String> queue = new ArrayList<>();
    private Callback<SpotifySetCallbacksCall.StateInfo> stateCallback;
    private Callback<SpotifySetCallbacksCall.ErrorInfo> errorCallback;

    public ChaynsSpotifyFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void initSpotify(String clientId, String spotifyURI) {
        this.clientId = clientId;
        this.redirectUrl = spotifyURI;
    }

    @Override
    public void playSpotify(String songId, long position, int fadeInDurationMs) {
        uri = songId;
        positionMs = position;
        setPlaying(true);
    }

    @Override
    public void pauseSpotify() {
        setPlaying(false);
    }

    @Override
    public void resumeSpotify() {
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (stateCallback != null) {
            stateCallback.callback(new SpotifySetCallbacksCall.StateInfo(playing, uri, positionMs));
        }
    }

    @Override
    public void setSpotifyVolume(short volume) {
        this.volume = volume;
    }

    @Override
    public void modifySpotifyQueue(boolean add, SpotifyModifyQueueCall.QueuedTrack track, int at) {
        if (add) {
            queue.add(Math.max(0, Math.min(at, queue.size())), track.getUri());
        } else {
            queue.remove(track.getUri());
        }
    }

    @Override
    public void setSpotifyFadeDuration(long duration) {
        fadeDurationMs = duration;
    }

    @Override
    public void setSpotifyMono(boolean mono) {
        this.mono = mono;
    }

    @Override
    public void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> callback) {
        errorCallback = callback;
    }

    @Override
    public void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> callback) {
        stateCallback = callback;
    }
}

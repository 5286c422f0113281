/*
 * Contract for music playback control: initialising with a client id and URI, playing, pausing,
 * resuming, volume, queue, fade and mono settings. It also registers the callbacks for errors and
 * state changes.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.SpotifyModifyQueueCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface SpotifyFactory {
    void initSpotify(String clientId, String spotifyURI);

    void playSpotify(String songId, long position, int i);

    void pauseSpotify();

    void resumeSpotify();

    /**
     * Volume is a short, so any value above 32767 cannot be passed.
     */
    void setSpotifyVolume(short volume);

    void modifySpotifyQueue(boolean add, SpotifyModifyQueueCall.QueuedTrack track, int at);

    void setSpotifyFadeDuration(long duration);

    /**
     * The parameter is named stereo although the method is named for mono; the meaning rests with
     * the implementation.
     */
    void setSpotifyMono(boolean stereo);

    /**
     * Errors and state changes use two separate callbacks, each registered by its own setter.
     */
    void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> callback);

    void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> callback);
}

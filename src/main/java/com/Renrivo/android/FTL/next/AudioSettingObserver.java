/*
 * Reports changes of the music-stream volume to a listener, either as a mute event or as a
 * percentage. Once registered on system settings, each onChange rereads the current music volume:
 * zero sends FTL_SPEAKER_MUTE, and any other level, scaled to the device maximum, goes out as
 * FTL_SPEAKER_VOLUME.
 */
package com.Renrivo.android.FTL.next;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.Renrivo.android.FTL.FTL_EVENT;

public class AudioSettingObserver extends ContentObserver {

	private int previousVolume;

	private int deviceMaxVolume;

	private OnFTLEventListener eventListener;

	private AudioManager audioManager;

	public AudioSettingObserver(Context context, Handler handler,
			OnFTLEventListener listener) {
		super(handler);
		eventListener = listener;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		deviceMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		previousVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (previousVolume == 0) {
			eventListener.onEvent(FTL_EVENT.FTL_SPEAKER_MUTE);
		} else {
			// The float division keeps the fraction before the cast truncates it. For example,
			// volume 7 of a maximum of 15 gives 46.67, which is reported as 46.
			int vol = (int) ((float) previousVolume / (float) deviceMaxVolume * 100);
			eventListener.onVolumeEvent(FTL_EVENT.FTL_SPEAKER_VOLUME, vol);
		}
	}
}

/*
 * Shared controller that wires up tone playback, microphone detection, volume observing and
 * headset detection, and plays short sound clips. start registers the settings observer and the
 * headset-plug receiver, and creates both audio threads and the StrangeMinVolumeTask without
 * starting them. The threads are started only once the receiver reports a headset, and they pause
 * and resume on later plug events. stop unregisters both and interrupts the threads. Every other
 * public call does nothing unless the manager is running.
 */
package com.Renrivo.android.FTL.next;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.R;

import java.io.IOException;

public class FTLManager {

	private static boolean isDebug = false;

	/**
	 * Tone frequency in Hz that PlayStreamThread writes to the right channel and
	 * RecordStreamThread matches to within 100 Hz.
	 */
	public static int FREQUENCY_RIGHT = 4135;

	/**
	 * Tone frequency in Hz for the left channel, used by both threads in the same way.
	 */
	public static int FREQUENCY_LEFT = 2198;

	private Context context;

	private PlayStreamThread playStreamThread;

	private RecordStreamThread recordStreamThread;

	private StrangeMinVolumeTask strangeMinVolumeTask;

	private AudioSettingObserver audioSettingObserver;

	private HeadsetStateReceiver headsetStateReceiver;

	/**
	 * Makes repeated start or stop calls no-ops and gates sound, volume and thread calls.
	 */
	private boolean isRunning;

	private static FTLManager INSTANCE;

	/**
	 * Created lazily on the first call, and the same instance is returned afterwards.
	 */
	public static FTLManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new FTLManager();
		}
		return INSTANCE;
	}

	public static void setDebug(boolean enable) {
		isDebug = enable;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * While already running, the call is ignored and the first context and listener stay in use.
	 */
	public void start(Context c, final OnFTLEventListener eventListener) {
		if (!isRunning) {
			context = c;
			isRunning = true;
			Handler handler = new Handler(context.getMainLooper());
			audioSettingObserver = new AudioSettingObserver(context, handler,
					eventListener);
			context.getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, audioSettingObserver);
			playStreamThread = new PlayStreamThread();
			recordStreamThread = new RecordStreamThread(eventListener);

			strangeMinVolumeTask = new StrangeMinVolumeTask(recordStreamThread);
			// isRunning is already true here, so this takes effect and sets the music stream to
			// half its maximum; with a maximum of 15 that is 7.
			setVolume(0.5F);
			// the audio threads only run while a headset is plugged in
			headsetStateReceiver = new HeadsetStateReceiver(
					new OnFTLEventListener() {

						@Override
						public void onEvent(FTL_EVENT event) {
							// The wrapper pauses or resumes the threads before it forwards the
							// same event to the caller's listener.
							if (event == FTL_EVENT.FTL_HEADSET_NOT_FOUND) {
								pauseThreads();
							} else if (event == FTL_EVENT.FTL_HEADSET_FOUND) {
								resumeThreads();
							}
							eventListener.onEvent(event);
						}

						@Override
						public void onVolumeEvent(FTL_EVENT event, int volume) {
							eventListener.onVolumeEvent(event, volume);
						}
					});
			context.registerReceiver(headsetStateReceiver, new IntentFilter(
					Intent.ACTION_HEADSET_PLUG));
		}
	}

	public void stop() {
		if (isRunning) {
			context.getContentResolver().unregisterContentObserver(
					audioSettingObserver);
			audioSettingObserver = null;
			context.unregisterReceiver(headsetStateReceiver);
			headsetStateReceiver = null;
			// Both threads are interrupted and dropped. A Thread object cannot be started twice,
			// so the next start builds new ones.
			playStreamThread.interrupt();
			recordStreamThread.interrupt();
			playStreamThread = null;
			recordStreamThread = null;
			strangeMinVolumeTask.cancel(true);
			strangeMinVolumeTask = null;
			isRunning = false;
		}
	}

	/** Frees a sound's player once it has played. */
	private static final MediaPlayer.OnCompletionListener RELEASE_WHEN_DONE = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * The clip plays on the alarm stream. The player is prepared asynchronously, started in
	 * onPrepared and released by the shared completion listener.
	 */
	public void playCheeringSound() {
		if (isRunning) {
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				mp.setDataSource(context, Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.tor_jubel));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.setOnCompletionListener(RELEASE_WHEN_DONE);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.prepareAsync();
		}
	}

	public void playGoalSound() {
		if (isRunning) {
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				mp.setDataSource(context, Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.goal));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.setOnCompletionListener(RELEASE_WHEN_DONE);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.prepareAsync();
		}
	}

	public void playKickoffSound() {
		if (isRunning) {
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				mp.setDataSource(context, Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.schiedsrichterpfiff));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.setOnCompletionListener(RELEASE_WHEN_DONE);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.prepareAsync();
		}
	}

	/**
	 * Only sets the flags; each thread's loop then sleeps in 500 ms steps until it is resumed.
	 */
	private void pauseThreads() {
		if (isRunning) {
			playStreamThread.onPause();
			recordStreamThread.onPause();
		}
	}

	/**
	 * A thread that is not paused at this point has never been started, so it is started;
	 * otherwise its pause flag is cleared. The min-volume task is executed only together with the
	 * first start of the record thread.
	 */
	private void resumeThreads() {
		if (isRunning) {
			if (!playStreamThread.isPaused()) {
				playStreamThread.start();
			} else {
				playStreamThread.onResume();
			}
			if (!recordStreamThread.isPaused()) {
				recordStreamThread.start();
				strangeMinVolumeTask.execute();
			} else {
				recordStreamThread.onResume();
			}
		}
	}

	/**
	 * vol is a fraction of the stream maximum, and the product is truncated, so 0.5 of 15 gives 7.
	 */
	public void setVolume(float vol) {
		if (isRunning && context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * vol),
					AudioManager.FLAG_SHOW_UI);
		}
	}
}

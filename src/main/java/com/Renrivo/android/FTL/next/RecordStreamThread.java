/*
 * Reads 44.1 kHz mono microphone audio in a loop, estimates the frequency of each buffer by
 * counting threshold crossings, and reports which of the two tone frequencies was heard. A match
 * within 100 Hz of FREQUENCY_LEFT or FREQUENCY_RIGHT sends a side event and suppresses detection
 * for 2 seconds. Other non-zero readings that follow a non-zero reading send FTL_EVENT_FAILED at
 * most once per second. The thread also serves as the volume setter for StrangeMinVolumeTask: it
 * exposes the last peak amplitude and accepts the crossing threshold.
 */
package com.Renrivo.android.FTL.next;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.Renrivo.android.FTL.FTL_EVENT;

/**
 * This class manages the audiorecord
 * 
 * 
 */
public class RecordStreamThread extends Thread implements StrangeMinVolumeTask.IVolumeSetter {

	private volatile boolean running = true;

	private OnFTLEventListener eventListener;

	/**
	 * Time of the last side event, which starts the 2-second lockout.
	 */
	private long lastGoal;

	/**
	 * Amplitude threshold: a crossing counts only when the signal falls through -minVolume or
	 * rises through +minVolume, so quieter noise adds nothing.
	 */
	private int minVolume = 1500;

	private int volume = 1500;

	private boolean paused = false;

	/**
	 * Estimate from the previous buffer; a failure is reported only when both it and the current
	 * estimate are non-zero.
	 */
	private int lastFrequency;

	private long lastFrequencyFailedCallback;

	public RecordStreamThread(OnFTLEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void onPause() {
		this.paused = true;
	}

	public void onResume() {
		this.paused = false;
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		short[] sample = new short[bufferSize];
		while (running) {
			if (paused) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				// The first active pass only starts recording, and reads begin on the next pass.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					audioRecord.startRecording();
				} else {
					int zeroCount = 0;
					int amountZeros = 0;
					int zero = 0;
					int lastZero = 0;

					int read = audioRecord.read(sample, 0, bufferSize);

					// count crossings of the -minVolume/+minVolume thresholds to estimate the frequency
					for (int i = 0; i < (read - 1); i++) {
						if (sample[i] > minVolume * -1
								&& sample[i + 1] <= minVolume * -1) {
							zeroCount++;

							if (zero == 0) {
								zero = i;
								lastZero = zero;
							} else {
								lastZero = i;
							}
						}

						if (sample[i] < minVolume && sample[i + 1] >= minVolume) {
							zeroCount++;

							if (zero == 0) {
								zero = i;
								lastZero = zero;
							} else {
								lastZero = i;
							}
						}
					}

					int highestVolume = 0;
					int currentVolume = 0;
					for (int i = 0; i < (read - 1); i++) {
						currentVolume = Math.abs(sample[i]);
						if (highestVolume < currentVolume) {
							highestVolume = currentVolume;
						}
					}
					// Samples spanned from the first counted crossing to the last. The value is
					// clamped to 1 so the division below cannot be by zero when there are one or
					// no crossings.
					int difference = lastZero - zero;
					if (difference < 1) {
						difference = 1;
					}

					volume = highestVolume;
					// Each period gives one downward and one upward crossing, so zeroCount / 2 is
					// the number of periods. Example: 40 crossings over 400 samples gives 44100 *
					// 20 / 400 = 2205 Hz, which is within 100 of 2198 and so counts as the left
					// side.
					int frequency = (int) ((44100L * (zeroCount / 2)) / difference);
					if (FTLManager.isDebug()) {
						Log.e(RecordStreamThread.class.getSimpleName(),
								"Current: " + volume + " Min: " + minVolume);
					}
					if ((System.currentTimeMillis() - lastGoal) > 2000) {
						if (FTLManager.isDebug()) {
							Log.e(RecordStreamThread.class.getSimpleName(),
									"Frequency: " + frequency);
						}
						if ((frequency < FTLManager.FREQUENCY_LEFT + 100)
								&& (frequency > FTLManager.FREQUENCY_LEFT - 100)) {
							lastGoal = System.currentTimeMillis();
							eventListener.onEvent(FTL_EVENT.FTL_EVENT_LEFT_SIDE);
						} else if ((frequency < FTLManager.FREQUENCY_RIGHT + 100)
								&& (frequency > FTLManager.FREQUENCY_RIGHT - 100)) {
							lastGoal = System.currentTimeMillis();
							eventListener.onEvent(FTL_EVENT.FTL_EVENT_RIGHT_SIDE);
						} else if (frequency != 0 && lastFrequency != 0) {
							if ((System.currentTimeMillis() - lastFrequencyFailedCallback) > 1000) {
								lastFrequencyFailedCallback = System
										.currentTimeMillis();
								eventListener.onEvent(FTL_EVENT.FTL_EVENT_FAILED);
							}
						}
					}
					lastFrequency = frequency;
				}
			}
		}
		// The loop ends only after interrupt clears running; the recorder is then stopped if it is
		// recording and released.
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.stop();
		}
		audioRecord.release();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		running = false;
	}

	@Override
	public int getCurrentVolume() {
		return volume;
	}

	@Override
	public void setMinvolume(int minVolume) {
		this.minVolume = minVolume;
	}
}

package com.Renrivo.android.FTL.next;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * This class manages the AudioTrack to control the audio signals to stream to
 * the device.
 * 
 * 
 */

public class PlayStreamThread extends Thread {

	private volatile boolean running = true;

	private AudioTrack audioTrack;

    private short[] buffer = new short[1024];

	private boolean paused = false;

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
		initAudioTrack();
		int buffersize = 1024;
		double max = Math.toRadians(360);

		float freq_recieve = 6.2831855F * FTLManager.FREQUENCY_LEFT / 44100.0F;
		float freq_recieve2 = 6.2831855F * FTLManager.FREQUENCY_RIGHT / 44100.0F;

		float[] buffer = new float[buffersize];
		float ph = 0.0F;
		float ph2 = 0.0F;
		while (running) {
			if (paused) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// interleaved stereo: left channel gets FREQUENCY_LEFT, right channel FREQUENCY_RIGHT
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (float) Math.sin(ph);
				ph += freq_recieve;

				if (ph > max) {
					ph = (float) (ph - max);
				}
				i++;

				buffer[i] = (float) Math.sin(ph2);
				ph2 += freq_recieve2;

				if (ph2 > max) {
					ph2 = (float) (ph2 - max);
				}
				if (!running) {
					break;
				}
			}
			startPlayingTrack();
			writeSample(buffer);
		}
		stopPlaying();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		running = false;
	}

	private void initAudioTrack() {
		if (audioTrack == null) {
			int size = AudioTrack.getMinBufferSize(44100,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, size,
					AudioTrack.MODE_STREAM);

            // both channels at full volume
            audioTrack.setStereoVolume(1f, 1f);
		}
	}

	private void startPlayingTrack() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	private void stopPlaying() {
		if (audioTrack != null) {
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				audioTrack.stop();
			}
			audioTrack.release();
		}
	}

    /**
     * Build a short array out of the raw incoming samples and write it to the track. PCM encoding will be 16bit.
     * float sample should range between -1.0 and 1.0, because it is scaled to the highest 16bit value
     * 32767. -32768 is lowest value but we are using sin signals.
     *
     * @param sample the raw sample values, which should range between -1 and 1
     */
	private void writeSample(float[] sample) {
        if (buffer.length < sample.length) {
            buffer = new short[sample.length];
        }
        for (int i = 0; i < sample.length; i++) {
            buffer[i] = (short) (sample[i] * Short.MAX_VALUE);
        }
		audioTrack.write(buffer, 0, sample.length);
	}
}

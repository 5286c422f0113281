package com.Renrivo.android.FTL.next;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Measures the idle input level once the tones play and puts the detection threshold that far
 * above the default one.
 */
public class StrangeMinVolumeTask extends AsyncTask<Void, Void, Void> {

	private static final int DEFAULT_MIN_VOLUME = 1500;

	private IVolumeSetter volumeSetter;

	public StrangeMinVolumeTask(IVolumeSetter volumeSetter) {
		this.volumeSetter = volumeSetter;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SystemClock.sleep(1000);
		int highest = 0;
		for (int i = 0; i < 10; i++) {
			highest = Math.max(highest, volumeSetter.getCurrentVolume());
			SystemClock.sleep(100);
		}
		volumeSetter.setMinvolume(highest + DEFAULT_MIN_VOLUME);
		return null;
	}

	public interface IVolumeSetter {

		int getCurrentVolume();

		void setMinvolume(int minVolume);
	}
}

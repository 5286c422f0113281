// Stand-in for the Flic button SDK io.flic.poiclib (not served): a device SDK; the wizard pairs the buttons put in reach
// (as a user pressing a new button would).
package io.flic.poiclib;

import java.util.ArrayDeque;
import java.util.Queue;

public class FlicScanWizard {

	public static final int RESULT_CANCELLED = 9;
	private static final Queue<String> inReach = new ArrayDeque<>();
	private final FlicManager manager;
	private Callback callback;

	FlicScanWizard(FlicManager manager) {
		this.manager = manager;
	}

	/** A button comes into reach and is pressed; a running scan pairs it. */
	public static synchronized void buttonInReach(String bdAddr) {
		inReach.add(bdAddr);
		if (FlicManager.getManager() != null) FlicManager.getManager().getScanWizard().scan();
	}

	public synchronized void start(Callback callback) {
		if (this.callback != null) {
			callback.onFailed(this, 0);
			return;
		}
		this.callback = callback;
		scan();
	}

	public synchronized void cancel() {
		Callback cb = callback;
		callback = null;
		if (cb != null) cb.onFailed(this, RESULT_CANCELLED);
	}

	private synchronized void scan() {
		String bdAddr = callback == null ? null : inReach.poll();
		if (bdAddr != null) {
			Callback cb = callback;
			callback = null;
			cb.onDiscovered(this, bdAddr, -50, false, 0);
			cb.onBLEConnected(this, bdAddr);
			cb.onCompleted(this, manager.pair(bdAddr));
		}
	}

	public interface Callback {
		void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivate, int revision);
		void onBLEConnected(FlicScanWizard wizard, String bdAddr);
		void onCompleted(FlicScanWizard wizard, FlicButton button);
		void onFailed(FlicScanWizard wizard, int result);
	}
}

// Stand-in for the Flic button SDK io.flic.poiclib (not served): a device SDK; a paired button; a click (click()) reaches its listeners.
package io.flic.poiclib;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final String bdAddr;
	private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();
	private int state = STATE_DISCONNECTED;
	private int pressCount;

	FlicButton(String bdAddr) {
		this.bdAddr = bdAddr;
	}

	public String getBdAddr() { return bdAddr; }
	public String getButtonUuid() { return UUID.nameUUIDFromBytes(bdAddr.getBytes()).toString().replace("-", ""); }
	public String getName() { return "Flic " + bdAddr; }
	public String getSerialNumber() { return bdAddr.replace(":", ""); }
	public int getBatteryLevel() { return 100; }
	public int getPressCount() { return pressCount; }
	public int getRevision() { return 1; }
	public int getConnectionState() { return state; }
	public boolean isVerified() { return true; }

	public void addEventListener(FlicButtonListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(FlicButtonListener listener) {
		listeners.remove(listener);
	}

	public void connect() {
		state = STATE_CONNECTED;
		for (FlicButtonListener l : listeners) { l.onConnect(this); l.onReady(this); }
	}

	public void setLED(int mode, int times, int onTime, int offTime) {
	}

	/** The button is pressed: single (0), double (1) or hold (2). */
	public void click(int clickType) {
		pressCount++;
		for (FlicButtonListener l : listeners) {
			l.onButtonUpOrDown(this, false, 0, false, true);
			l.onButtonUpOrDown(this, false, 0, true, false);
			l.onButtonClickOrHold(this, false, 0, clickType != 2, clickType == 2);
			if (clickType != 2) l.onButtonSingleOrDoubleClick(this, false, 0, clickType == 0, clickType == 1);
			l.onButtonSingleOrDoubleClickOrHold(this, false, 0, clickType == 0, clickType == 1, clickType == 2);
		}
	}
}

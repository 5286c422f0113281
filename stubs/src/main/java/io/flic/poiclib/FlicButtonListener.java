// Stand-in for the Flic button SDK io.flic.poiclib (not served): a device SDK; the events of a button.
package io.flic.poiclib;

public interface FlicButtonListener {
	void onBootCounterUpdated(FlicButton button, int bootCounter, int timestamp);
	void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown);
	void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold);
	void onButtonSingleOrDoubleClick(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick);
	void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold);
	void onReady(FlicButton button);
	void onDisconnect(FlicButton button, int reason, boolean wasServerInitiated);
	void onConnect(FlicButton button);
	void onConnectionFailed(FlicButton button, int error);
	void onGotRevision(FlicButton button, int revision);
	void onReadRemoteRssi(FlicButton button, int rssi, int timestamp);
}

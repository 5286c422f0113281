// Stand-in for the Flic button SDK io.flic.poiclib (not served): a device SDK; a listener that ignores every event.
package io.flic.poiclib;

public class FlicButtonAdapter implements FlicButtonListener {
	public void onBootCounterUpdated(FlicButton button, int bootCounter, int timestamp) {}
	public void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {}
	public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {}
	public void onButtonSingleOrDoubleClick(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {}
	public void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {}
	public void onReady(FlicButton button) {}
	public void onDisconnect(FlicButton button, int reason, boolean wasServerInitiated) {}
	public void onConnect(FlicButton button) {}
	public void onConnectionFailed(FlicButton button, int error) {}
	public void onGotRevision(FlicButton button, int revision) {}
	public void onReadRemoteRssi(FlicButton button, int rssi, int timestamp) {}
}

package com.Renrivo.android.FTL;

public enum FTL_EVENT {

	FTL_SPEAKER_MUTE(1, "Speaker muted"),
	FTL_SPEAKER_VOLUME(2, "Speaker volume %d"),
	FTL_HEADSET_FOUND(3, "Headset found"),
	FTL_HEADSET_NOT_FOUND(4, "Headset not found"),
	FTL_EVENT_LEFT_SIDE(5, "Goal left side"),
	FTL_EVENT_RIGHT_SIDE(6, "Goal right side"),
	FTL_EVENT_FAILED(7, "Unknown frequency");

	private final int value;

	private final String text;

	FTL_EVENT(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText(int value) {
		return String.format(text, value);
	}
}

/*
 * Streams battery data to the page. `call` registers a listener for battery updates and then
 * immediately sends the current `BatteryInfo`, so the page gets a first value without waiting for
 * a change. `BatteryInfo` turns the plug type string into an enum and keeps the raw readings.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BatteryStatusCall extends BaseChaynsCall {

	public static class BatteryInfo {

		private PlugType plugType;
		private float voltage;
		private float temperature;
		/**
		 * `level` and `scale` are stored separately and no ratio is computed. For example, a level
		 * of 45 with a scale of 100 would mean 45 percent.
		 */
		private int level;
		private int scale;
		private boolean chargingEnabled;
		private float current;
		private String status;

		public BatteryInfo(String plugType, float voltage, float temperature, int level, int scale, boolean chargingEnabled, float current, String status) {
			// The match ignores case, so "usb" and "Usb" both give `USB`. Any other text gives
			// `NONE`. A null `plugType` throws `NullPointerException` here.
			if (plugType.equalsIgnoreCase("USB")) {
				this.plugType = PlugType.USB;
			} else if (plugType.equalsIgnoreCase("AC")) {
				this.plugType = PlugType.AC;
			} else if (plugType.equalsIgnoreCase("WIRELESS")) {
				this.plugType = PlugType.WIRELESS;
			} else {
				this.plugType = PlugType.NONE;
			}

			this.voltage = voltage;
			this.temperature = temperature;
			this.level = level;
			this.scale = scale;
			this.chargingEnabled = chargingEnabled;
			this.current = current;
			this.status = status;
		}

		/**
		 * Returns this same instance, not a copy.
		 */
		public BatteryInfo getBatteryInfo() {
			return this;
		}

		private enum PlugType {
			USB,
			AC,
			WIRELESS,
			NONE
		}
	}

	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		if (callback != null) {
			_requestHandler.getCallInterface().registerBatteryStatus(new Callback<BatteryInfo>() {
				@Override
				public void callback(final BatteryInfo information) {
					injectJavascript(_requestHandler, callback, information);
				}
			});
			// Runs after the listener is registered and gives the page the current state right
			// away. Later changes arrive through the listener above.
			injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getBatteryInfo());
		}
	}
}

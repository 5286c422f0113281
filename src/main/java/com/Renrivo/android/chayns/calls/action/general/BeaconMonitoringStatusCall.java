/*
 * Reports once whether beacon monitoring can run. It checks the conditions in a fixed order and
 * sends either the first failure or the running state to the page's callback, as a numeric status
 * plus a text description.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.os.Build;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BeaconMonitoringStatusCall extends BaseChaynsCall {

	private enum BeaconMonitoringError {
		monitoringRunning,
		noLocationBeacons,
		beaconsNotSupported,
		authorizationDenied,
		locationManager,
		monitoringNotStarted
	}

	@JSONRequired
	private String callback;

	@Override
	public void call(BaseCallsInterface requestHandler) {

		if (callback != null) {

			// Starts as running. The checks below overwrite it in order (OS version, then
			// Bluetooth availability, then whether beacons are configured), so only the first
			// failing check is reported.
			BeaconMonitoringError statusCode = BeaconMonitoringError.monitoringRunning;
			String statusDescription = "Monitoring running";

			// `JELLY_BEAN_MR2` is API level 18. Older devices are reported as unsupported without
			// asking the call interface anything.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				statusCode = BeaconMonitoringError.beaconsNotSupported;
				statusDescription = "System doesn't support beacons";
			} else if (!requestHandler.getCallInterface().isBluetoothAvailable()) {
				statusCode = BeaconMonitoringError.monitoringNotStarted;
				statusDescription = "Monitoring not started";
			} else if (!requestHandler.getCallInterface().hasBeacons()) {
				statusCode = BeaconMonitoringError.noLocationBeacons;
				statusDescription = "No beacons configured for location";
			}

			// The page receives the enum's ordinal, so reordering `BeaconMonitoringError` changes
			// the numbers. Currently `monitoringRunning` is 0, `noLocationBeacons` is 1,
			// `beaconsNotSupported` is 2 and `monitoringNotStarted` is 5.
			BeaconMonitoringStatusCallResponse response = new BeaconMonitoringStatusCallResponse(statusCode.ordinal(), statusDescription);
			injectJavascript(requestHandler, callback, response);
		}
	}

	private class BeaconMonitoringStatusCallResponse {

		private int status;
		private String statusDescription;

		public BeaconMonitoringStatusCallResponse(int status, String statusDescription) {
			this.status = status;
			this.statusDescription = statusDescription;
		}
	}
}

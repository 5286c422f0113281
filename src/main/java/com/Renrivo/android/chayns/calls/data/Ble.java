package com.Renrivo.android.chayns.calls.data;

/**
 * Codes of the BLE wifi setup: link states reported to the tapp, commands sent to and results
 * received from the peer.
 */
public class Ble {

    public enum BleStatus {
        NO_LOCATION_PERMISSION(-1),
        STOPPED(0),
        DISCONNECTED(1),
        SCANNING(2),
        CONNECTED(3);

        private int value;

        BleStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BleCommands {
        DISCONNECT_BLE(0),
        SCAN_WIFI(1),
        CONNECT_WIFI(2);

        private int value;

        BleCommands(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BleResults {
        SCAN_WIFI_STATUS(1),
        SCAN_WIFI_RESULT(2),
        CONNECT_WIFI_STATUS(3);

        private int value;

        BleResults(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package com.Renrivo.android.chayns.calls.data;

public class BleCommand {

    private int command;
    private WifiConfiguration wifiConfiguration;

    public BleCommand(int command) {
        this.command = command;
    }

    public void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
        this.wifiConfiguration = wifiConfiguration;
    }

    public static class WifiConfiguration {
        private String ssid;
        private int encryptionType;
        private String staticIP;
        private String dns;
        private String subRouter;

        public WifiConfiguration(String ssid, int encryptionType, String staticIP, String dns, String subRouter) {
            this.ssid = ssid;
            this.encryptionType = encryptionType;
            this.staticIP = staticIP;
            this.dns = dns;
            this.subRouter = subRouter;
        }
    }
}

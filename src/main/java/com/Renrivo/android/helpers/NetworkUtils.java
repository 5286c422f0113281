package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /** The network kinds the pages are told of; getValue() is what they receive. */
    public enum NETWORK_TYPE {
        NO_NETWORK(0), UNKNOWN(1), WIFI(2), ETHERNET(3), MOBILE(4), MOBILE_2G(5), MOBILE_3G(6), MOBILE_4G(7), MOBILE_5G(8);

        private final int value;

        NETWORK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** The kind of a network from its ConnectivityManager type and TelephonyManager subtype. */
    public static NETWORK_TYPE getType(int type, int subtype) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return NETWORK_TYPE.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_TYPE.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return NETWORK_TYPE.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return NETWORK_TYPE.MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return NETWORK_TYPE.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NETWORK_TYPE.MOBILE_5G;
                    default:
                        return NETWORK_TYPE.MOBILE;
                }
            default:
                return NETWORK_TYPE.UNKNOWN;
        }
    }
}

package com.Renrivo.android.helpers;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.Renrivo.android.helpers.NetworkUtils.NETWORK_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void typeFollowsConnectionAndMobileGeneration() {
        assertEquals(NETWORK_TYPE.WIFI, NetworkUtils.getType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(NETWORK_TYPE.ETHERNET, NetworkUtils.getType(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(NETWORK_TYPE.MOBILE_2G, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(NETWORK_TYPE.MOBILE_3G, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(NETWORK_TYPE.MOBILE_4G, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(NETWORK_TYPE.MOBILE, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertEquals(NETWORK_TYPE.UNKNOWN, NetworkUtils.getType(ConnectivityManager.TYPE_BLUETOOTH, 0));
    }
}

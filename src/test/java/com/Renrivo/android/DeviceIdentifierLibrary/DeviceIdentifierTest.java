package com.Renrivo.android.DeviceIdentifierLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifierTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void realAndroidIdIsReturned() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1a7c09be22d411");
        assertEquals("3f1a7c09be22d411", DeviceIdentifier.getDeviceIdentifier(context));
    }

    @Test
    public void blankOrKnownBadAndroidIdGivesAFallbackThatIsSavedAndReturnedAgain() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        String first = DeviceIdentifier.getDeviceIdentifier(context);
        assertEquals(16, first.length());
        assertEquals(first, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("AWUniqueDeviceIdentifier", null));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DeviceIdentifier.FUCKED_UP_ANDROID_ID);
        assertEquals(first, DeviceIdentifier.getDeviceIdentifier(context));
    }

    @Test
    public void fallbackIdStartsOutsideTheHexRange() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        DeviceIdentifier.removeSavedDeviceIdPreference(context, false);
        String id = DeviceIdentifier.getDeviceIdentifier(context);
        assertNotEquals("0000000000000000", id);
        assertTrue(id, Character.isUpperCase(id.charAt(0)) && id.charAt(0) >= 'G');
    }

    @Test
    public void placeholderMacGivesAFreshSixteenCharacterIdEachTime() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");	// what Android reports to apps instead of the real MAC
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        DeviceIdentifier.removeSavedDeviceIdPreference(context, false);
        String first = DeviceIdentifier.getDeviceIdentifier(context);
        DeviceIdentifier.removeSavedDeviceIdPreference(context, false);
        String second = DeviceIdentifier.getDeviceIdentifier(context);
        assertNotEquals("GGGG020000000000", first);
        assertNotEquals(first, second);
        assertEquals(16, first.length());
        assertEquals(16, second.length());
    }
}

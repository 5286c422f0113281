package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Diese Klasse stellt die Möglickeit bereit, für den geräte-spezifische Identifier Wert abzufragen.
 * 
 * Es wird folgende Schritte versucht:
 * 	- Datenstruktur "android_id" abgefragt, die bei den meisten Geräten eindeutig und unveränderlich ist
 * 
 * 	sofern die Abfrage der Datenstruktur  ergebnllos oder unplausibel ist
 * 	- im Preferences-Speicher nach einer früher ermittelten Id geschaut
 * 
 * sofern auch dort nichts gespeichert ist
 * 	- die MacIdentifier in Hex-Repräsentation mit anführenden "G" auf 16 Zeichen Länge ergänzt
 * 
 * wenn auch das nicht richtig ist, wird ein komplett zufälliger Wert verwendet
 * 
 */
public class DeviceIdentifier {
	
	public static final String FUCKED_UP_ANDROID_ID = "9774d56d682e549c";
	private static final String TAG = "DeviceIdentifier";
	private static final String UNIQUE_DEVICE_ID_PREF_NAME = "AWUniqueDeviceIdentifier";
	private static final int PREFERENCES_ACCESS_MODE = Context.MODE_PRIVATE;

	
	/**
	 * Interne Methode um einen zufälligen 8 Byte (= 16 Zeichen) Wert (ANSI String mit Ziffern der Hex-Representation) zu generieren
	 * 
	 * @return
	 */
	public static String getRandomEightByteHexValue(boolean enableDebug) {
		if (enableDebug) Log.d(TAG,"--- Entered getRandomValue()");
		
		String result = "";
		
		try {
			// Seed aus der aktuellen Laufzeit und einem weiteren Zufallswert generieren
			SecureRandom randomGenerator = SecureRandom.getInstance("SHA1PRNG");
			randomGenerator.setSeed(System.nanoTime() + new SecureRandom().nextLong());
			
			// 8 zufällige bytes generieren
			long randomValue = randomGenerator.nextLong();
			
			// hexadezimale Repräsentation
			result = String.format("%016x", randomValue);
			
		} catch (NoSuchAlgorithmException ex1) {
			if (enableDebug) Log.e(TAG, "Unexpected exception", ex1);
		}
		
		if (result == null) result = "";
		return result;
	}

	/**
	 * Interne Methode, die die MAC-Adresse des Wlan-Devices abfragt.
	 * 
	 * @return die MAC-Adresse, "" sofern sie nicht ermittelt werden konnte
	 */
		public static String getMacAddress(Context androidContext, boolean enableDebug)
		{
			String result;
			
			if (enableDebug) Log.d(TAG, "--- Entered getMacAddress()");
			
			// Standardwert
			result = "";
			
			try
			{
				// Fragen nach der Mac Adresse des Wlan Controllers
		    	WifiManager localWifiManager = (WifiManager) androidContext.getSystemService(Context.WIFI_SERVICE);
		    	WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
		    	result = localWifiInfo.getMacAddress();
	    	
			}
	    	catch (Exception Ex)
			{
	    		if (enableDebug) Log.e(TAG, "Unexpected exception", Ex);
	    		result = "";
			}
			
			// NPE abfangen
			if (result == null) result = "";
			
	    	return result;
		}
		
		
		
		/**
		 * interne Methode, um zu schauen, ob überhaupt eine deviceid gefunden wurde, die nicht nur 0 ist
		 *  
		 * @param deviceId was geprüft werden soll 
		 * @return <b>true</b> sofern der DeviceIdentifier mindestens ein Zeichen ungleich '0' enthält
		 */
			private static boolean idIsNotAllNulls (String deviceId, boolean enableDebug) {

				if (enableDebug) Log.d(TAG, "--- Entered idIsNotEmpty()");
				
				try {
					// den String versuchen in Byte-Repräsentation umzuwandeln
					byte[] bytes = deviceId.getBytes();

					// Schleife über alle Bytes
					for (int i = 0; i < bytes.length; i++) {

						switch((int)bytes[i]) {
							case 48:	// Zeichen '0'
								break;	// das ist in Ordnung, wir machen weiter in der Schleife
							default:	// alles andere ist auch in Ordnung und wir können dann direkt abbrechen
								return true;
						}
					}
					
							
				} catch(Exception ex) {
					Log.e(TAG, "Unexpected exception", ex);
				}
				
				return false;
			}

			/**
			 * Interne Methode zur Suche nach einer Preferenz in SharedPreferences des derzeitigen Anwendungskontexts
			 * 
			 * @param androidContext der Anwendungskontext des Hauptprogramms, wird genutzt wird zum zugriff auf SharedPreferences
			 * @return Preferenz aus SharedPreferences für diesen Anwendungskontext
			 */
			private static String getPreference (Context androidContext, String defaultValue, boolean enableDebug) {

				if (enableDebug) Log.d(TAG, "--- Entered getPreference()");
				String result = defaultValue;
				
				try {
					// Eigene SharedPreferences Datei nutzen
					SharedPreferences prefstore1 = androidContext.getSharedPreferences(androidContext.getPackageName(), PREFERENCES_ACCESS_MODE);

					result = prefstore1.getString(UNIQUE_DEVICE_ID_PREF_NAME, defaultValue);
				} catch(Exception ex1) {
					if (enableDebug) Log.e(TAG, "Unexpected exception", ex1);
				}
				
				return result;
			}

			/**
			 * Interne Methode zum Setzen einer Preferenz in SharedPreferences des derzeitigen Anwendungskontexts
			 * 
			 * @param androidContext der Anwendungskontext des Hauptprogramms, wird genutzt wird zum zugriff auf SharedPreferences
			 */
			private static void setPreference (Context androidContext, String newDeviceID, boolean enableDebug) {
				if (enableDebug) Log.d(TAG, "--- Entered setPreference()");
				
				SharedPreferences mPrefs = androidContext.getSharedPreferences(androidContext.getPackageName(), PREFERENCES_ACCESS_MODE);
		        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
		        mPrefsEditor.putString(UNIQUE_DEVICE_ID_PREF_NAME, newDeviceID);
		        mPrefsEditor.commit();
			}
			
			/**
			 * Diese Methode löscht die Preferenz prefName aus den SharedPreferences
			 * 
			 * @param androidContext der Anwendungskontext des Hauptprogramms, wird genutzt wird zum zugriff auf SharedPreferences
			 * @param enableDebug Sofern der Wert "<b>true</b>" ist, werden Log-Einträge tiefer Ebene geschrieben 
			 */
			private static void removePreference (Context androidContext, String prefName, boolean enableDebug) {
				// ein leerer Name wird ignoriert
				if (prefName.compareTo("") == 0) return;
				
				try {
					// Eigene SharedPreferences Datei nutzen
					SharedPreferences prefs = androidContext.getSharedPreferences(androidContext.getPackageName(), PREFERENCES_ACCESS_MODE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(prefName);
					editor.commit();
				} catch(Exception ex1) {
					if (enableDebug) Log.e(TAG, "Unexpected exception", ex1);
				}
			}

			/**
			 * Diese Methode setzt den gespeicherten DeviceIdentifier im SharedPreferences Speicher dieser Anwendung zurück
			 * 
			 * @param androidContext der Anwendungskontext des Hauptprogramms, wird genutzt wird zum zugriff auf SharedPreferences
			 * @param enableDebug Sofern der Wert "<b>true</b>" ist, werden Log-Einträge tiefer Ebene geschrieben 
			 */
			public static void removeSavedDeviceIdPreference(Context androidContext, boolean enableDebug) {
				if (enableDebug) Log.d(TAG, "--- Entered removeSavedDeviceIdPreference()");
                removePreference(androidContext,UNIQUE_DEVICE_ID_PREF_NAME, enableDebug);
			}
			
			/**
			 * Interne Methode, die als Eingabe einen String entgegennimmt und nur dessen
			 * hexadezimale Ziffern zurückgibt, alle anderen Zeichen werden verworfen
			 * 
			 * @param macstring Eingabestring
			 * @return die hexadezimalen Ziffern des Eingabestrings, "" sofern der Eingabestring null war
			 */
			public static String reduceToHexValues (String macstring, boolean enableDebug) {
				
				if (enableDebug) Log.d(TAG, "--- Entered reduceToHexValues()");
				String result = "";
				
				if (macstring == null) {
					if (enableDebug) Log.e(TAG, "Der uebergebene String war null!");
				
					return "";
				}
				
				
					try {
						// den String versuchen in Byte-Repräsentation umzuwandeln
						byte[] bytes = macstring.getBytes();
				
						// Schleife über alle Bytes
						for (int i = 0; i < bytes.length; i++) {
				
							// Wenn dieses Byte als Zahl umgewandelt im Zahlenbereich (ASCII-Zeichen '0' - '9') liegt, dann ist alles OK
							if (  (((int)bytes[i]) >= ((int)48)) &&  (((int)bytes[i]) <= ((int)57))   ) {
								// wir machen weiter in der Schleife
							} else if (  (((int)bytes[i]) >= ((int)97)) &&  (((int)bytes[i]) <= ((int)102))   ) {
								// wir machen weiter in der Schleife
							} else if (  (((int)bytes[i]) >= ((int)65)) &&  (((int)bytes[i]) <= ((int)70))   ) {
								// wir machen weiter in der Schleife
							} else {
								// wenn das Zeichen an der Stelle bytes[i] nicht im Hex-Wertbereich liegt
								continue;	// benutze dieses Zeichen nicht
							}
							
							// es wird das Ursprungs-String ((char) bytes[i]) verwendet, 
							// und jedes mal ein Zeichen eingefügt. Dieses muss aber in ASCII-Repräsentation sein 
							result += new String(new byte[]{(byte)((char) bytes[i])});
							
						}
						
								
					} catch(Exception ex) {
						if (enableDebug) Log.e(TAG, "Unexpected exception", ex);
					}
				
				return result;
			}
			
/**
 * Hauptmethode dieser Klasse, um die Eindeutige DeviceId einer Android-Kiste abzufragen. <br>
 * 
 * Es wird folgende Schritte versucht:
 * 	- Datenstruktur "android_id" abgefragt, die bei den meisten Geräten eindeutig und unveränderlich ist
 * 
 * 	sofern die Abfrage der Datenstruktur  ergebnllos oder unplausibel ist
 * 	- im Preferences-Speicher nach einer früher ermittelten Id geschaut
 * 
 * sofern auch dort nichts gespeichert ist
 * 	- die Mac IDentifier in Hex-Repräsentation mit anführenden "G" auf 16 Zeichen Länge ergänzt
 * 
 * wenn auch das nicht richtig ist, wird ein komplett zufälliger Wert verwendet
 * 
 * Ist "android_id" gar nicht vorhanden, wird null zurückgegeben.
 * 
 * @param androidContext Anwendungskontext
 */

    public static String getDeviceIdentifier (Context androidContext)
    {
        return getDeviceIdentifier(androidContext, false);
    }

	public static String getDeviceIdentifier(Context context2, boolean enableDebug) {

		String result = null;

		Context context = context2.getApplicationContext();
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (enableDebug) Log.d(TAG, "--- Entered getDeviceIdentifier()");

		if (androidId == null) {
			return null;
		}

		// der Eintrag ist nicht leer, nicht nur '0' und nicht die bekannte fehlerhafte Id: er kann direkt verwendet werden
		if (!TextUtils.isEmpty(androidId) && idIsNotAllNulls(androidId, enableDebug)
				&& !TextUtils.equals(androidId.toLowerCase(), FUCKED_UP_ANDROID_ID)) {
			if (enableDebug) Log.d(TAG,"Used deviceId: " + androidId);
			return androidId;
		}

		// versuche eine Id aus den Preference zu ziehen
		String androidId2 = getPreference(context2, "x", enableDebug);
		if (!TextUtils.equals(androidId2, "x")) {
			// wenn Benutzerid aus den preferences nicht Standard, dann ist die Id in Ordnung und diese wird verwendet

			if (enableDebug) Log.d(TAG,"Used deviceId: " + androidId2);
			return androidId2;
		}

		// Nun wird geschaut ob was mit der MAC Adresse geht
		String wlanMacAddressString = getMacAddress(context, enableDebug);
		if (!TextUtils.isEmpty(wlanMacAddressString)) {
			String wlanAddress = reduceToHexValues(wlanMacAddressString.toLowerCase(),enableDebug);

			// nur Adressen mit 12 bis 15 Hex-Zeichen werden mit "G" auf 16 Zeichen aufgefüllt und verwendet
			if ((wlanAddress.length() >= 12) && (wlanAddress.length() <= 15) && !TextUtils.equals(wlanAddress, "020000000000")) {
				while (wlanAddress.length() < 16) {
					wlanAddress = "G" + wlanAddress;
				}
				result = wlanAddress;
			}
		}

		if (result == null) {
			// Random abfragen
			result = getRandomEightByteHexValue(enableDebug).toLowerCase();
			// Der String wird repräsentiert als Byte-Array 
			byte[] resultBytes  =  result.getBytes();
			
			// das erste Zeichen wird aus dem Hex-Bereich verschoben: Ziffern '0'-'9' werden zu 'G'-'P'
			if(((int) resultBytes[0]) >= 48 && ((int) resultBytes[0]) <= 57) { resultBytes[0] = (byte) ( (((int) resultBytes[0]) + 9 + 62) - 48 ); } 
			// else Buchstaben 'a'-'f' werden zu 'Q'-'V'
			else { resultBytes[0] = (byte) ( (((int) resultBytes[0]) + 11 + 70) - 97 );  }
			
			result = new String(resultBytes);
		}
		
		// die aus MAC-Adresse oder Zufall ermittelte Id wird für spätere Aufrufe gespeichert
		setPreference(context2, result, enableDebug);

		if (enableDebug) Log.d(TAG,"Used deviceId: " + result);

		return result;
	}
    
}

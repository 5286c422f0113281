/*
 * Holds app-wide constants: debug switches, preference key strings, fixed tapp identifiers, the
 * APK MIME type split in two halves, and enums for data-refresh scopes, activity request codes and
 * user modes. Fields of an interface are implicitly public static final, so any class can read
 * them by implementing Globals or by qualifying the name. The key values are what gets persisted,
 * so changing a value, rather than a constant's name, leaves previously stored data under the old
 * key.
 */
package com.Renrivo.android.slitte;

/**
 * Interface to store static variables
 *
 */
public interface Globals {

	// debug options
	boolean DEBUG_LOG_V = false;
	/**
	 * The DEBUG_LOG_ flags, from V above through E, are compile-time constants, so code guarded by
	 * them can be dropped by the compiler while they are false.
	 */
	boolean DEBUG_LOG_D = false;
	boolean DEBUG_LOG_I = false;
	boolean DEBUG_LOG_W = false;
	boolean DEBUG_LOG_E = false;
	/**
	 * Constant values like these are inlined into every class that reads them, so changing one
	 * means recompiling those classes too.
	 */
	boolean DEBUG_IS_RELEASE_VERSION = true;
	boolean DEBUG_IS_INTERNAL_VERSION = false;

	int SPLASHSCREEN_SCALE_DURATION = 2000; // ms

	// used for C2DM			
	String C2DM_GOOGLE_ACCOUNT_ID = "YOUR_SENDER_ID";


	/**
	 * LOGIN_TAPP_ID is a negative int, while the tapp ids below are strings, so the two kinds
	 * cannot be compared directly.
	 */
	int LOGIN_TAPP_ID = -500;
	/**
	 * These ids are strings of digits, so comparing them with a numeric id needs a parse or a
	 * String.valueOf conversion.
	 */
	String NEWS_TAPP_ID = "91958";
	String INTERCOM_TAPP_ID = "251441";
	String INTERCOM_LOCATION_TAPP_ID = "58585";

	// MIME type of APK files
	String APK_INTENT1 = "application/";
	/**
	 * Joined as APK_INTENT1 + APK_INTENT2, the two halves give the MIME type
	 * application/vnd.android.package-archive.
	 */
	String APK_INTENT2 = "vnd.android.package-archive";

	/**
	 * eDataTypes
	 */
	enum eDataTypes {
		/**
		 * Declaration order fixes each constant's ordinal, so code relying on ordinal() or on the
		 * order of values() sees any reordering. That is why new entries go above Suffixes.
		 */
		All, // all data of user/tapps/albums/ticker will be download
		Tabs, // all personal data already downloaded will be cleared and tabs
				// will be downloaded again
		Ticker, // only the ticker will be downloaded again(incl. related data
				// like images and videos)
		PushRegistration, // only the push registration will be started
		Album, // only the album information will be download
		Settings, // all settings will be downloaded again
		User, // the user will be reloaded from the database
		ADS, // the AccesDataServer will be read again from the gobal.db
		None, // no new data will be downloaded
		LocationSettings, // the current location settings will only be stored
						  // to the database
		DeviceSettings, // the current device settings (PushToken, ...) will be stored to the database
		UserSettings, // the current user settings (staff password, APK updates, password reminder, ...) will be stored to the database
		// always add new items above this one.
		Suffixes // used for iterrating different data
	}

	// eRequestCodes to start Intents for result
	/**
	 * eRequestCodes
	 */
	enum eRequestCodes {
		/**
		 * Declaration order sets the ordinals. If an ordinal serves as a request code, inserting a
		 * constant shifts the codes of every later one. MaxValue must stay last, so that its
		 * ordinal equals the number of constants before it.
		 */
		Unknown,              // startActivityForResult
		Preferences,          // startActivityForResult
		Facebook,                    // startActivityForResult
		NoConnection,        // startActivityForResult // if a connection-check failed this value will cause the dialog "no connection" to be shown
		NoConnectionCallService, // if internet connection is currently not available
		NoConnectionFacebook, // if internet connection is currently not available
		NoConnectionFacebookLogin, // if internet connection is currently not available
		NoConnectionGetSlitteDataAll, // if internet connection is currently not available
		NoConnectionGetSlitteDataTabs, // if internet connection is currently not available
		NoConnectionGetSlitteDataPushRegistration, // if internet connection is currently not available
		NoConnectionGetSlitteDataTicker, // if internet connection is currently not available
		NoConnectionGetSlitteDataEvents, // if internet connection is currently not available
		NoConnectionSend, // if internet connection is currently not available
		NoConnectionSendOrder, // if internet connection is currently not available
		NoConnectionVersionCheck, // if internet connection is currently not available
		NoConnectionGetUnpaidArticles, // if internet connection is currently not available
		NoConnectionSetArticlePayment, // if internet connection is currently not available
		NoConnectionGetActiveCards, // if internet connection is currently not available
		NoConnectionTKWYAddPickUpTimes, // if internet connection is currently not available
		NoConnectionTKWYCancelOrder,
		NoConnectionTKWYGetPlaces,
		NoConnectionTKWYSetDeliveryAddress,
		NoConnectionTKWYCancelOrderFromTicker,
		NoConnectionGetLinkedAccounts,
		NoConnectionLinkAccountWithFacebook,
		NoConnectionUseVoucher,
		NoConnectionGetETickets,
		Scanner,              // startActivityForResult
		SendOrder,            // startActivityForResult
		CallService,          // startActivityForResult
		TobitNetLogin,        // startActivityForResult
		OkDialog,             // startActivityForResult
		PushMessage,          // start PushMessageActivity
		/**
		 * PushRegistration also exists in eDataTypes; the two are unrelated types, so each must be
		 * qualified wherever both are in scope.
		 */
		PushRegistration,     // used for push work and google authentification (e.g. google account access, ...)
		MaxValue              // This value is just a counter so that with values() the length of values can be read back
	}

	// eusermodes the app could run in
	/**
	 * eUserModes
	 */
	enum eUserModes {
		/**
		 * The trailing comma after Admin is legal Java and adds no constant.
		 */
		User,
		Admin,
	}

	/**
	 * Most keys repeat their constant name as the value; two constants with the same value would
	 * share one stored entry.
	 */
	String PREF_OLD_APP_VERSION = "PREF_OLD_APP_VERSION";
	String PREF_DARK_MODE_TEST = "PREF_DARK_MODE_TEST";
	String PREF_COLOR_TEST = "PREF_COLOR_TEST";
	String PREF_APP_ICON_CREATED = "PREF_APP_ICON_CREATED";
	String PREF_AUDIO_PLAY_ON_START = "PREF_AUDIO_PLAY_ON_START";
	String PREF_PLAY_FIRST_START_AUDIO = "PREF_PLAY_FIRST_START_AUDIO";
	String PREF_AUDIO_PLAY_IN_BACKGROUND = "PREF_AUDIO_PLAY_IN_BACKGROUND";
	String PREF_AUDIO_ONLY_ON_WIFI = "PREF_AUDIO_ONLY_ON_WIFI";
	String PREF_PLAYBACK_CONTROL_STREAMURL = "PREF_PLAYBACK_CONTROL_STREAMURL"; // playback stream URL
	String PREF_PLAYBACK_BUTTON_VISIBLE = "PREF_PLAYBACK_BUTTON_VISIBLE";

	String PREF_CUSTOM_USER_LOCALE = "PREF_CUSTOM_USER_LOCALE";
	String PREF_CUSTOM_LOCATION_LOCALE = "PREF_CUSTOM_LOCATION_LOCALE";

	String PREF_SETTINGS = "PREF_SETTINGS";
	String PREF_PERMISSION_LOCATION_CHECKIN_DIALOG = "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG";
	String PREF_PERMISSION_LOCATION_BEACON_DIALOG = "PREF_PERMISSION_LOCATION_BEACON_DIALOG";

	String PREF_SAVED_TAPPS = "PREF_SAVED_TAPPS";
	String PREF_SAVED_USER = "PREF_SAVED_USER";
	String PREF_SAVED_USER_NAME = "PREF_SAVED_USER_NAME";
	String PREF_SAVED_ADS = "PREF_SAVED_ADS";
	String PREF_LAST_SELECTED_TAPP = "PREF_LAST_SELECTED_TAPP";

	String PREF_SETTINGS_APP_MODE = "PREF_SETTINGS_APP_MODE";
	String PREF_SETTINGS_INTERNAL_NAVIGATION_MODE = "PREF_SETTINGS_INTERNAL_NAVIGATION_MODE";
	String PREF_SETTINGS_DEVICE = "PREF_SETTINGS_DEVICE";
	String PREF_SETTINGS_PUSH = "PREF_SETTINGS_PUSH";
	String PREF_SETTINGS_MYCHAYNS_PUSH = "PREF_SETTINGS_MYCHAYNS_PUSH";
	String PREF_SETTINGS_PUSH_SAVED = "PREF_SETTINGS_PUSH_SAVED";
	String PREF_SETTINGS_LOCATION = "PREF_SETTINGS_LOCATION";
	String PREF_MYCHAYNS_PUSH_TIMESTAMP = "PREF_MYCHAYNS_PUSH_TIMESTAMP";
	String PREF_WEBVIEW_DEBUGGING = "PREF_WEBVIEW_DEBUGGING";
	String PREF_WEBVIEW_RESOURCES = "PREF_WEBVIEW_RESOURCES";
	String PREF_INTERNAL_LOGGING = "PREF_INTERNAL_LOGGING";
	String PREF_INTERNAL_FONT_SELECTION = "PREF_INTERNAL_FONT_SELECTION";
	String PREF_ACCOUNT_TAPP_WAS_VISIBLE = "PREF_ACCOUNT_TAPP_WAS_VISIBLE";
	String PREF_ACCOUNT_PRIVATE_PERSONID = "PREF_ACCOUNT_PRIVATE_PERSONID";

	String PREF_NEW_APP_START_COUNT = "PREF_NEW_APP_START_COUNT";
	String PREF_APP_START_COUNT = "PREF_APP_START_COUNT";
	String PREF_TAPP_SELECTION_COUNT = "PREF_TAPP_SELECTION_COUNT";

	String PREF_LOCATION_LAT = "PREF_LOCATION_LAT";
	String PREF_LOCATION_LONG = "PREF_LOCATION_LONG";
	String PREF_LOCATION_TRACKING_SETTINGS = "PREF_LOCATION_TRACKING_SETTINGS";

	String PREF_RSS_TAPPS_TIMESTAMPS = "PREF_RSS_TAPPS_TIMESTAMPS";
	String PREF_TICKER_IMAGE_ANIMATION = "PREF_TICKER_IMAGE_ANIMATION";
	String PREF_TICKER_IMAGE_ANIMATION_ENABLED = "PREF_TICKER_IMAGE_ANIMATION_ENABLED";
	String PREF_APP_START_SOUND_ENABLED = "PREF_APP_START_SOUND_ENABLED";

	String PREF_NTP_SERVERDIFF = "PREF_NTP_SERVERDIFF";

	String PREF_ENABLE_BLUETOOTH = "PREF_ENABLE_BLUETOOTH";

	String PRODUCT_EMULATOR_NEXUS1 = "3e60a972c6b1f52a";
	String PRODUCT_DEVICE_NEXUS1 = "f1b125f1ff77ad0c";
	String PRODUCT_DEVICE_NEXUS2 = "53d7bd2622ba5996";
	String PRODUCT_DEVICE_NEXUS3 = "";
	String PRODUCT_DEVICE_NEXUS4 = "fcd53a4eac697e16";

	String PREF_ENABLE_SENDING_CRASHREPORTS = "PREF_ENABLE_SENDING_CRASHREPORTS";

	/**
	 * Read and written by the test-server and login-v2 checkboxes in DebugActivity, with false as
	 * the default there.
	 */
	String PREF_DEBUG_TEST_SERVICE = "PREF_DEBUG_TEST_SERVICE";
	String PREF_DEBUG_LOGIN_V2 = "PREF_DEBUG_LOGIN_V2";

	String PREF_BEACON_TIMESTAMP = "PREF_BEACON_TIMESTAMP";

	String PREF_ALBUM_SORT_TYPE = "PREF_ALBUM_SORT_TYPE";
	String PREF_ALBUMS_TIMESTAMP = "PREF_ALBUMS_TIMESTAMP";

	// Preferences to store current saved date of pictures and videos
	String PREFERENCES_SPLASHSCREEN_PICTURE_TIMESTAMP = "splashscreen_picture_timestamp";
	String PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP = "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP";
	String PREFERENCES_BACKGROUND_PICTURE_TIMESTAMP = "background_picture_timestamp";
	String PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP = "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP";
	String PREFERENCES_TITLE_VIDEO_TIMESTAMP = "PREFERENCES_TITLE_VIDEO_TIMESTAMP";
	String PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS = "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS";
	String PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS = "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS";
	String PREF_ACTIONBAR_LOGO_IMAGE_DATA = "PREF_ACTIONBAR_LOGO_IMAGE_DATA";
	String PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS = "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS";

	// Preferences to store the DB Versions
	String PREFERENCES_DB_VERSION_GLOBAL = "dbversion_global";
	/**
	 * Like PREFERENCES_DB_VERSION_GLOBAL above and first_start below, these keys use short
	 * lowercase values.
	 */
	String PREFERENCES_DB_VERSION_TICKER = "dbversion_ticker";
	String PREFERENCES_DB_VERSION_ALBUMS = "dbversion_albums";

	String PREFERENCES_FIRST_START = "first_start";

	String PREFERENCES_NOTIFICATION_MESSAGES = "PREFERENCES_NOTIFICATION_MESSAGES";
	String PREFERENCES_NOTIFICATION_MESSAGES_GROUPED = "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED";
	String PREFERENCES_NOTIFICATION_COUNTER = "PREFERENCES_NOTIFICATION_COUNTER";

	String PREFERENCES_FIREBASE_TOKEN = "PREFERENCES_FIREBASE_TOKEN";
	String PREFERENCES_FIRST_TICKER_LOAD = "PREFERENCES_FIRST_TICKER_LOAD";
	String PREFERENCES_FIRST_START_TOKEN_REFRESH = "PREFERENCES_FIRST_START_TOKEN_REFRESH";

	String PREFERENCES_LAST_CHECKIN_TIMESTAMP = "PREFERENCES_LAST_CHECKIN_TIMESTAMP";
	String PREFERENCES_LAST_CHECKIN_DIALOG_SHOW = "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW";

	/**
	 * The action string is namespaced under the app's package, so broadcasts that use it are kept
	 * apart from other apps' actions.
	 */
	String INPUT_BROADCAST_INTENT = "com.Renrivo.android.slitte.broadcast_input_intent";

}

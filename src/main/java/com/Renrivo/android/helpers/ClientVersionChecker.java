/*
 * Asks a server whether this app build may still be used and reports the outcome through a
 * callback. checkVersion collects app name, version code, device id, locale, OS release and site
 * id, posts them as form pairs, then parses the plain-text reply for RESULT=OK, STOP or WARNING
 * and their text fields. Every path, including being offline or a failed post, ends in
 * handleResult, which forwards status and message to the IClientVersionChecker given to the public
 * constructor.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientVersionChecker {

	/**
	 * UNKNOWN means offline, ERROR a failed post or malformed reply; the others are the status the
	 * server sent.
	 */
	public enum eVersionCheckStati {
		OK, WARNING, STOP, ERROR, UNKNOWN
	}

	/**
	 * Leaves m_callback null, and handleResult calls through it, so checks need the public
	 * constructor.
	 */
	protected ClientVersionChecker() {
	}

	private IClientVersionChecker	m_callback	= null;

	public ClientVersionChecker(IClientVersionChecker callback) {
		m_callback = callback;
	}

	public void checkVersion(Context ctx) {
		Logger.enter();
		// Offline: report UNKNOWN with an empty message and send nothing.
		if (InternetConnector.isOnline(ctx) == false) {
			handleResult(eVersionCheckStati.UNKNOWN, "");
			return;
		}

		String sIdentifier = DeviceIdentifier.getDeviceIdentifier(ctx);
		Configuration config = ctx.getResources().getConfiguration();
		String lang = "";

		if (config.locale != null) {
			lang = config.locale.toString();
		}


		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("appname", ctx.getString(R.string.location_name)));
		nameValuePairs.add(new BasicNameValuePair("vintern", String.valueOf(StaticMethods.getVersionCode(ctx))));
		// A null identifier is sent as not_from_market, so the field is never empty.
		nameValuePairs.add(new BasicNameValuePair("id", (sIdentifier == null ? "not_from_market" : sIdentifier)));
		// The locale string, such as de_DE, goes under both lang and language; it stays empty when
		// the configuration has no locale.
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("language", lang));
		nameValuePairs.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("sysname", "Android"));
		nameValuePairs.add(new BasicNameValuePair("siteid", ctx.getString(R.string.site_id1) + "-" + ctx.getString(R.string.site_id2)));
		nameValuePairs.add(new BasicNameValuePair("appenv", "distribution"));

		// The endpoint is the server_url resource with a fixed path appended.
		String postURL = ctx.getString(R.string.server_url) + "versioncheck.example/iphonerep/versioncheck/versioncheck.aspx";

		InternetConnector cOnline = new InternetConnector();
		RO ro = cOnline.postData(postURL, nameValuePairs);
		if (ro.ok == false) {
			handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.postdata_failed));
			return;
		}

		// The reply body is treated as plain text.
		String sMessage = (String) ro.getObject();
		String sText = "";

		// Branches are tested in the order OK, STOP, WARNING, so the first that matches decides.
		if (sMessage.contains("RESULT=OK")) {
			// test for <INTROTEXT> field:
			if ((sMessage.length() <= 0) || (sMessage.contains("INTROTEXT=") == false)) {
				// OK without an intro text is a plain success with a null message.
				handleResult(eVersionCheckStati.OK, null);
				return;
			}

			// else test for <INTROTEXTTS> field - mandatory if result is "OK":
			if ((sMessage.length() <= 0) || (sMessage.contains("INTROTEXTTS=") == false)) {
				// Once an intro text is present, its timestamp field is required too.
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestampfield));
				return;
			}

			// extract INTROTEXT field:
			int iIntroStart = sMessage.indexOf("INTROTEXT=") + 10;
			// The intro runs from just after the 10-character key to the next #END; RESULT=OK
			// INTROTEXT=Hello#END INTROTEXTTS=42 yields Hello.
			int iIntroEnd = sMessage.indexOf("#END", iIntroStart);
			if (iIntroEnd < 0) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_text));
				return;
			}
			String sIntro = sMessage.substring(iIntroStart, iIntroEnd);
			sIntro = ReplaceHTMLCharacters(sIntro);

			// INTROTEXTTS:
			String sTS = sMessage.substring(sMessage.indexOf("INTROTEXTTS=") + 12, sMessage.length()).trim();
			// The timestamp is everything after the 12-character key up to the end, trimmed, so 42
			// in that example.
			sTS = ReplaceHTMLCharacters(sTS);

			// An empty intro or timestamp is an error; with OK only the intro is passed on, not
			// the timestamp.
			if (sIntro.length() == 0) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_text));
			} else if (sTS.length() == 0) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestamp));
			} else {
				try {
					handleResult(eVersionCheckStati.OK, sIntro);
				} catch (NumberFormatException e) {
					handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestamp));
				}
			}

		} else if (sMessage.contains("RESULT=STOP")) {
			// get the field <TEXT> from the result string:
			// mandatory:
			if ((sMessage.length() <= 0) || (sMessage.contains("TEXT=") == false)) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_stop_but_no_textfield));
				return;
			}

			// extract TEXT field:
			sText = sMessage.substring(sMessage.indexOf("TEXT=") + 5);
			// The text runs from after the 5-character TEXT= key to the end of the reply,
			// untrimmed: RESULT=STOP TEXT=Please update gives Please update.
			sText = ReplaceHTMLCharacters(sText);

			// empty <TEXT>-field
			if (sText.length() == 0) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_stop_but_no_text));
			} else {
				// success: TEXT field found and it contains valid text:
				handleResult(eVersionCheckStati.STOP, sText);
			}
		} else if (sMessage.contains("RESULT=WARNING")) {
			// get the field <TEXT> from the result string:
			// mandatory:
			if ((sMessage.length() <= 0) || (sMessage.contains("TEXT=") == false)) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_warning_but_no_textfield));
				return;
			}

			// extract TEXT field:
			sText = sMessage.substring(sMessage.indexOf("TEXT=") + 5);
			sText = ReplaceHTMLCharacters(sText);

			// empty <TEXT>-field
			if (sText.length() == 0) {
				handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_warning_but_no_text));
			} else {
				// success: TEXT field found and it contains valid text:
				handleResult(eVersionCheckStati.WARNING, sText);
			}
		} else {
			// Any other reply is an ERROR with the raw reply appended to the message.
			handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.unknown_fullversionchecker_answer) + sMessage);
		}



	}

	/**
	 * Turns German umlaut and sharp-s entities into their characters; these replaceAll patterns
	 * hold no regex metacharacters, so they match literally, and other entities are left
	 * untouched.
	 */
	private String ReplaceHTMLCharacters(String sConvert) {
		Logger.enter();
		// output fields should not contain any html entities. Replace here...
		sConvert = sConvert.replaceAll("&auml;", "\u00e4");
		sConvert = sConvert.replaceAll("&Auml;", "\u00c4");
		sConvert = sConvert.replaceAll("&ouml;", "\u00f6");
		sConvert = sConvert.replaceAll("&Ouml;", "\u00d6");
		sConvert = sConvert.replaceAll("&uuml;", "\u00fc");
		sConvert = sConvert.replaceAll("&Uuml;", "\u00dc");
		sConvert = sConvert.replaceAll("&zslig;", "\u00df");
		sConvert = sConvert.replaceAll("&szlig;", "\u00df");

		return sConvert;
	}

	/**
	 * 
	 * Handle Result. Called in case of a result.
	 * 
	 */
	private void handleResult(eVersionCheckStati result, String sMessage) {
		Logger.enter();
		m_callback.callbackClientVersionCheckResult(result, sMessage);
	}	/* handleResult */

}

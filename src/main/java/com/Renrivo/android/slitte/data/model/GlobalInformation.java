/*
 * Describes the running app, the device and the signed-in user for a consumer that reads this
 * data, in two parallel forms. The static getGlobalInformation builds an org.json tree through the
 * nested static helper classes, while the constructor fills the inherited appInfo, device and
 * appUser fields with typed objects built by the inner New* classes. Both paths read the current
 * state of the app's singletons, resources and preferences at the moment they are called, so a
 * result is a snapshot and must be rebuilt after settings, login or tabs change. Colors are sent
 * as "#RRGGBB" strings, dimension resources as pixel values and booleans mostly as 1 or 0.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation
{
	/**
	 * Builds the typed snapshot; the inner classes are non-static, so they can only be created
	 * here with this instance as their enclosing object. tappInfo must not be null on this path,
	 * because NewTab reads it without a check.
	 */
	public GlobalInformation(final Tab tappInfo)
	{
		super();
		appInfo = new NewAppInfo(tappInfo);
		device = new NewDeviceInfo();
		appUser = new NewAppUser();
	}

	/**
	 * Each of the three sections sits in its own try block, so a failure while building one
	 * section leaves the other two in the result. A null tappInfo is accepted here and only omits
	 * the TappSelected entry.
	 */
	public static JSONObject getGlobalInformation(final Tab tappInfo)
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			JSONObject appInfo = AppInfo.getAppInfo(tappInfo);
			jsonObject.put("AppInfo", appInfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			JSONObject device = Device.getDevice();
			jsonObject.put("Device", device);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			JSONObject appUser = AppUser.getAppUser();
			jsonObject.put("AppUser", appUser);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	private static class AppInfo
	{
		/**
		 * All keys share one try block, so an exception on any key stops the keys after it, and
		 * the partly filled object is still returned. The nested helpers catch their own
		 * exceptions, so they return partial or null values instead of ending this block.
		 */
		private static JSONObject getAppInfo(final Tab tappInfo)
		{
			JSONObject appInfo = new JSONObject();

			try
			{
				appInfo.put("ColorScheme", SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()));
				appInfo.put("FacebookAppID",
						SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id));
				String facebookID = SettingsManager.getINSTANCE().getFacebookID();
				// A missing page ID is sent as an empty string rather than dropped, so the key is
				// always present once this step is reached.
				if (facebookID != null)
				{
					appInfo.put("FacebookPageID", SettingsManager.getINSTANCE().getFacebookID());
				}
				else
				{
					appInfo.put("FacebookPageID", "");
				}
				// The site ID joins two string resources with a hyphen, so "A" and "B" become
				// "A-B".
				appInfo.put("SiteID", SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" +
						SlitteApp.getAppContext().getResources().getString(R.string.site_id2));
				appInfo.put("Title", SlitteApp.getAppContext().getResources().getText(R.string.location_name));
				appInfo.put("Version", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
				appInfo.put("SchemeColors", ColorScheme.getColorScheme());
				// getTappInfo returns null when there are no tabs; org.json's put removes the key
				// for a null value, so "Tapps" is then absent rather than an empty array.
				appInfo.put("Tapps", TappInfo.getTappInfo());
				appInfo.put("PlaybackInfo", PlaybackInfo.getPlaybackInfo());
				appInfo.put("ChaynsProLicence", SettingsManager.getINSTANCE().isChaynsProLicence() ? 1 : 0);
				appInfo.put("LocationID", SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
				// The selected tab is described with the same four keys as each entry in "Tapps",
				// without the group IDs.
				if (tappInfo != null)
				{
					try
					{
						JSONObject selected = new JSONObject()
								.put("InternalName",
										tappInfo.getName())
								.put("ShowName",
										tappInfo.getText())
								.put("SortID",
										tappInfo.getSortId())
								.put("TappID", tappInfo.getTappID());
						appInfo.put("TappSelected", selected);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return appInfo;
		}

		private static class ColorScheme
		{
			/**
			 * Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six uppercase hex
			 * digits, so 0xFF0000FF becomes "#0000FF". "C10" and "Menu" read the same 0.1 color
			 * value.
			 */
			private static JSONObject getColorScheme()
			{
				JSONObject colorScheme = new JSONObject();

				try
				{
					int colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getTappBackground();
					colorScheme.put("Background", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(1f);
					colorScheme.put("C100", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f);
					colorScheme.put("C80", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f);
					colorScheme.put("C30", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f);
					colorScheme.put("C20", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f);
					colorScheme.put("C10", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground();
					colorScheme.put("Item", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f);
					colorScheme.put("Menu", String.format("#%06X", colorInt));

					colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getBodyText();
					colorScheme.put("Text", String.format("#%06X", colorInt));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return colorScheme;
			}
		}

		private static class TappInfo
		{
			/**
			 * Yields null, not an empty array, when the tab manager has no tabs. Tabs that are not
			 * displayed are skipped, so the array can still end up empty if every tab is hidden.
			 */
			private static JSONArray getTappInfo()
			{
				ArrayList<Tab> tappList = TabManager.getINSTANCE().getTapps();
				JSONArray jsonTappList;

				if (tappList != null && tappList.size() > 0)
				{
					jsonTappList = new JSONArray();
					for (Tab tab : tappList)
					{
						if (!tab.isDisplayed())
						{
							continue;
						}
						try
						{
							JSONObject jsonTapp = new JSONObject()
									.put("InternalName", tab.getName())
									.put("ShowName", tab.getText())
									.put("SortID", tab.getSortId())
									.put("TappID", tab.getTappID());
							// Group IDs are copied as they stand, including any 0 or -1 entries,
							// and the key is left out when a tab has none; NewTab filters
							// differently.
							if (tab.getUACIDs() != null && tab.getUACIDs().size() > 0)
							{
								JSONArray jsonTappUAC = new JSONArray();
								for (Integer id : tab.getUACIDs())
								{
									jsonTappUAC.put(id);
								}
								jsonTapp.put("UACGroupIDs", jsonTappUAC);
							}
							jsonTappList.put(jsonTapp);
						}
						catch (JSONException e)
						{
							// A failure on one tab drops only that entry; the loop goes on with
							// the next tab.
							e.printStackTrace();
						}
					}
				}
				else
				{
					jsonTappList = null;
				}

				return jsonTappList;
			}
		}

		private static class PlaybackInfo
		{
			private static JSONObject getPlaybackInfo()
			{
				JSONObject licenceInfo = new JSONObject();

				try
				{
					licenceInfo.put("IsAppControlVisible",
							Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ?
									1 : 0);
					licenceInfo.put("PlayBackStatus", SlitteApp.isPlayStream() ? 1 : 0);
					// The stream URL stored in preferences wins; the settings URL is used only
					// when no preference is stored. If both are null, put drops the "StreamURL"
					// key.
					String streamURL = Preferences
							.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
					if (streamURL == null && SettingsManager.getINSTANCE().getStreamURL() != null)
					{
						streamURL = SettingsManager.getINSTANCE().getStreamURL();
					}
					licenceInfo.put("StreamURL", streamURL);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return licenceInfo;
			}
		}
	}

	private static class Device
	{
		/**
		 * The UID comes from the device identifier library and the language ID from a string
		 * resource, so both follow the app's resources rather than the system locale.
		 */
		private static JSONObject getDevice()
		{
			JSONObject device = new JSONObject();

			try
			{
				device.put("SystemName", "Android");
				device.put("SystemVersion", Build.VERSION.RELEASE);
				device.put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
				device.put("LanguageID", SlitteApp.getAppContext().getString(R.string.language_id));
				device.put("Model", Build.MODEL);
				device.put("Metrics", DeviceMetrics.getDeviceMetrics());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return device;
		}

		private static class DeviceMetrics
		{
			/**
			 * The arguments are R.dimen resource IDs, and 0 stands for "no value" in a margin
			 * position. For example, BodyText passes only a bottom margin, so its left, top and
			 * right margins come out as 0 px.
			 */
			private static JSONObject getDeviceMetrics()
			{
				JSONObject deviceMetrics = new JSONObject();

				try
				{
					deviceMetrics.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0,
							R.dimen.text_line_height_default));
					deviceMetrics.put("ContentTileMargin",
							Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right,
									0, R.dimen.ticker_card_padding_left_right));
					deviceMetrics.put("FontFace", "sans-serif-light");
					deviceMetrics.put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0,
							0, R.dimen.text_line_height_h1));
					deviceMetrics.put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0,
							R.dimen.text_line_height_h2));
					deviceMetrics.put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0,
							R.dimen.text_line_height_title_subline));
					deviceMetrics.put("TappIntroMargin",
							Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin,
									R.dimen.tapp_header_margin_top, R.dimen.default_margin));
					deviceMetrics.put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0,
							R.dimen.text_line_height_title));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return deviceMetrics;
			}

			private static class Margin
			{
				/**
				 * A zero ID short-circuits to 0 without calling dpToPx, because 0 is never a valid
				 * resource ID. Vertical sides pass false and horizontal sides pass true as
				 * dpToPx's second argument.
				 */
				private static JSONObject getMargin(final int bottom, final int left, final int top, final int right)
				{
					JSONObject margin = new JSONObject();

					try
					{
						margin.put("Bottom", bottom != 0 ? StaticMethods.dpToPx(bottom, false) : 0);
						margin.put("Left", left != 0 ? StaticMethods.dpToPx(left, true) : 0);
						margin.put("Right", right != 0 ? StaticMethods.dpToPx(right, true) : 0);
						margin.put("Top", top != 0 ? StaticMethods.dpToPx(top, false) : 0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					return margin;
				}
			}

			private static class Font
			{
				/**
				 * Line height goes through dpToPx and text size through spToPx, so text size is
				 * scaled as text and line height as a dimension.
				 */
				private static JSONObject getFont(final int textSize, final int marginBottom, final int marginLeft,
						final int marginTop, final int marginRight, final int lineHeight)
				{
					JSONObject font = new JSONObject();

					try
					{
						font.put("LineHeight", StaticMethods.dpToPx(lineHeight, true));
						font.put("Margin", Margin.getMargin(marginBottom, marginLeft, marginTop, marginRight));
						font.put("Size", StaticMethods.spToPx(textSize));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					return font;
				}
			}
		}
	}

	private static class AppUser
	{
		/**
		 * FacebookUserName and FullName both take getName, so they always carry the same value.
		 * Null getter results cause put to leave those keys out.
		 */
		private static JSONObject getAppUser()
		{
			JSONObject appUser = new JSONObject();

			try
			{
				appUser.put("FacebookID", LoginManager.getInstance().getFBID());
				appUser.put("FacebookAccessToken", LoginManager.getInstance().getFBAccessToken());
				appUser.put("FacebookUserName", LoginManager.getInstance().getName());
				appUser.put("PersonID", LoginManager.getInstance().getPersonID());
				appUser.put("UACGroups", UACGroupData.getUACGroups());
				appUser.put("TobitUserID", LoginManager.getInstance().getTobitUserID());
				appUser.put("TobitAccessToken", LoginManager.getInstance().getWebToken());
				appUser.put("FirstName", LoginManager.getInstance().getFirstName());
				appUser.put("LastName", LoginManager.getInstance().getLastName());
				appUser.put("FullName", LoginManager.getInstance().getName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return appUser;
		}

		private static class UACGroupData
		{
			/**
			 * Returns null when no groups are loaded, which makes put drop "UACGroups". Active is
			 * encoded as 1 or 0.
			 */
			private static JSONArray getUACGroups()
			{
				JSONArray jsonUACGroup;
				if (SlitteApp.getUACGroups() != null && SlitteApp.getUACGroups().size() > 0)
				{
					jsonUACGroup = new JSONArray();
					for (UACGroup group : SlitteApp.getUACGroups())
					{
						try
						{
							JSONObject singleGroup = new JSONObject()
									.put("GroupID", group.getGroupID())
									.put("Name", group.getGroupName())
									.put("Active", group.isActive() ?
											1 :
											0);
							jsonUACGroup.put(singleGroup);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					jsonUACGroup = null;
				}

				return jsonUACGroup;
			}
		}
	}

	private class NewAppInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo
	{
		/**
		 * Mirrors getAppInfo as typed fields, but it adds location person ID, app flavor,
		 * language, domain, color mode and sub-tabs, and it sets both ad and AR flags to false.
		 */
		public NewAppInfo(final Tab tappInfo)
		{
			super();
			ColorScheme = SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor());
			FacebookAppID = SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id);
			FacebookPageID = SettingsManager.getINSTANCE().getFacebookID() != null ?
					SettingsManager.getINSTANCE().getFacebookID() :
					"";
			SiteID = SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" +
					SlitteApp.getAppContext().getResources().getString(R.string.site_id2);
			Title = SlitteApp.getAppContext().getResources().getText(R.string.location_name).toString();
			Version = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
			SchemeColors = new NewSchemeColor();
			// Unlike the JSON path, Tapps is an empty list rather than null when no tabs exist,
			// and hidden tabs are skipped the same way.
			Tapps = new ArrayList<>();
			LocationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
			LocationPersonID = SettingsManager.getINSTANCE().getLocationPersonID();
			AppFlavor = SlitteApp.getAppContext().getResources().getString(R.string.app_flavor);
			Language = SettingsManager.getINSTANCE().getLocationLanguage();
			isAdEnabled = false;
			isArEnabled = false;

			ArrayList<UACGroup> uacGroupList = SlitteApp.getUACGroups();
			if (uacGroupList != null && uacGroupList.size() > 0)
			{
				ArrayList<Integer> uacGroupIDs = new ArrayList<>();
				for (UACGroup uacGroup : uacGroupList)
				{
					if (uacGroup != null)
					{
						uacGroupIDs.add(uacGroup.getGroupID());
					}
				}
			}

			ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();
			if (tapps != null && tapps.size() > 0)
			{
				for (Tab tab : tapps)
				{
					if (!tab.isDisplayed())
					{
						continue;
					}
					Tapps.add(new NewTab(tab));
				}
			}

			PlaybackInfo = new NewPlaybackInfo();
			ChaynsProLicence = SettingsManager.getINSTANCE().isChaynsProLicence() ? 1 : 0;
			TappSelected = new NewTab(tappInfo);
			// subTapps is assigned only when the manager returns at least one sub-tab, so
			// otherwise it keeps the value set by the base constructor.
			ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps();
			if (subTapps != null && subTapps.size() > 0)
			{
				this.subTapps = new ArrayList<>();
				for (SubTapp subTapp : subTapps)
				{
					this.subTapps.add(new NewTab(subTapp));
				}
			}
			this.domain = SettingsManager.getINSTANCE().getDomain();
			// Alpha is masked off as in the scheme colors, so the default color 0xFF3366CC is sent
			// as "#3366CC".
			this.color = String
					.format("#%06X", SlitteApp.getDefaultColorSchemeColor() & 0xFFFFFF);
			ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
			// When the test preference exists at all, it overrides the theme mode from settings:
			// true forces DARK and false forces LIGHT.
			if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST"))
			{
				boolean testModeDark = Preferences
						.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false);
				mode = testModeDark ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
			}
			// The mode is sent as its enum ordinal, so reordering the constants of
			// ColorManager.MODE changes the number the consumer receives.
			colorMode = mode.ordinal();
		}

		private class NewSchemeColor extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewSchemeColor
		{
			/**
			 * Produces the same nine values as ColorScheme.getColorScheme, stored in typed fields
			 * instead of JSON keys.
			 */
			public NewSchemeColor()
			{
				super();

				int colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getTappBackground();
				Background = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(1f);
				C100 = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f);
				C80 = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f);
				C30 = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f);
				C20 = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f);
				C10 = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground();
				Item = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f);
				Menu = String.format("#%06X", colorInt);

				colorInt = 0xFFFFFF & ColorManager.getINSTANCE().getBodyText();
				Text = String.format("#%06X", colorInt);
			}
		}

		private class NewTab extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewTab
		{
			/**
			 * IDs 0 and -1 are skipped, and the list is created on the first kept ID. For example,
			 * [0, 5, -1, 7] yields [5, 7], and [0, -1] adds nothing, so UACGroupIDs keeps its base
			 * value.
			 */
			public NewTab(final Tab tappInfo)
			{
				super();
				InternalName = tappInfo.getName();
				ShowName = tappInfo.getText();
				SortID = tappInfo.getSortId();
				TappID = tappInfo.getTappID();
				ArrayList<Integer> groupIDs = tappInfo.getUACIDs();
				if (groupIDs != null && groupIDs.size() > 0)
				{
					for (Integer uacGroup : groupIDs)
					{
						if (uacGroup == 0 || uacGroup == -1)
						{
							continue;
						}
						if (UACGroupIDs == null)
						{
							UACGroupIDs = new ArrayList<>();
						}
						UACGroupIDs.add(uacGroup);
					}
				}
				// isKioskMode is set only when app mode settings are enabled and point at this
				// tab's ID; otherwise the base default stays in place.
				if (SlitteApp.getAppModeSettings().getTappId() == tappInfo.getTappID() && SlitteApp
						.getAppModeSettings().isEnabled())
				{
					isKioskMode = true;
				}
				// getLayoutOptions is dereferenced directly, so every tab passed in must have
				// layout options.
				isExclusiveView = tappInfo.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
				isSubTapp = tappInfo.isSubTapp();
				customUrl = tappInfo.getCustomUrl();
				isHiddenFromMenu = tappInfo.isHideFromMenu();
			}

			/**
			 * Same mapping as the Tab constructor, applied to a sub-tab; a change to one should be
			 * made to the other so both kinds of entry stay alike.
			 */
			public NewTab(final SubTapp tappInfo)
			{
				super();
				InternalName = tappInfo.getName();
				ShowName = tappInfo.getText();
				SortID = tappInfo.getSortId();
				TappID = tappInfo.getTappID();
				ArrayList<Integer> groupIDs = tappInfo.getUACIDs();
				if (groupIDs != null && groupIDs.size() > 0)
				{
					for (Integer uacGroup : groupIDs)
					{
						if (uacGroup == 0 || uacGroup == -1)
						{
							continue;
						}
						if (UACGroupIDs == null)
						{
							UACGroupIDs = new ArrayList<>();
						}
						UACGroupIDs.add(uacGroup);
					}
				}
				if (SlitteApp.getAppModeSettings().getTappId() == tappInfo.getTappID() && SlitteApp
						.getAppModeSettings().isEnabled())
				{
					isKioskMode = true;
				}
				isExclusiveView = tappInfo.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
				isSubTapp = tappInfo.isSubTapp();
				customUrl = tappInfo.getCustomUrl();
				isHiddenFromMenu = tappInfo.isHideFromMenu();
			}
		}

		private class NewPlaybackInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewPlaybackInfo
		{
			/**
			 * Follows the same preference-first stream URL rule as PlaybackInfo.getPlaybackInfo,
			 * so both paths report the same URL.
			 */
			public NewPlaybackInfo()
			{
				super();

				IsAppControlVisible =
						Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ?
								1 :
								0;
				PlayBackStatus = SlitteApp.isPlayStream() ? 1 : 0;
				String streamURL = Preferences
						.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
				if (streamURL == null && SettingsManager.getINSTANCE().getStreamURL() != null)
				{
					streamURL = SettingsManager.getINSTANCE().getStreamURL();
				}
				StreamURL = streamURL;
			}
		}
	}

	private class NewDeviceInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo
	{
		/**
		 * Holds the same values as Device.getDevice, with Metrics built as typed objects instead
		 * of JSON.
		 */
		public NewDeviceInfo()
		{
			super();
			SystemName = "Android";
			SystemVersion = Build.VERSION.RELEASE;
			UID = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
			LanguageID = SlitteApp.getAppContext().getString(R.string.language_id);
			Model = Build.MODEL;
			Metrics = new NewDeviceMetrics();
		}

		private class NewDeviceMetrics extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics
		{
			/**
			 * Uses the same resource IDs and zero sentinels as DeviceMetrics.getDeviceMetrics, so
			 * the two paths give the same pixel values for each style.
			 */
			public NewDeviceMetrics()
			{
				super();
				BodyText = new NewFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0,
						R.dimen.text_line_height_default);
				ContentTileMargin = new NewMargin(R.dimen.content_tile_margin_bottom,
						R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right);
				FontFace = "sans-serif-light";
				H1 = new NewFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0,
						R.dimen.text_line_height_h1);
				H2 = new NewFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2);
				Subtitle =
						new NewFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0,
								R.dimen.text_line_height_title_subline);
				TappIntroMargin = new NewMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin,
						R.dimen.tapp_header_margin_top, R.dimen.default_margin);
				Title = new NewFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title);
			}

			private class NewFont extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewFont
			{
				public NewFont(final int textSize, final int marginBottom, final int marginLeft, final int marginTop,
						final int marginRight, final int lineHeight)
				{
					super();
					LineHeight = StaticMethods.dpToPx(lineHeight, true);
					Margin = new NewMargin(marginBottom, marginLeft, marginTop, marginRight);
					Size = StaticMethods.spToPx(textSize);
				}
			}

			public class NewMargin extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewMargin
			{
				/**
				 * As in Margin.getMargin, a zero ID gives 0 px, top and bottom use dpToPx with
				 * false, and left and right use it with true.
				 */
				public NewMargin(final int bottom, final int left, final int top, final int right)
				{
					super();
					Bottom = bottom != 0 ? StaticMethods.dpToPx(bottom, false) : 0;
					Left = left != 0 ? StaticMethods.dpToPx(left, true) : 0;
					Right = right != 0 ? StaticMethods.dpToPx(right, true) : 0;
					Top = top != 0 ? StaticMethods.dpToPx(top, false) : 0;
				}
			}
		}
	}

	private class NewAppUser extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser
	{
		/**
		 * Null entries in the group list are skipped here, and UACGroups is only created when at
		 * least one group is loaded. Language comes from a user preference and stays null when
		 * unset. AdminMode compares the current activity's user mode with Admin.
		 */
		public NewAppUser()
		{
			super();
			FacebookID = LoginManager.getInstance().getFBID();
			FacebookAccessToken = LoginManager.getInstance().getFBAccessToken();
			FacebookUserName = LoginManager.getInstance().getName();
			PersonID = LoginManager.getInstance().getPersonID();

			if (SlitteApp.getUACGroups() != null && SlitteApp.getUACGroups().size() > 0)
			{
				UACGroups = new ArrayList<>();
				for (UACGroup uac : SlitteApp.getUACGroups())
				{
					if (uac != null)
					{
						UACGroups.add(new NewUACGroup(uac));
					}
				}
			}

			TobitUserID = LoginManager.getInstance().getTobitUserID();
			TobitAccessToken = LoginManager.getInstance().getWebToken();
			FirstName = LoginManager.getInstance().getFirstName();
			LastName = LoginManager.getInstance().getLastName();
			FullName = LoginManager.getInstance().getName();
			Language =
					Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CUSTOM_USER_LOCALE", null);
			AdminMode = SlitteActivity.getInstance().getUserMode() == Globals.eUserModes.Admin;
		}

		private class NewUACGroup extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser.NewUACGroup
		{
			public NewUACGroup(final UACGroup uac)
			{
				super();
				GroupID = uac.getGroupID();
				Name = uac.getGroupName();
				Active = uac.isActive() ? 1 : 0;
			}
		}
	}
}

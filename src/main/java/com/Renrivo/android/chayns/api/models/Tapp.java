/*
 * Describes one tapp entry: its id and raw type code, URLs, titles, icon and image, flags for
 * authentication, caching, visibility and admin mode, plus layout, suffix and cover data. Nested
 * tapps and an optional fallback tapp make the structure a tree. Apart from setSuffix, every
 * method returns a field unchanged.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class Tapp {

	private int id;

	private int type;

	private String url;

	private String customUrl;

	private String showName;

	private String title;

	private String subTitle;

	private String icon;

	private Image tappImage;

	private boolean postTobitAccessToken;

	/**
	 * Starts true, so the header counts as sent unless false is stored; resourceCaching and
	 * showRssDate also default to true.
	 */
	private boolean sendAuthenticationHeader = true;

	private boolean resourceCaching = true;

	private boolean exclusiveView;

	private int rssDisplayType;

	private boolean showRssDate = true;

	private int sortId;

	private boolean initiallyOpened;

	private boolean hideFromMenu;

	private String internalName;

	private boolean showOnlyInAdminMode;

	private boolean requiresLogin;

	private ArrayList<Integer> uacGroupIds;

	/**
	 * Child entries of this tapp; null when none were set, so walking the tree needs a null check
	 * at each level.
	 */
	private ArrayList<Tapp> tapps;

	/**
	 * Boxed Integer, so getSubTypeId returns null when no value was set, and unboxing that result
	 * into an int would throw NullPointerException.
	 */
	private Integer subTypeId;

	private LayoutOptions layoutOptions;

	/**
	 * Kept as an int rather than as SECTION_TYPE; the enum's ordinals are 0 for GENERAL and 1 for
	 * ADMIN.
	 */
	private int sectionType;

	private Suffix suffix;

	private String suffixContentUrl;

	private Tapp fallbackTapp;

	private Cover cover;

	public enum SECTION_TYPE {
		GENERAL, ADMIN
	}

	/**
	 * Each constant carries a fixed code read through getValue, while the type field stays a raw
	 * int. Most codes are powers of two, for example 128, 256 and 2048, but ACCORDION is 6 and
	 * GROUPBLOCK is 10, so the codes cannot all be treated as single bits.
	 */
	public enum TAPP_TYPE {
		UNKNOWN(0),
		TAPP(1),
		GROUP(2),
		ACCORDION(6),
		GROUPBLOCK(10),
		PROMOTION(16),
		URL(128),
		AR(256),
		HIGHLIGHT(2048),
		REPLACEWITHUSERNAME(4096),
		SHOWADMINMODESWITCH(8192);

		private int value;

		TAPP_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The only setter, so suffix is the one field this class lets callers change after creation.
	 */
	public void setSuffix(Suffix suffix) {
		this.suffix = suffix;
	}

	public String getSuffixContentUrl() {
		return suffixContentUrl;
	}

	public Integer getSubTypeId() {
		return subTypeId;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isShowOnlyInAdminMode() {
		return showOnlyInAdminMode;
	}

	public int getSortId() {
		return sortId;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getShowName() {
		return showName;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public Image getTappImage() {
		return tappImage;
	}

	public int getRssDisplayType() {
		return rssDisplayType;
	}

	public boolean isShowRssDate() {
		return showRssDate;
	}

	public boolean isExclusiveView() {
		return exclusiveView;
	}

	public boolean isPostTobitAccessToken() {
		return postTobitAccessToken;
	}

	public boolean isSendAuthenticationHeader() {
		return sendAuthenticationHeader;
	}

	public ArrayList<Integer> getUacGroupIds() {
		return uacGroupIds;
	}

	public boolean isRequiresLogin() {
		return requiresLogin;
	}

	public boolean isResourceCaching() {
		return resourceCaching;
	}

	public ArrayList<Tapp> getTapps() {
		return tapps;
	}

	public boolean isInitiallyOpened() {
		return initiallyOpened;
	}

	public boolean isHideFromMenu() {
		return hideFromMenu;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public LayoutOptions getLayoutOptions() {
		return layoutOptions;
	}

	public int getSectionType() {
		return sectionType;
	}

	public Suffix getSuffix() {
		return suffix;
	}

	public Tapp getFallbackTapp() {
		return fallbackTapp;
	}

	public Cover getCover() {
		return cover;
	}
}

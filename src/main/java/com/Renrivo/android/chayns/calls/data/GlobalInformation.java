/*
 * Data holder that Gson fills from a JSON object with the keys "AppInfo", "Device" and "AppUser",
 * nesting app, device and user details. DataFactory.getGlobalInformation returns it, and
 * LoginFactory.registerAccessTokenChange passes it to its callback. The nested classes carry no
 * serialization annotations, so each JSON key must match its field name exactly, including case.
 * Any key missing from the JSON leaves its field at the Java default: null, 0 or false.
 */
package com.Renrivo.android.chayns.calls.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GlobalInformation {

    /**
     * Filled from the "AppInfo" key. It stays null if the JSON lacks that key, so readers must
     * check before dereferencing.
     */
    @SerializedName("AppInfo")
    protected NewAppInfo appInfo;

    /**
     * Filled from the "Device" key; null when that key is absent.
     */
    @SerializedName("Device")
    protected NewDeviceInfo device;

    /**
     * Filled from the "AppUser" key; null when that key is absent.
     */
    @SerializedName("AppUser")
    protected NewAppUser appUser;

    /**
     * Field names act as JSON keys and mix capitalisations, for example Title beside colorMode.
     * Renaming a field, even only to change its case, breaks its mapping and leaves it unset.
     */
    public class NewAppInfo {
        public String Title;
        public String Language;
        public int colorMode;
        public String color;
        public String FacebookAppID;
        public String FacebookPageID;
        public int LocationID;
        public int ColorScheme;
        public String SiteID;
        public String LocationPersonID;
        public int ChaynsProLicence;
        public ArrayList<NewTab> Tapps;
        public ArrayList<NewTab> subTapps;
        public boolean isAdEnabled;
        public boolean isArEnabled;
        public NewTab TappSelected;
        public NewSchemeColor SchemeColors;
        public NewPlaybackInfo PlaybackInfo;
        public String Version;
        public String DfaceVersion;
        public String domain;
        public String AppFlavor;

        /**
         * Used for both the Tapps and subTapps lists and for TappSelected. Its fields are
         * protected and have no accessors here.
         */
        public class NewTab {
            protected int SortID;
            protected String InternalName;
            protected String ShowName;
            protected int TappID;
            protected ArrayList<Integer> UACGroupIDs;
            protected boolean isHiddenFromMenu;
            protected boolean isSubTapp;
            protected String customUrl;
            protected boolean isExclusiveView;
            protected boolean isKioskMode;

            protected NewTab() {}
        }

        /**
         * Holds the scheme colours as strings in whatever form the JSON supplies them; nothing
         * here parses or checks their format.
         */
        public class NewSchemeColor {
            protected String Background;
            protected String Menu;
            protected String Item;
            protected String C10;
            protected String C20;
            protected String C30;
            protected String C80;
            protected String C100;
            protected String Text;
            protected String StartScreenBackground;

            protected NewSchemeColor() {}
        }

        /**
         * The int fields default to 0 when their keys are missing. A missing value therefore
         * cannot be told apart from a sent 0.
         */
        public class NewPlaybackInfo {
            protected String StreamURL;
            protected int IsAppControlVisible;
            protected int PlayBackStatus;

            protected NewPlaybackInfo() {}
        }
    }

    /**
     * FontScale is a float, so a fractional JSON number such as 1.15 is kept intact.
     */
    public class NewDeviceInfo {
        protected String SystemVersion;
        protected String SystemName;
        protected String Model;
        protected String Device;
        protected String UID;
        protected String IMEI;
        protected String LanguageID;
        protected float FontScale;
        protected NewDeviceMetrics Metrics;

        protected NewDeviceInfo() {}

        /**
         * Groups the font metrics under the JSON keys H1, H2, Title, Subtitle and BodyText. It
         * also holds two margin blocks, ContentTileMargin and TappIntroMargin.
         */
        public class NewDeviceMetrics {

            protected String FontFace;

            protected NewFont H1;
            protected NewFont H2;
            protected NewFont Title;
            protected NewFont Subtitle;
            protected NewFont BodyText;

            protected NewMargin ContentTileMargin;
            protected NewMargin TappIntroMargin;

            protected NewDeviceMetrics() {}

            /**
             * Each font carries its own Margin object, which is null when the JSON omits it.
             */
            public class NewFont {
                protected int Size;
                protected int LineHeight;
                protected NewMargin Margin;

                protected NewFont() {}
            }

            /**
             * Holds four integer edges. Any missing edge reads as 0.
             */
            public class NewMargin {
                protected int Left;
                protected int Top;
                protected int Right;
                protected int Bottom;

                protected NewMargin() {}
            }
        }
    }

    /**
     * UACGroups is null, not empty, when the JSON has no such key.
     */
    public class NewAppUser {
        protected boolean AdminMode;
        protected String FirstName;
        protected String LastName;
        protected String Language;
        protected String TobitAccessToken;
        protected int TobitUserID;
        protected String FacebookID;
        protected String FacebookAccessToken;
        protected String FacebookUserName;
        protected String PersonID;
        protected String FullName;
        protected ArrayList<NewUACGroup> UACGroups;

        protected NewAppUser() {}

        /**
         * Active is an int rather than a boolean, so the JSON must send a number for it.
         */
        public class NewUACGroup {
            protected int GroupID;
            protected int Active;
            protected String Name;

            protected NewUACGroup() {}
        }
    }

}

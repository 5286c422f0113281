/*
 * Keeps the app's tapp list in memory, loaded from a saved JSON preference or a bundled JSON
 * resource, and turns it into the nested side-menu list. getTabGroups filters tabs by login state
 * and the session's UAC group ids, swaps in fallback tapps, attaches replace-parent subtapps and
 * packs consecutive tabs of one section type into spacer-separated groups. tabsToListView walks
 * those groups and recursively builds one NLevelItem per group, subtapp and tapp, each with its
 * own view factory, then installs the adapter and click handling and opens the group that holds
 * the current tapp. Expand and collapse animations coordinate through the endOfExpandAnim and
 * listRefreshed flags. Per-tapp selection counts are persisted and feed getFavoriteTapps. One
 * lazily created instance holds all this state, and lookups by id through getTapp(int) only find
 * entries after tabsToListView has filled the item list.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.nlevellist.NLevelView;
import com.Renrivo.android.slitte.nlevellist.TabWrap;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.SwitchPlus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TabManager {
    /**
     * Lazily created by getINSTANCE and dropped by clearInstance, so the next access rebuilds the
     * state from preferences.
     */
    private static TabManager INSTANCE;
    public boolean withTitleImage;
    private boolean isMenuOpended;
    private Typeface typeFaceNormal = FontManager.NORMAL;
    private Typeface typeFaceBold = FontManager.BOLD;
    /**
     * Deduplicated tapps from the last response, in response order; fillData replaces the whole
     * list and saveSingleResponse swaps single entries in place.
     */
    private ArrayList<Tab> tapps;
    /**
     * Last group list used for menu work; reassigned by tabsToListView, checkTappSuffix,
     * findFirstTappInGroup, getBottomNavigationTabs and getTabParent.
     */
    private ArrayList<TabGroup> _alAllTabs;
    /**
     * Server timestamp from the last response that fillData accepted with its timestamp flag set.
     */
    private int timestamp;
    /**
     * Guards the collapse animation listener so a group is toggled only once, even though collapse
     * runs for every child row of that group.
     */
    private boolean listRefreshed = false;
    /**
     * Level passed into each section item's TabWrap; nothing in this class changes it, so it stays
     * 0 and every section spacer adds to totalListHeight.
     */
    private int currentLevel = 0;
    /**
     * UAC group ids of the logged-in user, rebuilt in tabsToListView; while null, isTappUAC admits
     * only tabs that list no UAC ids.
     */
    private ArrayList<Integer> uacIDs = null;
    /**
     * Result slot written by getFirstTapp and returned by findFirstTappInGroup.
     */
    private Tab retFirstTap = null;
    /**
     * Set when an expand animation finishes and cleared when a group is opened by a click, so
     * child rows of a newly opened group animate in only until one expand animation has ended.
     */
    private boolean endOfExpandAnim = false;
    /**
     * Orders by ascending sort id; sortAllTabs uses it for nested child lists, while top-level
     * lists use Tab's own ordering.
     */
    Comparator<Tab> tabSortComparator = new Comparator<Tab>() {

        @Override
        public int compare(Tab t1, Tab t2) {
            return Integer.compare(t1.getSortId(), t2.getSortId());
        }
    };
    /**
     * Parent tab of the current tapp, found by getTabParent; it must be null before a search,
     * because the search only runs while it is still null.
     */
    Tab slectedTabParent = null;
    /**
     * Pixel height added up while the menu is built: each visible level-0 entry adds the menu
     * child height and each section spacer adds the spacer height. Reset at the start of
     * tabsToListView.
     */
    public int totalListHeight = 0;
    private ListView tabListView;
    /**
     * Menu colours are static and read from ColorManager on each tabsToListView call, so every row
     * view factory sees the colours of the latest build.
     */
    private static int nonSelectedBackgroundColor;
    private static int selectedBackgroundColor;
    private static int nonSelectedIconColor;
    private static int nonSelectedTextColor;
    private static int onlyAdminTappTextColor;
    private static int selectedIconColor;
    private static int selectedTextColor;
    private static int arrowColor;
    private static int nonSelectedExpandendChildBackgroundColor;
    /**
     * Duration in milliseconds shared by the arrow rotations and the row expand and collapse
     * animations, read from an integer resource.
     */
    private int tabMenuExpandDuration;
    private LayoutInflater inflater;
    /**
     * Menu item last clicked; row views compare against it to choose the selected background and
     * to decide whether the children of its group animate in.
     */
    private NLevelItem selectedView;
    /**
     * Flat list of all menu items in insertion order; the caller owns it and passes it in, and
     * getTapp(int) searches it.
     */
    private List<NLevelItem> tabItems;
    private NLevelAdapter nListViewAdapter;

    private int currentTappId;
    /**
     * Selection count per tapp id, persisted as JSON under PREF_TAPP_SELECTION_COUNT and increased
     * by selectTapp.
     */
    private SparseIntArray tappCount;
    /**
     * Millisecond timestamp, initialised to the construction time and replaced only through the
     * setter.
     */
    private long currentTappSelected;

    /**
     * Restores saved tapps first; fillData always leaves tapps non-null, so the bundled resource
     * is parsed only when no saved JSON exists.
     */
    private TabManager() {

        // Raw JSON that saveResponse stored from an earlier server response.
        String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", null);

        if (data != null) {
            TappsResponse response = new Gson().fromJson(data, TappsResponse.class);
            fillData(response, true);
        }
        // Fallback to the bundled list; if that resource fails to parse, getLocalTapps returns
        // null and fillData leaves an empty list.
        if (tapps == null) {
            TappsResponse res = getLocalTapps();
            fillData(res, true);
        }

        // Restores the selection counts written by selectTapp; a missing preference or a null
        // parse result leaves an empty map, so counting always has a map to work on.
        data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TAPP_SELECTION_COUNT", null);
        if (data != null) {
            tappCount = new Gson().fromJson(data, SparseIntArray.class);
        }
        if (tappCount == null) {
            tappCount = new SparseIntArray();
        }

        currentTappSelected = System.currentTimeMillis();
    }

    public void setMenuOpened(boolean isOpended) {
        isMenuOpended = isOpended;
    }

    public boolean getMenuOpened() {
        return isMenuOpended;
    }

    private ArrayList<Suffix> suffixes;

    /**
     * Storing new suffixes rebuilds the menu through refeshTabs and then refreshes the icon badge
     * and, when an activity instance exists, the bottom tab badges; the suffix values themselves
     * are applied later by checkTappSuffix during the rebuild.
     */
    public void setSuffixes(ArrayList<Suffix> suffixes) {
        this.suffixes = suffixes;
        refeshTabs();
        UserManager.getINSTANCE().setIconBadge();
        if (SlitteActivity.getInstance() != null)
            SlitteActivity.getInstance().setBottomTabBadges();
    }

    /**
     * Creates the instance on first use, which runs the constructor's preference reads.
     */
    public static TabManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TabManager();
        }

        return INSTANCE;
    }

    /**
     * Only clears the static reference; the next getINSTANCE call builds a fresh manager from
     * preferences, and state such as the menu items held by this object is not carried over.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Replaces tapps with a fresh list built from the response. A null or empty response leaves
     * tapps empty and keeps the old timestamp. Duplicate tapp ids keep only the first occurrence;
     * for example ids 4, 9, 4 give the tabs 4 and 9.
     */
    private void fillData(TappsResponse response, boolean setTimestamp) {
        tapps = null;
        tapps = new ArrayList<Tab>();
        if (response != null) {

            if (response.getData() != null && response.getData().size() > 0) {
                for (int i = 0; i < response.getData().size(); i++) {
                    if (tapps == null) {
                        tapps = new ArrayList<Tab>();
                    }
                    Tab tapp;
                    // Tapps with id 2, at the top level and among direct children, get a default
                    // headline and hint text from the album string resources when theirs are null.
                    tapp = new Tab(response.getData().get(i));

                    //default TITLE und SUBTITLE belegen bei Fotogalerie
                    if (tapp.getTappID() == 2) {
                        if (tapp.getHeadline() == null) {
                            tapp.setHeadline(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                    SlitteApp.getAppContext().getString(R.string.location_name)));
                        }
                        if (tapp.getHintText() == null) {
                            tapp.setHintText(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                        }
                    }

                    // Only direct children are visited; deeper descendants keep their values
                    // unchanged.
                    if (tapp.getChilds() != null && tapp.getChilds().size() > 0) {
                        ArrayList<Tab> tabs = new ArrayList<Tab>();
                        for (int j = 0; j < tapp.getChilds().size(); j++) {
                            Tab child_tab = tapp.getChilds().get(j);
                            child_tab.getSuffixContentUrl();
                            if (child_tab.getTappID() == 2) {
                                if (child_tab.getHeadline() == null) {
                                    child_tab.setHeadline(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                            SlitteApp.getAppContext().getString(R.string.location_name)));
                                }
                                if (child_tab.getHintText() == null) {
                                    child_tab.setHintText(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                                }
                            }
                        }
                        for (Tab t : tabs) {
                            tapp.getChilds().remove(t);
                        }
                    }

                    // Linear scan over the tapps already kept, so for n entries the whole fill
                    // takes about n squared comparisons.
                    boolean isOptimizedTapp = false;
                    if (tapps.size() > 0) {
                        for (Tab t : tapps) {
                            if (t.getTappID() == tapp.getTappID()) {
                                isOptimizedTapp = true;
                                break;
                            }
                        }
                    }

                    if (!isOptimizedTapp) {
                        tapps.add(tapp);
                    }

                }
                // The timestamp is taken only when the response had data, so an empty response
                // never resets it.
                if (setTimestamp) {
                    this.timestamp = response.getTimestamp();

                }
            }
        }
    }

    /**
     * Applies the response in memory and persists its raw JSON so the constructor can restore
     * exactly this response later; a null response changes nothing.
     */
    public void saveResponse(TappsResponse response, boolean timeStamp) {
        if (response != null) {
            fillData(response, timeStamp);
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", new Gson().toJson(response));
        }
    }

    /**
     * Replaces every stored tab whose id matches an entry of the response. Ids that are not
     * already in tapps are ignored, nothing is persisted, and the timestamp stays unchanged.
     */
    public void saveSingleResponse(TappsResponse response) {
        if (response != null) {
            if (response.getData() != null && response.getData().size() > 0) {
                if (tapps != null) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        for (int j = 0; j < tapps.size(); j++) {
                            // The response entry's id is compared with Tab's tapp id, and the
                            // match is wrapped in a new Tab.
                            if (tapps.get(j).getTappID() == response.getData().get(i).getId()) {
                                tapps.set(j, new Tab(response.getData().get(i)));
                            }
                        }
                    }
                }
            }
        }
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds the menu structure from tapps: fallback substitution, subtapp attachment, grouping by
     * section and a login section for logged-out users. It returns null when no group came out of
     * this, and in that case no login section is added either. Synchronized because several public
     * methods rebuild _alAllTabs through it.
     */
    public synchronized ArrayList<TabGroup> getTabGroups() {

        Comparator<Tab> tabSortComparator = new Comparator<Tab>() {

            @Override
            public int compare(Tab t1, Tab t2) {
                return Integer.compare(t1.getSortId(), t2.getSortId());
            }
        };

        ArrayList<TabGroup> tabArrayList = null;
        tabArrayList = null;

        // The session's UAC group ids, in the order of the groups; they stay null when the session
        // has no groups.
        ArrayList<UACGroup> uacGroups = LoginManager.getInstance().getTobitSession().getUACGroups();
        ArrayList<Integer> uacIDs = null;
        if (uacGroups != null) {
            for (int i = 0; i < uacGroups.size(); i++) {
                if (uacIDs == null) {
                    uacIDs = new ArrayList<Integer>();
                }

                uacIDs.add(uacGroups.get(i).getGroupID());
            }
        }

        if (tapps != null && tapps.size() > 0) {
            // A new list, but it holds the same Tab objects as tapps, so the subtapp links cleared
            // below are cleared on the stored tabs as well.
            ArrayList<Tab> alFCTapps = new ArrayList<Tab>(tapps);

            //remove subtapps from tapps
            for (int i = 0; i < alFCTapps.size(); i++) {
                // Subtapp links on top-level tabs and their direct children are dropped first so
                // that each build starts without links left over from earlier runs.
                if (alFCTapps.get(i).getSubTapp() != null) {
                    alFCTapps.get(i).setSubTapp(null);
                }

                if (alFCTapps.get(i).getChilds() != null) {
                    for (int k = 0; k < alFCTapps.get(i).getChilds().size(); k++) {
                        if (alFCTapps.get(i).getChilds().get(k).getSubTapp() != null) {
                            alFCTapps.get(i).getChilds().get(k).setSubTapp(null);
                        }
                    }
                }

            }

            // Subtapps that replace their parent and are not independent are appended as ordinary
            // entries, so they take part in the grouping below.
            ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps(false);
            //set apps again
            if (subTapps.size() > 0) {
                for (SubTapp alSubTapp : subTapps) {
                    if (alSubTapp != null) {
                        if (alSubTapp.isReplaceParent() && !alSubTapp.isIndependent()) {
                            alFCTapps.add(alSubTapp);
                        }
                    }
                }
            }

            ArrayList<Tab> tabGroupMembers = new ArrayList<Tab>();
            int sectionType = Integer.MIN_VALUE;
            // Walks the tabs in list order and collects consecutive plain tabs in tabGroupMembers
            // until a group block appears or the section type changes. For example A(section 0),
            // B(section 0), C(section 1) and G(group block) give a spacer group {A,B}, a spacer
            // group {C} and then G.
            for (int i = 0; i < alFCTapps.size(); i++) {
                Tab tapp = alFCTapps.get(i);
                // The type is compared with the ordinal of UNKNOWN, and such tabs are skipped
                // entirely.
                if (tapp.getType() != Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
                    // A tab the user may not see is replaced by its fallback tapp, if it has one,
                    // and otherwise skipped.
                    if (!isTappUAC(tapp, uacIDs)) {
                        if (tapp.getFallbackTapp() != null) {
                            tapp = tapp.getFallbackTapp();
                        } else {
                            continue;
                        }
                    }

                    // Any type that has the GROUPBLOCK bit set starts a group of its own.
                    if ((tapp.getType() & Tapp.TAPP_TYPE.GROUPBLOCK.getValue()) > 0) {
                        if (tabArrayList == null) {
                            tabArrayList = new ArrayList<>();
                        }
                        // Pending plain tabs are flushed into a spacer group first so that list
                        // order is kept. Spacer groups get ascending ids counting up from
                        // Integer.MIN_VALUE.
                        if (tabGroupMembers.size() > 0) {
                            Tab tab = new Tab();
                            tab.setTappID(sectionType);
                            tab.setSectionType(tabGroupMembers.get(0).getSectionType());
                            tab.setChilds(new ArrayList<Tab>(tabGroupMembers));
                            Collections.sort(tab.getChilds());
                            tabArrayList.add(new TabGroup(TabGroup.TYPE.DUMMY, tab));
                            sectionType++;
                            tabGroupMembers.clear();
                        }
                        // Children pass the same UAC and fallback rule, and each gets the first
                        // replace-parent subtapp whose isMySubTapp accepts its id.
                        ArrayList<Tab> childArray = new ArrayList<>();
                        if (tapp.getChilds() != null) {
                            for (int k = 0; k < tapp.getChilds().size(); k++) {
                                Tab child = tapp.getChilds().get(k);

                                if (!isTappUAC(child, uacIDs)) {
                                    if (child.getFallbackTapp() != null) {
                                        child = child.getFallbackTapp();
                                    } else {
                                        continue;
                                    }
                                }
                                //Hat die Tapp SubTapps:
                                if (subTapps.size() > 0) {
                                    for (SubTapp alSubTapp : subTapps) {
                                        if (alSubTapp != null) {
                                            if (alSubTapp.isReplaceParent()) {
                                                if (alSubTapp.isMySubTapp(child.getTappID())) {
                                                    child.setSubTapp(alSubTapp);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                childArray.add(child);

                            }
                        }
                        // A group block with no visible children is left out. A type equal to
                        // GROUPBLOCK alone gives an ADMIN group; GROUPBLOCK combined with other
                        // bits gives OTHER.
                        if (childArray != null && childArray.size() > 0) {
                            Tab groupTab = new Tab(tapp);
                            groupTab.setChilds(childArray);

                            Collections.sort(groupTab.getChilds());
                            // groupTab is a new Tab built from tapp with its child list replaced,
                            // and the children are sorted by Tab's natural order.
                            tabArrayList.add(new TabGroup((groupTab.getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue()) ? TabGroup.TYPE.ADMIN : TabGroup.TYPE.OTHER, groupTab));
                        }
                    } else {
                        //Hat die Tapp SubTapps:
                        if (subTapps.size() > 0) {
                            for (SubTapp alSubTapp : subTapps) {
                                if (alSubTapp != null) {
                                    if (alSubTapp.isReplaceParent()) {
                                        if (alSubTapp.isMySubTapp(tapp.getTappID())) {
                                            tapp.setSubTapp(alSubTapp);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // A new section starts when any pending member has a different section
                        // type from this tab.
                        boolean neueSection = false;
                        for (int k = 0; k < tabGroupMembers.size(); k++) {
                            if (tabGroupMembers.get(k).getSectionType() != tapp.getSectionType()) {
                                neueSection = true;
                                break;
                            }
                        }

                        // Flushes the pending members into a spacer group before this tab starts
                        // the next section.
                        if (neueSection && tabGroupMembers.size() > 0) {

                            if (tabArrayList == null) {
                                tabArrayList = new ArrayList<>();
                            }
                            Tab tab = new Tab();
                            tab.setSectionType(tabGroupMembers.get(0).getSectionType());
                            tab.setTappID(sectionType);
                            tab.setChilds(new ArrayList<Tab>(tabGroupMembers));
                            Collections.sort(tab.getChilds());
                            tabArrayList.add(new TabGroup(TabGroup.TYPE.DUMMY, tab));
                            sectionType++;
                            tabGroupMembers.clear();
                        }
                        //add to current section
                        tabGroupMembers.add(tapp);
                    }

                }
            }
            // Flushes the last pending section; unlike the earlier flushes the id counter is not
            // advanced afterwards, since nothing follows.
            if (tabGroupMembers.size() > 0) {
                Tab tab = new Tab();
                tab.setSectionType(tabGroupMembers.get(0).getSectionType());
                tab.setTappID(sectionType);
                tab.setChilds(new ArrayList<Tab>(tabGroupMembers));
                if (tabArrayList == null) {
                    tabArrayList = new ArrayList<>();
                }

                Collections.sort(tab.getChilds());
                tabArrayList.add(new TabGroup(TabGroup.TYPE.DUMMY, tab));
                tabGroupMembers.clear();
            }
        }

        // Logged-out users get a one-entry general section at index 0 whose child is the login
        // entry with tapp id -500.
        if (!LoginManager.getInstance().isLoggedIn()) {
            //add a login entry
            Tab tab = new Tab();
            tab.setTappID(-500);
            tab.setIcon(Iconify.IconValue.ts_chayns.name());
            tab.setText(SlitteApp.getAppContext().getString(R.string.fb_login));

            Tab loginsectionTab = new Tab();
            loginsectionTab.setSectionType(Tapp.SECTION_TYPE.GENERAL.ordinal());
            loginsectionTab.setTappID(-500);
            ArrayList<Tab> childs = new ArrayList<>();
            childs.add(tab);
            loginsectionTab.setChilds(childs);
            if (tabArrayList != null) {
                tabArrayList.add(0, new TabGroup(TabGroup.TYPE.DUMMY, loginsectionTab));
            }
        }
        // After grouping, nested child lists are sorted by sort id; the top-level lists keep the
        // order set above.
        if (tabArrayList != null) {
            for (int i = 0; i < tabArrayList.size(); i++) {
                sortAllTabs(tabArrayList.get(i).getChildren());
            }

        }

        return tabArrayList;
    }

    /**
     * Pre-order flattening of getTapps: each tab comes before its descendants. An empty list is
     * returned when getTapps gives null.
     */
    public ArrayList<Tab> getTappsFlat() {
        ArrayList<Tab> ret = new ArrayList<>();
        ArrayList<Tab> tmp = getTapps();
        if (tmp != null) {
            for (Tab tab : tmp) {
                addChildTapp(ret, tab);
            }
        }
        return ret;
    }

    /**
     * Adds the tab and then, recursively, each of its children; null tabs are skipped.
     */
    private void addChildTapp(ArrayList<Tab> flat, Tab tb) {
        if (tb != null) {
            flat.add(tb);
            if (tb.getChilds() != null) {
                for (Tab childEntry : tb.getChilds()) {
                    addChildTapp(flat, childEntry);
                }
            }
        }
    }

    /**
     * Collects the leaf tabs at any depth that isTappUAC admits for the session's groups and sorts
     * them by Tab's natural order. It returns null when tapps is empty. A sort exception is
     * printed, and the list is returned in whatever order it is left.
     */
    public ArrayList<Tab> getTapps() {
        ArrayList<Tab> retTabs = null;
        ArrayList<UACGroup> uacGroups = LoginManager.getInstance().getTobitSession().getUACGroups();

        ArrayList<Integer> uacIDs = null;
        if (uacGroups != null) {
            for (int i = 0; i < uacGroups.size(); i++) {
                if (uacIDs == null) {
                    uacIDs = new ArrayList<Integer>();
                }

                uacIDs.add(uacGroups.get(i).getGroupID());
            }
        }

        if (tapps != null && tapps.size() > 0) {

            // Each stored tab is expanded into its leaves by the recursive helper below.
            for (int i = 0; i < tapps.size(); i++) {
                Tab sub = tapps.get(i);

                if (retTabs == null) {
                    retTabs = new ArrayList<Tab>();
                }

                addChildTappsToArray(retTabs, sub, uacIDs);
            }

            if (retTabs != null) {
                try {
                    Collections.sort(retTabs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return retTabs;
    }

    /**
     * Tabs with children are replaced by their descendants, so only leaves are tested against UAC
     * and added; a parent's own access rights are not checked here.
     */
    private void addChildTappsToArray(ArrayList<Tab> retArray, Tab tab, ArrayList<Integer> uacIDs) {
        if (tab.getChilds() != null && tab.getChilds().size() > 0) {
            for (int k = 0; k < tab.getChilds().size(); k++) {
                addChildTappsToArray(retArray, tab.getChilds().get(k), uacIDs);
            }
        } else {
            if (isTappUAC(tab, uacIDs)) {
                retArray.add(tab);
            }
        }
    }

    public ArrayList<Tab> getCurrentTapps() {
        return tapps;
    }

    /**
     * A tab that requires login is refused while logged out. A tab with no UAC ids is open to
     * everyone; otherwise it is admitted when it shares at least one id with the user. For
     * example, tab ids [5,7] and user ids [3,7] match on 7. A null or empty user list refuses
     * every restricted tab.
     */
    public boolean isTappUAC(Tab tab, ArrayList<Integer> uacIDs) {
        if (tab.requiresLogin()) {
            if (!LoginManager.getInstance().isLoggedIn()) {
                return false;
            }
        }
        if (tab.getUACIDs() == null || tab.getUACIDs().size() == 0) {
            return true;
        } else if (uacIDs != null && uacIDs.size() > 0) {
            for (int i = 0; i < uacIDs.size(); i++) {
                if (tab.getUACIDs().contains(uacIDs.get(i))) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Searches the menu items built by tabsToListView, not tapps, so it returns null until the
     * menu has been built. It iterates over a copy of the list, and the first item with the id
     * wins.
     */
    public Tab getTapp(int id) {
        if (tabItems != null) {
            for (NLevelItem item : new ArrayList<>(tabItems)) {
                Tab t = ((TabWrap) item.getWrappedObject()).getTab();
                if (t.getTappID() == id) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive name lookup two levels deep: a top-level tab with children is never matched
     * itself, only its direct children; a top-level tab without children is matched directly. Null
     * names are skipped.
     */
    public Tab getTapp(String tappName) {
        if (tappName == null) return null;

        if (tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int k = 0; k < tapps.get(i).getChilds().size(); k++) {
                        if (tapps.get(i).getChilds().get(k).getName() != null && tapps.get(i).getChilds().get(k).getName().equalsIgnoreCase(tappName)) {
                            return tapps.get(i).getChilds().get(k);
                        }
                    }
                } else if (tapps.get(i).getName() != null && tapps.get(i).getName().equalsIgnoreCase(tappName)) {
                    return tapps.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the ids of the same two-level leaves as getTapp(String), or null when tapps is
     * empty; deeper descendants are not included.
     */
    public ArrayList<Integer> getTappIds() {
        ArrayList<Integer> tappIds = null;

        if (tapps != null && tapps.size() > 0) {
            tappIds = new ArrayList<Integer>();

            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int k = 0; k < tapps.get(i).getChilds().size(); k++) {
                        tappIds.add(tapps.get(i).getChilds().get(k).getTappID());
                    }
                } else {
                    tappIds.add(tapps.get(i).getTappID());
                }
            }
        }
        return tappIds;
    }

    /**
     * Same ids as getTappIds, stored as keys with value 0 so that they can be used as a set in
     * getFavoriteTapps.
     */
    public SparseIntArray getTappIdsAsSparse() {
        SparseIntArray tappIds = null;

        if (tapps != null && tapps.size() > 0) {
            tappIds = new SparseIntArray();
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int k = 0; k < tapps.get(i).getChilds().size(); k++) {
                        tappIds.put(tapps.get(i).getChilds().get(k).getTappID(), 0);
                    }
                } else {
                    tappIds.put(tapps.get(i).getTappID(), 0);
                }
            }
        }
        return tappIds;
    }

    /**
     * Collects the tabs whose type equals GROUPBLOCK exactly, looking at the same two-level
     * leaves, and returns null when none match.
     */
    public ArrayList<Tab> getRssTapps() {
        ArrayList<Tab> retTabs = null;
        if (tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int k = 0; k < tapps.get(i).getChilds().size(); k++) {
                        if (tapps.get(i).getChilds().get(k).getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue()) {
                            if (retTabs == null) {
                                retTabs = new ArrayList<Tab>();
                            }
                            retTabs.add(tapps.get(i).getChilds().get(k));
                        }
                    }
                } else {
                    if (tapps.get(i).getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue()) {
                        if (retTabs == null) {
                            retTabs = new ArrayList<Tab>();
                        }
                        retTabs.add(tapps.get(i));
                    }
                }
            }

        }

        return retTabs;
    }


    /**
     * Marks the tab selected and, on API level 25 or higher, increases its persisted selection
     * count. Tabs that are hidden from the menu, flagged by isChaynsIdTapp or shown only in admin
     * mode are not counted. The whole count map is written as JSON on each counted selection.
     */
    public void selectTapp(Tab tab) {
        tab.setSelected(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (tab != null) {
                // tab was already dereferenced on the first line, so this null check adds nothing
                // to the counting rule.
                if (!tab.isHideFromMenu() && !tab.isChaynsIdTapp() && !tab.isShowOnlyAdminMode()) {
                    int c = tappCount.get(tab.getTappID());
                    c++;
                    tappCount.put(tab.getTappID(), c);
                    String json = new Gson().toJson(tappCount);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_SELECTION_COUNT", json);
                }
            }
        }
    }

    /**
     * Picks up to three favourites, taking each round the highest count among the ids still
     * present in the current tapps. For example, counts {10:5, 20:7, 30:2} with current ids
     * {10,30} give 10, then 30, and the third round finds nothing. Ids that getTapp(int) cannot
     * find in the menu are consumed without being returned.
     */
    public ArrayList<Tab> getFavoriteTapps() {
        ArrayList<Tab> retTabs = new ArrayList<>();
        if (tappCount.size() > 0) {
            //entry found!
            SparseIntArray tappIds = getTappIdsAsSparse();
            // Works on a clone so that chosen entries can be removed without changing the
            // persisted counts.
            SparseIntArray tapp_copy = tappCount.clone();
            if (tappIds != null && tappIds.size() > 0) {
                //we have tapps to find and sort
                //sort & search
                for (int idx = 0; idx < 3; idx++) {
                    // Integer.MIN_VALUE lets counts of zero qualify. The strict comparison means a
                    // tie keeps the entry with the lower key, since SparseIntArray iterates keys
                    // in ascending order.
                    int highest = Integer.MIN_VALUE;
                    int highestKey = -1;
                    for (int i = 0; i < tapp_copy.size(); i++) {
                        //search for highest
                        if (highest < tapp_copy.valueAt(i) && tappIds.indexOfKey(tapp_copy.keyAt(i)) >= 0) {
                            highest = tapp_copy.valueAt(i);
                            highestKey = tapp_copy.keyAt(i);
                        }
                    }

                    // Only keys of 0 or more count as a find, because -1 marks a round with no
                    // candidate.
                    if (highestKey >= 0) {
                        //we found item,remove and add
                        Tab favorite = getTapp(highestKey);
                        if (favorite != null) {
                            retTabs.add(favorite);
                        }
                        // Removing the winner from the copy makes the next round choose the next
                        // highest count.
                        tapp_copy.removeAt(tapp_copy.indexOfKey(highestKey));
                    }
                }

            }

        }
        return retTabs;
    }

    public int getCurrentTappId() {
        return this.currentTappId;
    }

    public void setCurrentTappId(int tappId) {
        currentTappId = tappId;
    }

    public long getCurrentTappSelected() {
        return currentTappSelected;
    }

    public void setCurrentTappSelected(long currentTapp) {
        currentTappSelected = currentTapp;
    }

    /**
     * Parses the JSON list bundled as a string resource. If parsing throws, it starts the data
     * service to request tabs and returns null.
     */
    private TappsResponse getLocalTapps() {
        TappsResponse tappsresponse = null;

        try {
            String data = (SlitteApp.getAppContext().getString(R.string.taborder5));
            tappsresponse = new Gson().fromJson(data, TappsResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return tappsresponse;
    }

    /**
     * Reports tabs to drop: types equal to the UNKNOWN ordinal, types at or beyond the enum's
     * value count, the AR type and a fixed set of names compared case-insensitively. A null tab is
     * reported as not outdated.
     */
    private boolean isTappOutdated(Tab tapp) {
        //check if tapp needs to be removed
        if (tapp == null) {
            return false;
        }

        if (tapp.getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
            return true;
        }
        if (tapp.getType() >= Tapp.TAPP_TYPE.values().length) {
            return true;
        }
        if (tapp.getType() == Tapp.TAPP_TYPE.AR.getValue()) {
            return true;
        }
        if (tapp.getName() != null) {
            if (tapp.getName().equalsIgnoreCase("Config")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("Account")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("Account")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("Scheduler")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("eTickets")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("ActiveCards")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("OpenBookings")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("KioskMode")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("Ticker")) {
                return true;
            }
            if (tapp.getName().equalsIgnoreCase("Articles")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a NewURLFragment whose arguments hold the tab as a parcelable under TAB_ARGS_PARCEL.
     */
    public static Fragment createViewFragment(Tab tab) {
        return Fragment.instantiate(
                SlitteApp.getAppContext(),
                NewURLFragment.class.getName(), buildBundle(tab));
    }

    private static Bundle buildBundle(Tab tab) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAB_ARGS_PARCEL", tab);
        return bundle;
    }

    /**
     * Post-order sort: the deepest child lists are sorted first, then each parent's own child
     * list, all by ascending sort id.
     */
    private void sortAllTabs(ArrayList<Tab> alTabs) {

        if (alTabs.size() > 0) {
            for (Tab alTab : alTabs) {
                if (alTab.getChilds() != null && alTab.getChilds().size() > 0) {
                    sortAllTabs(alTab.getChilds());
                    Collections.sort(alTab.getChilds(), tabSortComparator);
                }
            }
        }
    }

    /**
     * Rebuilds the menu only after an adapter has been made once and while an activity instance
     * exists; loadTabs is posted to the UI thread so this can be called from any thread.
     */
    public void refeshTabs() {
        final SlitteActivity activity = SlitteActivity.getInstance();
        if ((nListViewAdapter != null) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadTabs();
                }
            });
        }
    }

    /**
     * Attaches every replace-parent subtapp to matching tabs inside the children of each top-level
     * tab in _alAllTabs; nothing happens while _alAllTabs is null.
     */
    public void checkSubTapps() {
        ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps(false);
        if (subTapps.size() > 0) {
            for (SubTapp alSubTapp : subTapps) {
                if (alSubTapp != null) {
                    if (alSubTapp.isReplaceParent() && _alAllTabs != null) {

                        //Loop throug tabgroup
                        for (TabGroup tabGroup : _alAllTabs) {
                            if (tabGroup.getChildren() != null) {
                                for (Tab alTapp : tabGroup.getChildren()) {
                                    ArrayList<Tab> childArray = null;
                                    if (alTapp.getChilds() != null) {
                                        childArray = new ArrayList<>(alTapp.getChilds());
                                    }
                                    setSubTappParent(alSubTapp, childArray);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Within one child list, the first entry that isMySubTapp accepts gets the subtapp and the
     * scan of that list stops. Entries scanned before the match are searched recursively.
     */
    private void setSubTappParent(SubTapp st, ArrayList<Tab> childs) {
        if (childs != null) {
            for (Tab entry : childs) {
                if (st.isMySubTapp(entry.getTappID())) {
                    entry.setSubTapp(st);
                    break;
                } else if (entry.getChilds() != null && entry.getChilds().size() > 0) {
                    setSubTappParent(st, new ArrayList<Tab>(entry.getChilds()));
                }
            }
        }
    }

    /**
     * Rebuilds _alAllTabs from getTabGroups and then stamps suffixes onto every tab in it at all
     * depths.
     */
    public void checkTappSuffix() {
        //bei Suffix ACHTUNG rekursion über childs!
        _alAllTabs = getTabGroups();
        if (_alAllTabs != null) {
            //Loop through all tabgroups && childs
            for (TabGroup tabG : _alAllTabs) {
                if (tabG.getChildren() != null) {
                    checkSubTappSuffixes(tabG.getChildren());
                }
            }
        }

    }

    /**
     * Clears each tab's suffix and then assigns the suffix whose tapp id matches. When several
     * suffixes share an id, the last one in the list wins. Children are processed recursively on a
     * copied list.
     */
    private void checkSubTappSuffixes(ArrayList<Tab> tabs) {
        if (tabs != null) {
            for (Tab result : tabs) {
                result.setSuffix(null);
                if (suffixes != null && suffixes.size() > 0) {
                    for (int i = 0; i < suffixes.size(); i++) {
                        Suffix currentSuffix = suffixes.get(i);
                        if (currentSuffix.getTappId() == result.getTappID()) {
                            result.setSuffix(currentSuffix);
                        }
                    }
                }
                if (result.getChilds() != null) {
                    checkSubTappSuffixes(new ArrayList<Tab>(result.getChilds()));
                }
            }
        }
    }

    /**
     * Rebuilds the groups and, for each group child whose id equals tappId, runs a breadth-first
     * search for the first openable leaf below it; the result is taken from retFirstTap.
     */
    public Tab findFirstTappInGroup(int tappId) {
        Queue<Tab> bfs = new LinkedList<>();
        _alAllTabs = getINSTANCE().getTabGroups();
        if (_alAllTabs != null) {
            //Loop through all tabgroups && childs
            for (TabGroup tabG : _alAllTabs) {
                if (tabG.getChildren() != null) {
                    for (Tab alTapp : tabG.getChildren()) {
                        if (alTapp.getTappID() == tappId) {
                            bfs.offer(alTapp);
                            getFirstTapp(bfs);
                            break;
                        }
                    }
                }
            }
        }
        return retFirstTap;
    }

    /**
     * Polls one tab and scans its children: children with their own child lists are queued, and
     * leaves are tested in order. Then it recurses on the queue, so leaves nearer the top are
     * found before deeper ones.
     */
    private void getFirstTapp(Queue<Tab> bfs) {
        if (bfs.isEmpty()) {
            return;
        }
        Tab tab = bfs.poll();
        if (tab.getChilds() != null) {
            for (int i = 0; i < tab.getChilds().size(); i++) {
                if (tab.getChilds().get(i).getChilds() != null) {
                    bfs.offer(tab.getChilds().get(i));
                } else {
                    // A leaf is taken when it is not the imprint tapp, passes UAC with the stored
                    // uacIDs, has a view mode other than EXCLUSIVE and is not a subtapp.
                    Tab candidate = tab.getChilds().get(i);
                    //check for ImprintTappId, isTappUAC, view mode and subtapp
                    if (SettingsManager.getINSTANCE().getImprint().getImprintTappId() != candidate.getTappID() && isTappUAC(candidate, uacIDs) && candidate.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && !candidate.isSubTapp()) {
                        retFirstTap = candidate;
                        return;
                    }
                }
            }
            getFirstTapp(bfs);
        }
    }


    /**
     * Returns the last stored group list without rebuilding it, so it may be null.
     */
    public ArrayList<TabGroup> tabArrayList() {
        return _alAllTabs;
    }

    /**
     * Builds up to five bottom-navigation tabs from freshly rebuilt groups. The set of candidates
     * depends on the location id resource.
     */
    public ArrayList<Tab> getBottomNavigationTabs() {
        ArrayList<Tab> bottomTabs = new ArrayList<>();
        _alAllTabs = getINSTANCE().getTabGroups();
        if (_alAllTabs != null && _alAllTabs.size() > 0) {
            //Loop through all tabgroups && childs
            int tappsLeft = 5;
            // Budget of five tabs shared across all groups; once it reaches 0 nothing more is
            // added.
            for (TabGroup tabG : _alAllTabs) {
                if (tabG.getChildren() != null) {
                    for (Tab _tab : tabG.getChildren()) {

                        // For location id 378 the candidates are the leaf grandchildren of each
                        // group child, skipping EXCLUSIVE view mode and anything hidden from the
                        // menu at either level. UAC is not checked in this branch.
                        if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378) {
                            if (_tab.getChilds() != null) {
                                for (Tab checkTapp : new ArrayList<>(_tab.getChilds())) {
                                    if (checkTapp.getChilds() != null) {
                                        for (Tab sub : checkTapp.getChilds()) {
                                            if (sub.getChilds() == null) {
                                                if (sub.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && !checkTapp.isHideFromMenu() && !sub.isHideFromMenu()) {
                                                    if (tappsLeft > 0) {
                                                        bottomTabs.add(sub);
                                                        tappsLeft--;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Otherwise only the group child whose id equals the general group
                            // tapp id resource is used, and its direct leaf children must pass the
                            // isChaynsIdTapp, UAC and view-mode checks.
                            if ((_tab.getChilds() != null) && (_tab.getTappID() == SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid))) {
                                boolean isFirst = true;
                                for (Tab tab : new ArrayList<>(_tab.getChilds())) {
                                    if (tab.getChilds() == null) {
                                        //only check tapps that have no childs
                                        if (!tab.isChaynsIdTapp() && isTappUAC(tab, uacIDs) && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                            if (tappsLeft > 0) {
                                                // The first qualifying leaf is taken even when
                                                // hidden from the menu; later ones must be visible.
                                                // For example, children [A hidden, B, C hidden, D]
                                                // give A, B and D.
                                                if (isFirst) {
                                                    bottomTabs.add(tab);
                                                    tappsLeft--;
                                                    isFirst = false;
                                                } else {
                                                    if (!tab.isHideFromMenu()) {
                                                        bottomTabs.add(tab);
                                                        tappsLeft--;
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return bottomTabs;
    }

    /**
     * Looks the id up among the menu items, so it is false until tabsToListView has run. The found
     * tab is then checked with the stored uacIDs.
     */
    public boolean isTabAccessable(int tappId) {
        if (getTapp(tappId) != null) {
            return isTappUAC(getTapp(tappId), uacIDs);
        } else {
            return false;
        }
    }

    /**
     * Builds the whole side-menu item list into the caller's items list and wires it to the
     * ListView. It stores its arguments in fields that the row view factories and click handlers
     * read later. Items already present, by contains, are not added again. Returns the new
     * adapter, or the previous adapter when tabArrayList is null.
     */
    public NLevelAdapter tabsToListView(Activity context, ArrayList<TabGroup> tabArrayList, ListView listViewRef, List<NLevelItem> items, LayoutInflater inflaterRef) {
        inflater = inflaterRef;
        tabItems = items;
        tabListView = listViewRef;
        _alAllTabs = tabArrayList;

        // Cleared first so the UAC checks made during the suffix and subtapp passes below use a
        // null user list; the list is rebuilt afterwards.
        uacIDs = null;
        typeFaceNormal = FontManager.NORMAL;
        typeFaceBold = FontManager.BOLD;
        totalListHeight = 0;

        // Colours are captured here into static fields for the view factories; later colour
        // changes show only after the next build.
        selectedBackgroundColor = ColorManager.getINSTANCE().getMenuActiveBackground();
        nonSelectedIconColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
        selectedIconColor = ColorManager.getINSTANCE().getMenuActiveIcon();
        arrowColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
        nonSelectedBackgroundColor = ColorManager.getINSTANCE().getMenuInActiveBackground();
        nonSelectedExpandendChildBackgroundColor = ColorManager.getINSTANCE().getMenuGroupExpandBackground();
        selectedTextColor = ColorManager.getINSTANCE().getMenuActiveText();
        nonSelectedTextColor = ColorManager.getINSTANCE().getBodyText();
        onlyAdminTappTextColor = ColorManager.getINSTANCE().getMenuAdminOnlyText();
        tabMenuExpandDuration = SlitteApp.getAppContext().getResources().getInteger(R.integer.tab_menu_expand_duration);

        // Subtapps are attached to the list passed in, since _alAllTabs was just set to it.
        checkSubTapps();
        // checkTappSuffix replaces _alAllTabs with a freshly built group list before stamping
        // suffixes.
        checkTappSuffix();

        // uacIDs must be rebuilt before the item loop, because getTabChildren filters every entry
        // with isTappUAC.
        ArrayList<UACGroup> uacGroups = LoginManager.getInstance().getTobitSession().getUACGroups();
        if (uacGroups != null) {
            for (int i = 0; i < uacGroups.size(); i++) {
                if (uacIDs == null) {
                    uacIDs = new ArrayList<Integer>();
                }

                uacIDs.add(uacGroups.get(i).getGroupID());
            }
        }


        // Logged-out users get a login row first, using the same tapp id -500 as the login entry
        // in getTabGroups.
        if (!LoginManager.getInstance().isLoggedIn()) {
            //add a login entry
            final Tab tab = new Tab();
            tab.setTappID(-500);
            tab.setIcon(Iconify.IconValue.ts_chayns.name());
            tab.setText(SlitteApp.getAppContext().getString(R.string.fb_login));

            // The login row's view factory inflates a child row, colours it by whether it is the
            // selected item and sets the title and icon from the tab.
            NLevelItem lItem = new NLevelItem(new TabWrap(tab, 0), null,
                    new NLevelView() {
                        TextView tvTitle;
                        IconTextView itvTappIcon;
                        RelativeLayout rlLeftMenuItemContainer;

                        @Override
                        public View getView(NLevelItem item) {
                            if (inflater == null) {
                                return null;
                            }
                            View view = inflater.inflate(R.layout.left_menu_child, null);
                            tvTitle = view.findViewById(R.id.tvTappName);
                            itvTappIcon = view.findViewById(R.id.itvTappIcon);

                            tvTitle.setTextColor(nonSelectedTextColor);
                            rlLeftMenuItemContainer = view.findViewById(R.id.rlLeftMenuItemContainer);

                            if (selectedView != null) {
                                if (item.equals(selectedView)) {
                                    rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                                } else {
                                    rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                                }
                            } else {
                                rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                            }

                            String title = ((TabWrap) item.getWrappedObject()).getTab().getText();
                            // tab is a new Tab whose admin-only flag is never set here, so the
                            // title keeps the normal text colour unless Tab's constructor sets
                            // that flag.
                            if (!tab.isShowOnlyAdminMode()) {
                                tvTitle.setTextColor(nonSelectedTextColor);
                            } else {
                                tvTitle.setTextColor(onlyAdminTappTextColor);
                            }

                            rlLeftMenuItemContainer.setPadding(0, 0, 0, 0);

                            tvTitle.setText(title);
                            tvTitle.setTypeface(typeFaceNormal);
                            String iconCode = IconManager.getINSTANCE().getFontAwesomeIcon(tab.getIcon());
                            itvTappIcon.setTextColor(nonSelectedIconColor);

                            if (iconCode != null) {
                                itvTappIcon.setText(iconCode);
                            }
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For any location id other than 378, the login page opens in
                                    // a Custom Tab when the debug preference PREF_DEBUG_LOGIN_V2
                                    // is set; in every other case LoginManager.login handles it.
                                    int locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
                                    if (locationId != 378) {
                                        boolean useOpenSettings = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_LOGIN_V2", false);
                                        String url = SlitteApp.getAppContext().getString(R.string.server_url) + "login.example/runtime/v2/?tappid=407516&colorMode=0&inAppLogin=1&locationId=" + locationId;
                                        // The Custom Tab uses the toolbar colour, a back-arrow
                                        // close icon, the page title, the default share item and
                                        // URL-bar hiding.
                                        if (useOpenSettings) {
                                            //load login page in a custom tab
                                            final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(null);
                                            intentBuilder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
                                            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back);
                                            intentBuilder.setCloseButtonIcon(b);
                                            intentBuilder.setShowTitle(true);
                                            intentBuilder.addDefaultShareMenuItem();
                                            intentBuilder.enableUrlBarHiding();
                                            final CustomTabsIntent customTabsIntent = intentBuilder.build();
                                            customTabsIntent.launchUrl(context, Uri.parse(url));
                                        } else {
                                            LoginManager.getInstance().login(context, false);
                                        }
                                    } else {
                                        LoginManager.getInstance().login(context, false);
                                    }
                                }
                            });

                            return view;
                        }
                    }

            );
            //add check to attach each item to tablistview

            if (!tabItems.contains(lItem)) {
                // Only a newly added login row adds its height to totalListHeight.
                tabItems.add(lItem);
                totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
            }

        }

        // For each group child, its descendants are added first and a section spacer row follows
        // them, so each section's rows sit above their own spacer.
        if (tabArrayList != null) {
            for (final TabGroup tabGroup : tabArrayList) {
                if (tabGroup.getChildren() != null) {
                    for (final Tab tabWrap : tabGroup.getChildren()) {
                        // A copy of the child list is passed; items start at level 0 with no
                        // parent, and the group child's type and id are passed down.
                        getTabChildren(tabWrap.getChilds() != null ? new ArrayList<>(tabWrap.getChilds()) : null, null, 0, tabWrap.getType(), tabWrap.getTappID());
                        // The spacer row inflates a divider layout, sets the divider height from a
                        // dimension, paints the tapp background and swallows clicks with an empty
                        // listener.
                        NLevelItem sectionItem = new NLevelItem(new TabWrap(tabWrap, currentLevel), null, new NLevelView() {
                            @Override
                            public View getView(NLevelItem item) {
                                if (inflater == null) {
                                    return null;
                                }
                                View view = inflater.inflate(R.layout.left_menu_group_dummy, null);
                                View spacer = view.findViewById(R.id.vSectionDivider);
                                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) spacer.getLayoutParams();
                                param.height = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_group_spacer);
                                spacer.setLayoutParams(param);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                view.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
                                return view;
                            }
                        });
                        tabItems.add(sectionItem);
                        // currentLevel stays 0, so every spacer's height is added.
                        if (currentLevel == 0) {
                            totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_group_spacer);
                        }
                    }
                }
            }
            // The second-to-last item is checked, which sits just before the final spacer row; it
            // is removed when its text is exactly "Default".
            NLevelItem lItem = tabItems.get(tabItems.size() - 2);
            if (((TabWrap) (lItem.getWrappedObject())).getTab().getText() != null) {
                if (((TabWrap) (lItem.getWrappedObject())).getTab().getText().equals("Default")) {
                    tabItems.remove(tabItems.size() - 2);
                }
            }
            // A new adapter is made on each build, and refeshTabs uses its existence as the sign
            // that a menu has been built.
            nListViewAdapter = new NLevelAdapter(context, tabItems);

            if (tabListView != null) {
                if (nListViewAdapter != null) {
                    tabListView.setAdapter(nListViewAdapter);

                }
                // Clicks are handled in three cases: a leaf selects its tapp, a collapsed group
                // opens, an expanded group collapses.
                tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows that are not NLevelItems, such as headers, are ignored.
                        if (!(parent.getItemAtPosition(position) instanceof NLevelItem)) {
                            return;
                        }
                        NLevelItem item = (NLevelItem) parent.getItemAtPosition(position);
                        // Recorded before branching so that row views rebuilt after this click can
                        // compare against it.
                        selectedView = item;
                        // A leaf clears the selection on all items, selects its own tab, posts an
                        // OnSelectTapEvent with its tapp id and redraws the list through the
                        // wrapped adapter.
                        if (!item.hasChilds) {
                            // item selected
                            unselectAll();
                            Tab tab = ((TabWrap) item.getWrappedObject()).getTab();
                            tab.setSelected(true);
                            EventBus.getInstance().post(new OnSelectTapEvent(tab.isSelected(), tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                            return;
                        }
                        // Opening a group toggles the adapter entry at position - 1, the list
                        // position converted to the wrapped adapter's index, and re-runs the
                        // filter. Clearing endOfExpandAnim lets the children of this group animate
                        // in once.
                        if (!item.isExpanded()) {
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(position - 1);

                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                            endOfExpandAnim = false;
                        } else {
                            if (item.hasChilds) {
                                if (view != null) {
                                    ImageView ivLeftMenuGroupArrow = view.findViewById(R.id.ivLeftMenuGroupArrow);
                                    if (ivLeftMenuGroupArrow != null) {
                                        // The arrow rotates back from 90 to 0 degrees around its
                                        // centre and keeps the final angle.
                                        ivLeftMenuGroupArrow.setRotation(0);
                                        RotateAnimation ra = new RotateAnimation(
                                                90.0f,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                Animation.RELATIVE_TO_SELF, 0.5f);
                                        ra.setInterpolator(new LinearInterpolator());
                                        ra.setDuration(tabMenuExpandDuration);
                                        ra.setFillAfter(true);
                                        ivLeftMenuGroupArrow.startAnimation(ra);
                                    }
                                }
                            }
                            // Reset so the first collapse animation that ends performs the single
                            // group toggle.
                            listRefreshed = false;
                            // Each item whose parent equals the clicked group gets a collapse
                            // animation; the adapter toggle waits until the first of those
                            // animations ends.
                            for (NLevelItem entry : tabItems) {
                                NLevelItem parentItem = (NLevelItem) entry.getParent();
                                if (parentItem != null) {
                                    if (item.equals(parentItem)) {
                                        collapseGroup(entry, position);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Must be cleared before getParentPosition, because getTabParent searches only while it is
        // null.
        slectedTabParent = null;
        // Opens the group containing the current tapp so that the current selection is visible
        // after a rebuild.
        getParentPosition();

        return nListViewAdapter;
    }


    /**
     * Clears the selected flag on the tab of every menu item.
     */
    private void unselectAll() {
        for (NLevelItem entry : tabItems) {
            ((TabWrap) entry.getWrappedObject()).getTab().setSelected(false);
        }
    }

    /**
     * Rebuilds the groups and searches each group child's subtree for the parent of tappId,
     * stopping at the next group child once a parent has been found.
     */
    private void getTabParent(int tappId) {
        _alAllTabs = getINSTANCE().getTabGroups();
        if (_alAllTabs != null) {
            for (TabGroup tabGroup : _alAllTabs) {
                if (tabGroup.getChildren() != null) {
                    for (Tab tab : tabGroup.getChildren()) {
                        if (slectedTabParent == null) {
                            loopTabParents(tab, tappId);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth-first: a direct child with the id makes this tab the parent and ends the scan of this
     * child list. Children are iterated over a copy.
     */
    private void loopTabParents(Tab tab, int tappId) {
        if (tab != null && tab.getChilds() != null) {
            for (Tab childEntry : new ArrayList<>(tab.getChilds())) {
                if (childEntry.getTappID() == tappId) {
                    slectedTabParent = tab;
                    break;
                } else if (childEntry.getChilds() != null) {
                    loopTabParents(childEntry, tappId);
                }
            }
        }
    }


    /**
     * Finds the adapter row whose title equals the current tapp's parent text and opens it.
     * Matching is by displayed text, so groups with equal titles are indistinguishable and the
     * first one wins. Returns 0.
     */
    private int getParentPosition() {
        //get parent title from here!
        if (nListViewAdapter != null && nListViewAdapter.getCount() > 0) {
            // Uses currentTappId, so it must be set before the menu is built for the right group
            // to open.
            getTabParent(currentTappId);
            for (int i = 0; i < nListViewAdapter.getCount(); i++) {
                View itemView = nListViewAdapter.getItem(i).getView();
                if (itemView != null) {
                    TextView tvTitle = null;
                    if (slectedTabParent != null) {
                        // Group rows keep their title in tvTitle and child rows in tvTappName.
                        if (itemView.getId() == R.id.group_layout) {
                            tvTitle = itemView.findViewById(R.id.tvTitle);
                        } else {
                            tvTitle = itemView.findViewById(R.id.tvTappName);
                        }
                        if (tvTitle != null && tvTitle.getText().equals(slectedTabParent.getText())) {
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(i);
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                            break;
                        }
                    }
                }
            }
        }
        // The index of the opened row is not returned.
        return 0;
    }

    /**
     * Recursively turns a child list into menu items under parent: a group row for each entry that
     * has children, an extra row for an attached subtapp, and a child row for each remaining
     * entry. parentType is the top-level group's type and is passed unchanged to all depths;
     * tabParentID is the id of the direct parent.
     */
    private void getTabChildren(final ArrayList<Tab> thisChild, final NLevelItem parent, int level, int parentType, final int tabParentID) {
        int itemLevel = level;
        if (thisChild != null) {

            if (thisChild != null && thisChild.size() > 0) {
                for (final Tab tabEntry : new ArrayList<>(thisChild)) {
                    // Entries refused by isTappUAC are skipped together with their whole subtree.
                    if (isTappUAC(tabEntry, uacIDs)) {

                        // An entry with children becomes an expandable group row and is not added
                        // again as a plain child row, because of the continue below.
                        if (tabEntry.getChilds() != null && tabEntry.getChilds().size() > 0) {
                            NLevelItem item = new NLevelItem(new TabWrap(tabEntry, itemLevel), parent,
                                    new NLevelView() {
                                        TextView tvTitle;
                                        RelativeLayout rlLeftMenuGroupContainer;
                                        ImageView ivLeftMenuGroupArrow;

                                        @Override
                                        public View getView(NLevelItem item) {
                                            if (inflater == null) {
                                                return null;
                                            }
                                            View view = inflater.inflate(R.layout.left_menu_group, null);
                                            SwitchPlus swithcAdmin = view.findViewById(R.id.switchAdmin);
                                            tvTitle = view.findViewById(R.id.tvTitle);
                                            rlLeftMenuGroupContainer = view.findViewById(R.id.rlLeftMenuGroupContainer);
                                            ivLeftMenuGroupArrow = view.findViewById(R.id.ivLeftMenuGroupArrow);
                                            // Admin-only groups are greyed unless the top-level
                                            // group's type has the HIGHLIGHT bit.
                                            if (tabEntry.isOnlyInAdminUAC() && (parentType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) <= 0) {
                                                tvTitle.setTextColor(Color.GRAY);
                                                ivLeftMenuGroupArrow.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                                            } else {
                                                tvTitle.setTextColor(nonSelectedTextColor);
                                                ivLeftMenuGroupArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
                                            }

                                            rlLeftMenuGroupContainer.setBackgroundColor(nonSelectedBackgroundColor);

                                            // The view factory sets this flag, so the click
                                            // handler's check for a group depends on the row view
                                            // having been created.
                                            item.hasChilds = true;

                                            // Left padding grows by 50 pixels per level on top of
                                            // the group padding dimension; for example level 2
                                            // with a 16-pixel dimension gives 116.
                                            int paddingDP = (int) (itemLevel * 50 + (SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_group_left_padding)));
                                            rlLeftMenuGroupContainer.setPadding(paddingDP, 0, 0, 0);

                                            TextView tvTappSuffixText = (TextView) view.findViewById(R.id.tvTappSuffixText);
                                            // A suffix badge is shown only when its text value is
                                            // not empty.
                                            if (tabEntry != null && tabEntry.getSuffix() != null && (tabEntry.getSuffix().getText() != null && !TextUtils.isEmpty(tabEntry.getSuffix().getText().getValue()))) {
                                                tvTappSuffixText.setText(tabEntry.getSuffix().getText().getValue());
                                                tvTappSuffixText.setVisibility(View.VISIBLE);
                                            } else {
                                                tvTappSuffixText.setVisibility(View.GONE);
                                            }
                                            String text = ((TabWrap) item.getWrappedObject()).getTab().getText();

                                            // With the REPLACEWITHUSERNAME bit the logged-in
                                            // user's name replaces the title, and the tab text is
                                            // used when no name is available.
                                            if (((((TabWrap) item.getWrappedObject()).getTab().getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0)) {
                                                String name = LoginManager.getInstance().getName();
                                                if (name == null) {
                                                    tvTitle.setText(text);
                                                } else {
                                                    tvTitle.setText(name);
                                                }
                                            } else {
                                                tvTitle.setText(text);
                                            }

                                            // The admin-mode switch is shown only with the
                                            // SHOWADMINMODESWITCH bit; its state mirrors the
                                            // activity's user mode.
                                            if ((((TabWrap) item.getWrappedObject()).getTab().getType() & Tapp.TAPP_TYPE.SHOWADMINMODESWITCH.getValue()) > 0) {
                                                swithcAdmin.setVisibility(View.VISIBLE);
                                            } else {
                                                swithcAdmin.setVisibility(View.GONE);
                                            }

                                            swithcAdmin.setChecked((SlitteActivity.getInstance().getUserMode() == Globals.eUserModes.Admin));

                                            // Toggling switches the activity between admin and
                                            // user mode and then asks it to reload an admin-mode
                                            // tapp if needed.
                                            swithcAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                                    if (isChecked) {
                                                        SlitteActivity.getInstance().toggleMode(Globals.eUserModes.Admin);
                                                        SlitteActivity.getInstance().checkReloadAdminModeTapp();
                                                    } else {
                                                        SlitteActivity.getInstance().toggleMode(Globals.eUserModes.User);
                                                        SlitteActivity.getInstance().checkReloadAdminModeTapp();
                                                    }

                                                }
                                            });

                                            tvTitle.setTypeface(typeFaceNormal);

                                            // An expanded group that was just clicked animates its
                                            // arrow from 0 to 90 degrees; other expanded groups
                                            // are drawn at 90 directly, and collapsed ones at 0.
                                            if (item.isExpanded()) {

                                                if (item.equals(selectedView)) {
                                                    RotateAnimation ra = new RotateAnimation(
                                                            0.0f,
                                                            90.0f,
                                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                                    ra.setInterpolator(new LinearInterpolator());
                                                    ra.setDuration(tabMenuExpandDuration);
                                                    ra.setFillAfter(true);
                                                    ivLeftMenuGroupArrow.startAnimation(ra);
                                                } else {
                                                    ivLeftMenuGroupArrow.setRotation(90);
                                                }

                                            } else {
                                                ivLeftMenuGroupArrow.setRotation(0);
                                            }

                                            // Rows whose parent has the same title as the clicked
                                            // item grow in while that parent is expanded, until
                                            // the first expand animation has ended.
                                            if (selectedView != null) {
                                                if (item.getParent() != null) {
                                                    String parentTitle = ((TabWrap) selectedView.getWrappedObject()).getTab().getText();
                                                    if (((TabWrap) parent.getWrappedObject()).getTab().getText().equals(parentTitle)) {
                                                        if (item.getParent().isExpanded() && !endOfExpandAnim) {
                                                            expand(rlLeftMenuGroupContainer);
                                                        }
                                                    }
                                                }

                                            }

                                            // A group that isTabGroupNotVisible reports as hidden
                                            // is replaced by an empty Space, although its item
                                            // stays in the list.
                                            if (tabEntry.isTabGroupNotVisible(uacIDs)) {
                                                return new Space((SlitteActivity.getInstance().getApplication()));
                                            }


                                            return view;
                                        }
                                    }

                            );
                            // Records the id of the direct parent so that items can be related to
                            // their parent tab.
                            item.setParentId(tabParentID);
                            if (!tabItems.contains(item)) {
                                tabItems.add(item);
                                // Height counts only for visible level-0 groups; rows at deeper
                                // levels start collapsed.
                                if (itemLevel == 0 && !tabEntry.isTabGroupNotVisible(uacIDs)) {
                                    totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                                }
                                // Children are added right after their group row, at the next
                                // level, with this group's tapp id as their parent id.
                                getTabChildren(tabEntry.getChilds(), item, itemLevel + 1, parentType, tabEntry.getTappID());

                            }
                            continue;
                        }
                    } else {
                        // Entries that fail UAC produce no rows at all.
                        continue;
                    }

                    // A leaf with an attached subtapp gets an extra row for the subtapp, placed
                    // before the leaf's own row.
                    if (tabEntry.getSubTapp() != null) {
                        NLevelItem item = new NLevelItem(new TabWrap(tabEntry.getSubTapp(), itemLevel), parent, new NLevelView() {
                            TextView tvTitle;
                            IconTextView itvTappIcon;
                            RelativeLayout rlLeftMenuItemContainer;

                            @Override
                            public View getView(NLevelItem item) {
                                if (inflater == null) {
                                    return null;
                                }
                                View view = inflater.inflate(R.layout.left_menu_child, null);
                                tvTitle = view.findViewById(R.id.tvTappName);
                                itvTappIcon = view.findViewById(R.id.itvTappIcon);

                                tvTitle.setTextColor(nonSelectedTextColor);
                                rlLeftMenuItemContainer = view.findViewById(R.id.rlLeftMenuItemContainer);
                                // A subtapp that replaces its parent shows as selected when the
                                // current tapp id equals either the parent's id or the subtapp's
                                // id.
                                if ((tabEntry.getSubTapp() != null && tabEntry.getSubTapp().isReplaceParent())) {
                                    if (TabManager.getINSTANCE().getCurrentTappId() == tabEntry.getTappID() || TabManager.getINSTANCE().getCurrentTappId() == tabEntry.getSubTapp().getTappID()) {
                                        rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                                    } else {
                                        rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                                    }
                                } else {
                                    rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                                }

                                String title = ((TabWrap) item.getWrappedObject()).getTab().getText();

                                // Child rows are indented by 50 pixels per level with no base
                                // padding.
                                rlLeftMenuItemContainer.setPadding(itemLevel * 50, 0, 0, 0);

                                tvTitle.setText(title);

                                itvTappIcon.setTextColor(nonSelectedIconColor);

                                // The subtapp row is fully opaque unless it is admin-only and the
                                // top-level group lacks the HIGHLIGHT bit; in that case it uses
                                // the admin-only colour with reduced alpha.
                                if (((tabEntry.getSubTapp() != null && !tabEntry.getSubTapp().isOnlyInAdminUAC())) || ((parentType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) > 0)) {
                                    itvTappIcon.setAlpha(1f);
                                    tvTitle.setAlpha(1f);

                                } else {
                                    tvTitle.setTextColor(onlyAdminTappTextColor);
                                    itvTappIcon.setTextColor(onlyAdminTappTextColor);
                                    itvTappIcon.setAlpha(0.3f);
                                    tvTitle.setAlpha(0.5f);
                                }

                                if ((tabEntry.getSubTapp() != null && tabEntry.getSubTapp().isBoldText())) {
                                    tvTitle.setTypeface(typeFaceBold);
                                } else {
                                    tvTitle.setTypeface(typeFaceNormal);
                                }

                                // Custom colour strings are parsed with Color.parseColor; an
                                // unparsable value is printed and replaced by the selected text
                                // and icon colours.
                                if ((tabEntry.getSubTapp() != null && tabEntry.getSubTapp().getColorText() != null)) {
                                    try {
                                        itvTappIcon.setTextColor(Color.parseColor(tabEntry.getSubTapp().getColorText()));
                                        tvTitle.setTextColor(Color.parseColor(tabEntry.getSubTapp().getColorText()));

                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        itvTappIcon.setTextColor(selectedIconColor);
                                        tvTitle.setTextColor(selectedTextColor);

                                    }

                                }

                                // An unparsable background colour is printed and replaced by the
                                // selected background colour.
                                if ((tabEntry.getSubTapp() != null && tabEntry.getSubTapp().getColor() != null)) {
                                    try {
                                        rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(tabEntry.getSubTapp().getColor()));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);

                                    }
                                }

                                if (tabEntry.getSubTapp() != null) {
                                    String iconCode = IconManager.getINSTANCE().getFontAwesomeIcon(tabEntry.getSubTapp().getIcon());
                                    if (iconCode != null) {
                                        itvTappIcon.setText(iconCode);
                                    }
                                }

                                if (selectedView != null) {
                                    if (item.getParent() != null) {
                                        String parentTitle = ((TabWrap) selectedView.getWrappedObject()).getTab().getText();
                                        if (((TabWrap) parent.getWrappedObject()).getTab().getText().equals(parentTitle)) {
                                            if (item.getParent().isExpanded() && !endOfExpandAnim) {
                                                expand(rlLeftMenuItemContainer);
                                            }

                                        }

                                    }
                                }

                                // Subtapps that are hidden from the menu or flagged by
                                // isChaynsIdTapp render as an empty Space.
                                return (tabEntry.getSubTapp() != null && (tabEntry.getSubTapp().isChaynsIdTapp() || tabEntry.getSubTapp().isHideFromMenu())) ? new Space((SlitteActivity.getInstance().getApplication())) : view;

                            }
                        });

                        item.setParentId(tabParentID);
                        // Only visible level-0 subtapp rows add to the list height.
                        if (!tabItems.contains(item)) {
                            tabItems.add(item);
                            if (itemLevel == 0 && tabEntry.getSubTapp() != null && !tabEntry.getSubTapp().isChaynsIdTapp() && !tabEntry.getSubTapp().isHideFromMenu()) {
                                totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                            }
                        }
                    }

                    // The leaf's own row; it renders as an empty Space when a replace-parent
                    // subtapp took its place above.
                    NLevelItem item = new NLevelItem(new TabWrap(tabEntry, itemLevel), parent, new NLevelView() {
                        TextView tvTitle;
                        IconTextView itvTappIcon;
                        RelativeLayout rlLeftMenuItemContainer;

                        @Override
                        public View getView(NLevelItem item) {
                            if (inflater == null) {
                                return null;
                            }
                            View view = inflater.inflate(R.layout.left_menu_child, null);
                            tvTitle = view.findViewById(R.id.tvTappName);
                            itvTappIcon = view.findViewById(R.id.itvTappIcon);

                            tvTitle.setTextColor(nonSelectedTextColor);
                            rlLeftMenuItemContainer = view.findViewById(R.id.rlLeftMenuItemContainer);
                            final TextView tvTappSuffixText = (TextView) view.findViewById(R.id.tvTappSuffixText);

                            // A suffix badge is shown only when both the parent group and this
                            // leaf have non-empty suffix text; the leaf's own text is the one
                            // displayed.
                            String suffix = null;
                            if (!(item.getParent() == null)) {
                                //check for suffix in parent item!
                                Tab pTab = ((TabWrap) parent.getWrappedObject()).getTab();
                                if (pTab.getSuffix() != null) {
                                    if (pTab.getSuffix().getText() != null && (!TextUtils.isEmpty(pTab.getSuffix().getText().getValue()))) {
                                        suffix = ((TabWrap) parent.getWrappedObject()).getTab().getSuffix().getText().getValue();
                                    }
                                }
                            }
                            if ((tabEntry.getSuffix()) != null && tabEntry.getSuffix().getText() != null && (!TextUtils.isEmpty(tabEntry.getSuffix().getText().getValue())) && suffix != null) {
                                //we have a SUFFIX show it!
                                tvTappSuffixText.setText(tabEntry.getSuffix().getText().getValue());
                                tvTappSuffixText.setVisibility(View.VISIBLE);
                            } else {
                                tvTappSuffixText.setVisibility(View.GONE);
                            }

                            // Without a subtapp the row is selected when its id is the current
                            // tapp; with a subtapp that does not replace the parent, the subtapp's
                            // id also counts; a replacing subtapp leaves this row unselected.
                            if ((((TabWrap) item.getWrappedObject()).getTab().getSubTapp() == null)) {
                                if (TabManager.getINSTANCE().getCurrentTappId() == ((TabWrap) item.getWrappedObject()).getTab().getTappID()) {
                                    rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                                } else {
                                    rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                                }
                            } else if ((((TabWrap) item.getWrappedObject()).getTab().getSubTapp() != null && !((TabWrap) item.getWrappedObject()).getTab().getSubTapp().isReplaceParent())) {
                                if (TabManager.getINSTANCE().getCurrentTappId() == ((TabWrap) item.getWrappedObject()).getTab().getTappID() || TabManager.getINSTANCE().getCurrentTappId() == ((TabWrap) item.getWrappedObject()).getTab().getSubTapp().getTappID()) {
                                    rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                                } else {
                                    rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                                }
                            } else {
                                rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                            }

                            String title = ((TabWrap) item.getWrappedObject()).getTab().getText();

                            // Indentation matches the subtapp rows: 50 pixels per level.
                            rlLeftMenuItemContainer.setPadding(itemLevel * 50, 0, 0, 0);

                            tvTitle.setText(title);
                            tvTitle.setTypeface(typeFaceNormal);
                            itvTappIcon.setTextColor(nonSelectedIconColor);
                            // Admin-only leaves are dimmed unless the top-level group's type has
                            // the HIGHLIGHT bit, which keeps them at full opacity.
                            if (tabEntry.isOnlyInAdminUAC() && (parentType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) <= 0) {
                                tvTitle.setTextColor(onlyAdminTappTextColor);
                                itvTappIcon.setTextColor(onlyAdminTappTextColor);
                                itvTappIcon.setAlpha(0.3f);
                                tvTitle.setAlpha(0.5f);
                            } else {
                                itvTappIcon.setAlpha(1f);
                                tvTitle.setAlpha(1f);
                            }
                            String iconCode = IconManager.getINSTANCE().getFontAwesomeIcon(tabEntry.getIcon());

                            if (iconCode != null) {
                                itvTappIcon.setText(iconCode);
                            }

                            // Same grow-in rule as the group rows: children of the clicked,
                            // expanded group animate until the first expand animation has ended.
                            if (selectedView != null) {
                                if (item.getParent() != null) {
                                    String parentTitle = ((TabWrap) selectedView.getWrappedObject()).getTab().getText();
                                    if (((TabWrap) parent.getWrappedObject()).getTab().getText().equals(parentTitle)) {
                                        if (item.getParent().isExpanded() && !endOfExpandAnim) {
                                            expand(rlLeftMenuItemContainer);
                                        }

                                    }

                                }
                            }

                            // Hidden tabs, tabs flagged by isChaynsIdTapp and tabs replaced by a
                            // subtapp keep their item but render as an empty Space.
                            return (tabEntry.isChaynsIdTapp() || tabEntry.isHideFromMenu() || ((tabEntry.getSubTapp() != null) && (tabEntry.getSubTapp().isReplaceParent()))) ? new Space((SlitteActivity.getInstance().getApplication())) : view;

                        }
                    });

                    item.setParentId(tabParentID);
                    // Only visible level-0 leaves add their height to totalListHeight.
                    if (!tabItems.contains(item)) {
                        tabItems.add(item);
                        if (itemLevel == 0 && !tabEntry.isChaynsIdTapp() && !tabEntry.isHideFromMenu()) {
                            totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the on-screen row whose title text equals this item's title and starts its collapse
     * animation. Rows are matched by text because the item's own view may be a different instance
     * from the one the list shows.
     */
    private void collapseGroup(NLevelItem childItem, final int position) {
        //collapse tapp
        View child = childItem.getView();
        if (child == null) {
            return;
        }
        TextView tvChildTitle = null;
        // Group rows keep their title in tvTitle and child rows in tvTappName.
        if (child.getId() == R.id.group_layout) {
            tvChildTitle = child.findViewById(R.id.tvTitle);
        } else {
            tvChildTitle = child.findViewById(R.id.tvTappName);
        }

        // An empty title, such as a Space row's missing title, has nothing to match and is
        // skipped.
        if (tvChildTitle != null && !tvChildTitle.getText().toString().matches("")) {
            // getChildAt covers only rows currently attached to the ListView and returns null for
            // the rest, so off-screen rows are passed over.
            for (int k = 0; k < tabListView.getCount(); k++) {
                View childView = tabListView.getChildAt(k);
                if (childView != null) {
                    TextView arrayTitle = null;
                    if (childView.getId() == R.id.group_layout) {
                        arrayTitle = childView.findViewById(R.id.tvTitle);
                    } else {
                        arrayTitle = childView.findViewById(R.id.tvTappName);
                    }
                    if (arrayTitle != null && arrayTitle.getText().equals(tvChildTitle.getText())) {
                        collapse(childView, position);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Same title-matching search as collapseGroup, but it starts an expand animation on the
     * matched row.
     */
    private void expandGroup(NLevelItem childItem, int position) {
        if (childItem != null) {
            //expand Tapp
            View child = childItem.getView();
            if (child == null) {
                return;
            }
            TextView tvChildTitle = null;
            if (child.getId() == R.id.group_layout) {
                tvChildTitle = child.findViewById(R.id.tvTitle);
            } else {
                tvChildTitle = child.findViewById(R.id.tvTappName);
            }

            if (tvChildTitle != null && !tvChildTitle.getText().toString().matches("")) {
                for (int k = 0; k < tabListView.getCount(); k++) {
                    View childView = tabListView.getChildAt(k);
                    if (childView != null) {
                        TextView arrayTitle = null;
                        if (childView.getId() == R.id.group_layout) {
                            arrayTitle = childView.findViewById(R.id.tvTitle);
                        } else {
                            arrayTitle = childView.findViewById(R.id.tvTappName);
                        }
                        if (arrayTitle != null && arrayTitle.getText().equals(tvChildTitle.getText())) {
                            expand(childView);
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Shrinks the row's inner container from its measured height to zero and hides it at the end;
     * the group is toggled in the adapter only when the animation ends, so the rows stay in place
     * while they shrink.
     */
    private void collapse(final View v, final int position) {
        if (v != null) {

            RelativeLayout itemLayout = null;
            TextView tvChildTitle = null;
            if (v.getId() == R.id.group_layout) {
                itemLayout = (RelativeLayout) v.findViewById(R.id.rlLeftMenuGroupContainer);
                tvChildTitle = v.findViewById(R.id.tvTitle);
            } else {
                itemLayout = (RelativeLayout) v.findViewById(R.id.rlLeftMenuItemContainer);
                tvChildTitle = v.findViewById(R.id.tvTappName);
            }
            if (tvChildTitle != null && !tvChildTitle.getText().toString().matches("")) {

                // The starting height is the last measured height. For example 120 pixels at
                // interpolated time 0.25 becomes 120 - 30 = 90.
                final int initialHeight = itemLayout.getMeasuredHeight();
                v.setVisibility(View.VISIBLE);

                final RelativeLayout itemLinearLayout = itemLayout;

                Animation a = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime,
                                                       Transformation t) {
                        // At time 1 the container is set to GONE instead of being given zero
                        // height.
                        if (interpolatedTime == 1) {
                            itemLinearLayout.setVisibility(View.GONE);
                        } else {
                            itemLinearLayout.setVisibility(View.VISIBLE);

                            // shrink from the measured height
                            itemLinearLayout.getLayoutParams().height = initialHeight
                                    - (int) ((initialHeight) * interpolatedTime);
                            itemLinearLayout.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Every child of the group runs its own collapse, but only the first to
                        // end toggles position - 1 and re-filters; the flag blocks the rest.
                        if (!listRefreshed) {
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(position - 1);
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                            listRefreshed = true;

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Uses the same duration as the arrow rotation so that both finish together.
                a.setDuration(tabMenuExpandDuration);
                itemLayout.startAnimation(a);


            }
        }

    }

    /**
     * Grows a row from 1 pixel to its measured height and ends at exactly the normal item-height
     * dimension; when it ends, endOfExpandAnim turns on, which stops further grow-ins for the
     * current expansion.
     */
    private void expand(final View v) {

        // The measure call receives the raw MATCH_PARENT constant and the item-height dimension as
        // its two arguments.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_item_height_normal));


        // If the row has no layout params, no animation runs and the row is left as it was.
        final int targetHeight = v.getMeasuredHeight();
        if (v.getLayoutParams() == null) {
            return;
        }
        // Starting at 1 pixel instead of 0 keeps the row laid out while it is visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // The height grows linearly with time, for example a target of 120 at time 0.5
                // gives 60; the last frame snaps to the dimension value even if the measured
                // target differs.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? (int) SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_item_height_normal)

                        : (int) (targetHeight * interpolatedTime);

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Signals the row view factories that the expansion has finished, so rows built
                // after this appear at full height without animating.
                endOfExpandAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        a.setDuration(tabMenuExpandDuration);
        v.startAnimation(a);
    }

    private void expandSelectedTapp() {
    }

}

/*
 * Backs a list view that shows a tree of NLevelItem rows, keeping the full ordered list of items
 * apart from the subset whose ancestors are all expanded. The list view's positions index that
 * visible subset: toggle flips an item at a visible position, and getFilter().filter() recomputes
 * the subset on a background task, then hands it back on the main thread and notifies the view.
 * The tab lookups search the full list instead, reading each item's wrapped TabWrap, and skip
 * admin-typed tabs while the hosting activity reports user mode. The constructor needs an activity
 * that implements IActivityInfo, since the lookups ask it for the current mode.
 */
package com.Renrivo.android.slitte.nlevellist;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;
import java.util.List;

public class NLevelAdapter extends BaseAdapter
{
    /**
     * Every item in tree order, including hidden ones. The lookup methods cast each item's wrapped
     * object to TabWrap, so every entry must wrap one.
     */
    List<NLevelItem> list;
    /**
     * The visible rows; getCount, getItem, isEnabled and toggle all index into this list, not into
     * list.
     */
    List<NLevelListItem> filtered;
    /**
     * The item last passed to toggle; it stays null until the first toggle.
     */
    NLevelItem         selectedItem;

    /**
     * Sets the filtered list.
     *
     * @param list
     *            the list
     */
    public void setFiltered(ArrayList<NLevelListItem> list)
    {
        // Swaps the reference without notifying the view; AsyncFilter calls notifyDataSetChanged
        // right after.
        this.filtered = list;
    }

    /**
     * Instantiates a new n level adapter.
     *
     * @param activity
     *            the activity, must implement IActivityInfo
     * @param list
     *            the list
     */
    public NLevelAdapter(Activity activity, List<NLevelItem> list)
    {
        this.list = list;
        // Filters synchronously here so getCount has a valid list before any asynchronous filter
        // runs.
        this.filtered = this.filterItems();
        // The cast throws ClassCastException if the activity does not implement IActivityInfo.
        this.activityInfo = (IActivityInfo) activity;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Checks if is enabled.
     *
     * @param position the position
     * @return true, if is enabled
     */
    @Override
    public boolean isEnabled(int position)
    {
        // filterItems adds only NLevelItem instances, so this cast holds for any list it produced.
        return ((NLevelItem) this.filtered.get(position)).isEnabled;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        return this.filtered.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public NLevelListItem getItem(int position)
    {
        return this.filtered.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored; each item supplies its own view.
        return this.getItem(position).getView();
    }

    /**
     * Gets the filter.
     *
     * @return the filter
     */
    public NLevelFilter getFilter()
    {
        // Each call returns a new filter object; nothing is refiltered until its filter method is
        // called.
        return new NLevelFilter();
    }

    /**
     * Filter items.
     *
     * @return the list
     */
    public List<NLevelListItem> filterItems()
    {
        // Keeps list order and drops any item with a collapsed ancestor. For example, with root A
        // expanded, its child B collapsed and B's child C: A is kept because it has no parent, B
        // is kept because A is expanded, and C is dropped because B is not.
        List<NLevelListItem> filteredList = new ArrayList<NLevelListItem>();
        for (NLevelListItem item : this.list)
        {
            // Skips anything that isn't an NLevelItem, which includes null entries.
            if (!(item instanceof NLevelItem))
            {
                continue;
            }
            if (item.getParent() == null)
            {
                filteredList.add(item);
            }
            else
            {
                NLevelListItem i = item;
                // Climbs the ancestors only; the item's own expanded state does not affect whether
                // it is shown.
                while (true)
                {
                    i = i.getParent();
                    if (i == null)
                    {
                        filteredList.add(item); // all parents are expanded
                        break;
                    }
                    else if (!i.isExpanded())
                    {
                        break;
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Toggle.
     *
     * @param position
     *            the position
     */
    public void toggle(int position)
    {
        // Only flips the state: the children appear or disappear once filter() runs again and the
        // view is notified.
        this.selectedItem = (NLevelItem) this.filtered.get(position);
        this.filtered.get(position).toggle();
    }

    private IActivityInfo activityInfo;

    /**
     * Within this adapter only getUserMode is called, by the lookups' admin check.
     */
    public interface IActivityInfo
    {
        boolean isAdmin();

        void toggleMode(Globals.eUserModes selectedMode);

        Globals.eUserModes getUserMode();
    }

    /**
     * Wraps a single Tab, which may be null when a caller passes null, as getFirstTapp can.
     */
    public static class TappChooseResult
    {
        public TappChooseResult(Tab tapp)
        {
            this.tapp = tapp;
        }

        private Tab tapp;

        public Tab getTapp()
        {
            return this.tapp;
        }
    }

    /**
     * For each non-skipped item, tries the tab name first and then its sub-tab name, both
     * case-insensitive, and the first hit in list order wins. Searching "LIVE" returns the sub-tab
     * of an item whose sub-tab is named "live", unless an earlier item already matched. A null
     * name, or no match, returns null.
     */
    public TappChooseResult getTappByName(String xmlTabName)
    {
        TappChooseResult result = null;
        if (xmlTabName != null)
        {
            for (NLevelItem t : this.list)
            {
                // In user mode an item whose tab type equals the ADMIN ordinal is skipped together
                // with its sub-tab.
                if (activityInfo.getUserMode() == Globals.eUserModes.User
                    && ((TabWrap) t.getWrappedObject()).getTab().getType() == TabGroup.TYPE.ADMIN.ordinal())
                    continue;

                String xmlNormalTappName = ((TabWrap) t.getWrappedObject()).getTab().getName();
                Tab subTapp = ((TabWrap) t.getWrappedObject()).getTab();
                if (xmlNormalTappName != null && xmlNormalTappName.equalsIgnoreCase(xmlTabName))
                {
                    result = new TappChooseResult(((TabWrap) t.getWrappedObject()).getTab());
                    break;
                }
                else if (subTapp.getSubTapp() != null && subTapp.getSubTapp().getName() != null && subTapp.getSubTapp().getName().equalsIgnoreCase(xmlTabName))
                {
                    result = new TappChooseResult(subTapp.getSubTapp());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same search as getTappByName, but it compares the display text from getText instead of the
     * name.
     */
    public TappChooseResult getTappByShowName(String xmlShowName)
    {
        TappChooseResult result = null;
        if (xmlShowName != null)
        {
            for (NLevelItem t : this.list)
            {
                if (activityInfo.getUserMode() == Globals.eUserModes.User
                    && ((TabWrap) t.getWrappedObject()).getTab().getType() == TabGroup.TYPE.ADMIN.ordinal())
                    continue;

                String xmlNormalTappName = ((TabWrap) t.getWrappedObject()).getTab().getText();
                Tab subTapp = ((TabWrap) t.getWrappedObject()).getTab();
                if (xmlNormalTappName != null && xmlNormalTappName.equalsIgnoreCase(xmlShowName))
                {
                    result = new TappChooseResult(((TabWrap) t.getWrappedObject()).getTab());
                    break;
                }
                else if (subTapp.getSubTapp() != null && subTapp.getSubTapp().getText() != null && subTapp.getSubTapp().getText().equalsIgnoreCase(xmlShowName))
                {
                    result = new TappChooseResult(subTapp.getSubTapp());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches the id against each item's tab and then against its sub-tab; it returns null when
     * nothing matches.
     */
    public TappChooseResult getTappByTappId(int tappId)
    {
        TappChooseResult result = null;

        for (NLevelItem t : list)
        {
            if (activityInfo.getUserMode() == Globals.eUserModes.User
                && ((TabWrap) t.getWrappedObject()).getTab().getType() == TabGroup.TYPE.ADMIN.ordinal())
                continue;

            if (((TabWrap) t.getWrappedObject()).getTab().getTappID() == tappId)
            {
                result = new TappChooseResult(((TabWrap) t.getWrappedObject()).getTab());
                break;
            }
            else
            {
                Tab subTapp = ((TabWrap) t.getWrappedObject()).getTab();
                if (subTapp.getSubTapp() != null && subTapp.getSubTapp().getTappID() == tappId)
                {
                    result = new TappChooseResult(subTapp.getSubTapp());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The index counts only items not skipped for admin, so a position refers to the list as seen
     * in the current mode; sub-tabs are never counted. For example, with [admin A, B, C] in user
     * mode, position 0 gives B and position 2 gives null.
     */
    public TappChooseResult getTappByPosition(int position, boolean requestIfAdmin)
    {
        TappChooseResult result = null;

        int index = 0;
        for (NLevelItem t : list)
        {
            if (activityInfo.getUserMode() == Globals.eUserModes.User
                && ((TabWrap) t.getWrappedObject()).getTab().getType() == TabGroup.TYPE.ADMIN.ordinal())
                continue;

            ((TabWrap) t.getWrappedObject()).getTab().getTappID();
            if (position == index)
            {
                result = new TappChooseResult(((TabWrap) t.getWrappedObject()).getTab());
                break;
            }
            index++;
        }
        return result;
    }

    public TappChooseResult getFirstTapp(int groupId)
    {
        // Always returns a wrapper; its tab is whatever TabManager returns for the group.
        return new TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(groupId));
    }

    /**
     * Filters the items asynchronously.
     */
    public class NLevelFilter
    {
        /**
         * Filter.
         */
        public void filter()
        {
            // Each call starts a new task. filterItems then reads list and the expansion states
            // off the main thread.
            new AsyncFilter().execute();
        }

        /**
         * The Class AsyncFilter.
         */
        class AsyncFilter extends AsyncTask<Void, Void, ArrayList<NLevelListItem>>
        {
            /* (non-Javadoc)
             * @see android.os.AsyncTask#doInBackground(Params[])
             */
            @Override
            protected ArrayList<NLevelListItem> doInBackground(Void... params)
            {
                // The cast holds because filterItems builds an ArrayList.
                return (ArrayList<NLevelListItem>) filterItems();
            }

            /* (non-Javadoc)
             * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
             */
            @Override
            protected void onPostExecute(ArrayList<NLevelListItem> result)
            {
                // The new list is set before notifying, so the view reads the new count.
                setFiltered(result);
                notifyDataSetChanged();
            }
        }
    }

    public NLevelItem getSelectedTab()
    {
        // Returns the last toggled item, which may since have been hidden by a collapse.
        return selectedItem;
    }
}

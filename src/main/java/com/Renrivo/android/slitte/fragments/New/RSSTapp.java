/*
 * Lists the RSS news of one tab from the local news database and keeps that list matched to the
 * stored news. The adapter class is chosen from the tab's display type. Items are paged in by tab
 * name through getItems and reconciled in checkItems the same way the album tab does it. Otto
 * events trigger a reload only when the changed feeds include this tab, or when the tab's display
 * type or date setting has changed. A tapped item opens its link in the web activity.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterShort;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnRssChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class RSSTapp extends BaseListTappFragment<RssNews>
{
    @Subscribe
    public void onRssChangedEvent(OnRssChangedEvent event)
    {
        // The event carries the names of the tabs whose feeds changed, so updates for other tabs
        // are ignored.
        if(event.getTappNames().contains(getTab().getName()))
        {
            super.onServerData();
        }
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent event)
    {
        super.onTabChanged();
        // Looks up the tab's current settings by id and compares them with the fragment's own tab.
        // A null result, such as for an id the manager no longer holds, ends the handling after
        // onTabChanged.
        Tab tab = TabManager.getINSTANCE().getTapp(getTab().getTappID());
        if(tab != null)
        {
            if (tab.getRssDisplayType() != getTab().getRssDisplayType()
                    || tab.getShowRSSDate() != getTab().getShowRSSDate())
            {
                super.onServerData();
            }
        }
    }

    @Override
    protected void initializeAdapter()
    {
        // Display types 0, 1 and 2 pick the default, compact and short layouts, and any other
        // value leaves the adapter unset. Each adapter also receives the tab's show-date flag.
        switch (getTab().getRssDisplayType())
        {
            case 0:
                setAdapter(new TickerListAdapterDefault(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterDefault)getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;

            case 1:
                setAdapter(new TickerListAdapterCompact(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterCompact)getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;

            case 2:
                setAdapter(new TickerListAdapterShort(getActivity(), new ArrayList<RssNews>()));
                ((TickerListAdapterShort)getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;
        }
    }

    /**
     * Items come back in the order the news manager returns them, with no extra sort applied here.
     */
    @Override
    protected ArrayList<RssNews> getItems(int index, int count) {return DBNewsManager.getInstance().getNews(getTab().getName(), index,count);}

    @Override
    protected void checkItems()
    {
        int startIndex = 0;
        if(getAdapter().getCount() > 0)
        {
            // first news entry in the adapter, 0 if there is none
            startIndex = 0;
            for(int i = 0; i < getAdapter().getCount(); i++)
            {
                if(getAdapter().getItem(i) instanceof RssNews)
                {
                    startIndex = i;
                    break;
                }
            }

            // Only news under this tab's name is read, in a window as long as the adapter's news
            // part. Matching ids are refreshed in place, missing ones are removed after the loop,
            // and the rest are inserted at the top.
            HashMap<Long, RssNews> mapOfAlbum = DBNewsManager.getInstance().getNewsAsHashMap(getTab().getName(), 0, getAdapter().getCount() - startIndex);
            ArrayList<RssNews> lToRemove = new ArrayList<>();
            RssNews rss;
            for(int i = startIndex; i < getAdapter().getCount(); i++)
            {
                rss = mapOfAlbum.get(getAdapter().getItem(i).getId());
                if (rss == null)
                {
                    lToRemove.add(getAdapter().getItem(i));
                }
                else
                {
                    rss.setHasAnimated(true);
                    getAdapter().getItem(i).setAllValues(rss);
                    mapOfAlbum.remove(getAdapter().getItem(i).getId());
                }
            }

            for (RssNews a : lToRemove)
            {
                getAdapter().remove(a);
            }

            for(RssNews a : mapOfAlbum.values())
            {
                getAdapter().insert(a, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(RssNews data, RssNews data2) {return data.getId() == data2.getId();}

    @Override
    protected Intent onListItemClick(RssNews rssNews)
    {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // The web activity receives a new Tab that holds only this tab's icon and the item's URL,
        // not the list tab itself.
        Tab tab = new Tab();
        tab.setIcon(getTab().getIcon());
        tab.setUrl(rssNews.getUrl());
        intent.putExtra("INTENT_EXTRA_TAPP", tab);
        return intent;
    }

    @Override
    protected Intent onListItemLongClick(RssNews rssNews) {return onListItemClick(rssNews);}

    @Override
    protected boolean listValide(Tab tapp) {return false;}
}

/*
 * Shows photo albums from the local album database in a list tab and keeps that list matched to
 * the database. The base list fragment pages items in through getItems, which sorts each page by
 * the sort type stored in preferences, and calls checkItems to reconcile what the adapter already
 * holds. Otto events for album or tab changes hand control to the base class's server-data and
 * tab-change handling. A tap or long press on an album opens its images in a separate activity.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.AlbumAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.network.events.OnAlbumChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotosTapp extends BaseListTappFragment<Album>
{
    @Subscribe
    public void onAlbumChangedEvent(OnAlbumChangedEvent event) {super.onServerData();}

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent event) {super.onTabChanged();}

    @Override
    protected void initializeAdapter() {setAdapter(new AlbumAdapter(getActivity(), new ArrayList<Album>()));}

    @Override
    protected ArrayList<Album> getItems(int index, int count)
    {
        ArrayList<Album> result;
        result = DBAlbumsManager.getInstance().getAlbums(index, count);
        // The stored preference is used as an index into eAlbumSortTypes: the default 0 picks the
        // first constant and a stored 2 picks the third. A value past the last constant throws
        // ArrayIndexOutOfBoundsException. Only this page is sorted, not the whole table.
        Collections.sort(result, new Album.AlbumComperator((Album.eAlbumSortTypes.values())[Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ALBUM_SORT_TYPE", 0)]));
        return result;
    }

    @Override
    protected void checkItems()
    {
        int startIndex = 0;
        if(getAdapter().getCount() > 0)
        {
            // first album entry in the adapter, 0 if there is none
            startIndex = 0;
            for(int i = 0; i < getAdapter().getCount(); i++)
            {
                if(getAdapter().getItem(i) instanceof Album)
                {
                    startIndex = i;
                    break;
                }
            }

            // The database window is as long as the album part of the adapter, so 5 albums
            // starting at 0 read database albums 0 to 4, keyed by id.
            HashMap<Long, Album> mapOfAlbum = DBAlbumsManager.getInstance().getAlbumsAsHashMap(0, getAdapter().getCount() - startIndex);

            // Removals are collected and applied after the loop, since removing inside it would
            // shift positions and skip the next item.
            ArrayList<Album> lToRemove = new ArrayList<>();
            Album album;
            for(int i = startIndex; i < getAdapter().getCount(); i++)
            {
                // An album found in the window has the database values copied into the adapter's
                // existing object and then leaves the map. An album that is missing is dropped.
                album = mapOfAlbum.get(getAdapter().getItem(i).getId());
                if (album == null)
                {
                    lToRemove.add(getAdapter().getItem(i));
                }
                else
                {
                    album.setHasAnimated(true);
                    getAdapter().getItem(i).setAllValues(album);
                    mapOfAlbum.remove(getAdapter().getItem(i).getId());
                }
            }

            for (Album a : lToRemove)
            {
                getAdapter().remove(a);
            }

            // Whatever is left in the map is in the database window but not in the list, and each
            // such album goes to position 0. Their relative order therefore follows HashMap
            // iteration, which is unspecified.
            for(Album a : mapOfAlbum.values())
            {
                getAdapter().insert(a, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(Album data, Album data2) {return data.getId() == data2.getId();}

    @Override
    protected Intent onListItemClick(Album album)
    {
        // The album object itself is the extra, so Album has to be Parcelable or Serializable for
        // putExtra to accept it.
        Intent intent = new Intent(getActivity(), PhotoAlbumImagesActivity.class);
        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        return intent;
    }

    @Override
    protected Intent onListItemLongClick(Album album) {return onListItemClick(album);}

    @Override
    protected boolean listValide(Tab tapp) {return false;}
}

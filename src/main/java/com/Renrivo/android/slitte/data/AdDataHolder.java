/*
 * Holds the most recent ad data in a lazily created singleton. On creation it restores the last
 * AdResponse, saved as JSON under PREF_SAVED_ADS, so ads are available before any new response
 * arrives. saveResponse updates the fields from a new response and persists it for the next start.
 * Lookups read only the in-memory fields: the start ad is returned only when it is an
 * interstitial, and a tapp's ad is found by mapping the tapp id to an ad id through the tapps list
 * and then searching the ads list.
 */
package com.Renrivo.android.slitte.data;

import com.Renrivo.android.chayns.api.models.Ad;
import com.Renrivo.android.chayns.api.models.AdToTapp;
import com.Renrivo.android.chayns.api.models.Ads;
import com.Renrivo.android.chayns.api.models.response.AdResponse;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AdDataHolder
{
    private Ad startAd;
    private ArrayList<Ad> ads;
    private ArrayList<AdToTapp> tapps;
    private int timestamp;

    private static AdDataHolder INSTANCE;

    public static AdDataHolder getINSTANCE()
    {
        if(INSTANCE == null)
            INSTANCE = new AdDataHolder();
        return INSTANCE;
    }

    /**
     * After this, the next getINSTANCE call builds a new holder and reloads its data from
     * preferences.
     */
    public void clearINSTANCE() {INSTANCE = null;}

    private AdDataHolder()
    {
        String json = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_SAVED_ADS",null);
        if(json != null)
        {
            AdResponse response = new Gson().fromJson(json,AdResponse.class);
            fillData(response);
        }
    }

    private void fillData(AdResponse data)
    {
        // A null response or null data leaves every field unchanged.
        if(data!=null && data.getData() != null)
        {

                this.startAd = data.getData().getStartAd();
                // getData() must return an Ads instance, or this cast throws ClassCastException.
                this.ads = ((Ads) data.getData()).getAds();
                this.tapps = ((Ads) data.getData()).getTapps();
                this.timestamp = data.getTimestamp();
        }
    }

    public void saveResponse(AdResponse response)
    {
        fillData(response);
        // The whole response is stored, so the constructor can rebuild the same fields from it on
        // a later start.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_ADS", new Gson().toJson(response));
    }

    public int getTimestamp() { return timestamp;}

    public Ad getStartAd()
    {
        if(startAd != null && startAd.getType() == Ad.TYPE.INTERSTITIAL)
            return startAd;
        else
            return null;
    }

    public Ad getTappAd(int tappId)
    {
        // If either list is null or empty, the result is null.
        if(ads != null && ads.size() > 0 && tapps != null && tapps.size() > 0)
        {
            // Tapp entries are checked in order. If the first entry with a matching tappId points
            // to an ad id that is not in the ads list, the search goes on to later entries with
            // the same tappId; the first ad found is returned.
            for (int i = 0; i<this.tapps.size();i++)
            {
                if(tapps.get(i) != null && tapps.get(i).getTappId() == tappId)
                {
                    for (int a = 0;a<ads.size();a++)
                    {
                        if(ads.get(a)!=null && ads.get(a).getId() == tapps.get(i).getAdId())
                        {
                            return ads.get(a);
                        }
                    }
                }
            }
        }
        return null;
    }
}

package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class Ads {

    private Ad startAd;

    private ArrayList<Ad> ads;

    private ArrayList<AdToTapp> tapps;

    public Ad getStartAd() {
        return startAd;
    }

    public ArrayList<Ad> getAds() {
        return ads;
    }

    public ArrayList<AdToTapp> getTapps() {
        return tapps;
    }
}

/*
 * Supplies one SliderNineFragment per image to the view pager and keeps a map from positions to
 * the fragments that currently exist. getItem builds each fragment fresh with its image in the
 * arguments. instantiateItem and destroyItem keep the map in step with what the pager holds, so
 * the activity can reach the current page through getSavedFragment.
 */
package com.Renrivo.android.slidernine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

class SliderNinePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<Image> images;
    /**
     * Holds only fragments that are currently instantiated; destroyItem removes their entries.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SliderNinePagerAdapter(Context context, FragmentManager fm, ArrayList<Image> images) {
        super(fm);
        this.context = context;
        this.images = images;
        ArrayList<Fragment> allFragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SliderNineFragment.BUNDLE_IMAGE_DATA, images.get(position));
        return SliderNineFragment.instantiate(context, SliderNineFragment.class.getName(), bundle);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state instead of calling
        // getItem, so registering here covers both new and restored fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getSavedFragment(int position) {
        // Returns null for a position that is not currently instantiated.
        return registeredFragments.get(position);
    }

}

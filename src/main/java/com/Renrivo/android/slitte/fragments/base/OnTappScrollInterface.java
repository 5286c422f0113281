package com.Renrivo.android.slitte.fragments.base;

/**
 * The host of a tapp fragment: told how the tapp scrolls, it moves the action bar along.
 */
public interface OnTappScrollInterface {

    void onTappScroll(int horizontal, int vertical);

    float getScrollY();

    void showActionBar();
}

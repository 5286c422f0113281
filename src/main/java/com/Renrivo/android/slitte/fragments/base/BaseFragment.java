/*
 * Holds the tab a fragment shows and paints its root view with the shared tab background color
 * once the activity exists. On destroy it clears the grouped notifications filed under that tab's
 * id. Nothing in this class assigns mTab, so getTab returns null until another class sets it.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.model.Tab;

public class BaseFragment extends Fragment
{
    protected Tab mTab;
    protected boolean menuOpend;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if(getView() != null)
            getView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        super.onActivityCreated(savedInstanceState);
    }

    public Tab getTab()
    {
        return mTab;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Only positive tab ids are cleared. The id is passed as its decimal string, and the
        // returned notifications are discarded.
        if (mTab != null && mTab.getTappID() > 0)
        {
            C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));
        }

        super.onDestroy();
    }
}

/*
 * Keeps one shared navigation manager that shows each tab's content fragment in a single container
 * and caches those fragments by tab ID. init must run first, because it supplies the activity,
 * container and fragment manager that the other methods use. setFragmentNew reuses or creates a
 * fragment, swaps it in and records the tab's ID in both sparse arrays. update and
 * clearAllFragments later prune those arrays through removeFragment.
 */
package com.Renrivo.android.slitte.navigation;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

public class NormalNavigationManager extends BaseNavigationManager
{
    private AppCompatActivity m_activity;
    private int               m_fragmentContainerID;

    private FragmentManager m_fragmentManager;

    private SparseArray<Fragment> m_fragments = new SparseArray<>();
    private SparseArray<Integer> tappIds = new SparseArray<>();

    /**
     * Lazily created by getINSTANCE and reset by clearINSTANCE, so the next getINSTANCE call
     * builds a fresh instance.
     */
    private static NormalNavigationManager INSTANCE;

    public static NormalNavigationManager getINSTANCE()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new NormalNavigationManager();
        }
        return INSTANCE;
    }

    @Override
    public void clearINSTANCE() {
        INSTANCE = null;
        super.clearINSTANCE();
    }

    @Override
    public void init(AppCompatActivity activity, int fragmentContainerID, OnPageChanged onPageChanged)
    {
        this.m_activity = activity;
        this.m_fragmentContainerID = fragmentContainerID;
        this.m_onpageChanged = onPageChanged;

        m_fragmentManager = m_activity.getSupportFragmentManager();
    }

    @Override
    protected Fragment setFragmentNew(int id)
    {
        // The cache lookup uses the given id, but the new fragment is stored under
        // tapp.getTappID(), so reuse happens only when the two match.
        Fragment inst = getFragmentNew(id);
        boolean bFragmentExists = (inst != null);

        Tab tapp = TabManager.getINSTANCE().getTapp(id);
        tapp.setInjectHeader(true);
        // Only the keys of tappIds matter; update walks them to find fragments to prune.
        tappIds.put(tapp.getTappID(), null);

        /*
        Load on first show
         */
        tapp.setLoadOnFirstShow(true);

        if (inst == null)
        {
            inst = TabManager.createViewFragment(tapp);
        }

        FragmentTransaction transaction = m_fragmentManager.beginTransaction();

        // Fade animations are skipped on API levels below KitKat and when the app's locationid
        // resource is 378.
        if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) != 378 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
        }

        if (inst != null)
        {
            // The tab ID is used as the fragment tag, and addToBackStack lets Back return to the
            // previous tab's fragment.
            transaction.replace(m_fragmentContainerID, inst, tapp.getTappID() + "");
            transaction.addToBackStack(null);

            if (!bFragmentExists)
            {
                m_fragments.append(tapp.getTappID(), inst);
            }

            transaction.commit();
        }

        return inst;
    }

    @Override
    protected Fragment getFragmentNew(int tappID)
    {
        // Returns null until init has supplied a fragment manager, so setFragmentNew then always
        // builds a new fragment.
        if (m_fragmentManager != null)
        {
            return m_fragments.get(tappID);
        }

        return null;
    }

    @Override
    public void update(ArrayList<TabGroup> items)
    {
        // Stays null when items is null or empty, and then the pruning below is skipped entirely.
        ArrayList<Tab> accessableTapps = null;

        if (items != null && items.size() > 0)
        {
            accessableTapps = new ArrayList<>();

            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).getChildren() != null)
                {
                    for (int k = 0; k < items.get(i).getChildren().size(); k++)
                    {
                        // The child is cast to Tab before the SubTapp test, and exclusive-view
                        // tabs and SubTapps are left out of the accessible list.
                        if (items.get(i).getChildren().get(k) != null && ((Tab) items.get(i).getChildren().get(k)).getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE)
                        {
                            if (!(items.get(i).getChildren().get(k) instanceof SubTapp))
                            {
                                accessableTapps.add((Tab) items.get(i).getChildren().get(k));
                            }
                        }
                    }
                }
            }
        }

        if (tappIds != null && accessableTapps != null)
        {
            ArrayList<Integer> toBeDeleted = new ArrayList<>();

            // IDs are collected first and removed afterwards, so tappIds is not shrunk while keyAt
            // is indexing it.
            for (int i = 0; i < tappIds.size(); i++)
            {
                int id = tappIds.keyAt(i);

                boolean found = false;

                for (Tab tapp : accessableTapps)
                {

                    if (tapp.getTappID() == id)
                    {
                        Fragment f = getFragmentNew(tapp.getTappID());

                        if (f != null)
                        {
                            Tab old = f.getArguments().getParcelable("TAB_ARGS_PARCEL");

                            // A changed tab leaves found false, so its cached fragment is dropped
                            // and rebuilt on the next show. For example, with tappIds {5, 9} and
                            // only an unchanged tab 5 accessible, only 9 is removed.
                            if (tapp.hasChanged(old))
                            {
                                break;
                            }
                        }

                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    toBeDeleted.add(id);
                }
            }

            for (Integer id : toBeDeleted)
            {
                removeFragment(id);
            }
        }
    }

    @Override
    public View getRootView()
    {
        return m_activity.findViewById(android.R.id.content).getRootView();
    }

    @Override
    public void clearAllFragments()
    {
        if (m_fragments != null && m_fragmentManager != null)
        {
            int size = m_fragments.size();

            // Each pass removes the current last key: at step i the array holds size - i entries,
            // so index size - 1 - i is always its end.
            for (int i = 0; i < size; i++)
            {
                removeFragment(m_fragments.keyAt(size - 1 - i));
            }
        }
    }

    /**
     * Despite its name, index is a tab ID used as a sparse-array key, not a position.
     */
    private void removeFragment(int index)
    {
        Fragment target = m_fragments.get(index);

        if (target != null)
        {
            if (m_fragmentManager.getFragments() != null)
            {
                m_fragmentManager.getFragments().remove(target);
            }

            // Web-view fragments also have their chayns call callbacks removed.
            if (target instanceof NewURLFragment)
            {
                NewURLFragment fragment = (NewURLFragment)target;

                if (fragment.getWebView() != null)
                {
                    fragment.getWebView().getChaynsCalls().removeCallbacks();
                }
            }
        }

        // Both entries are dropped even when no fragment was cached for the ID.
        m_fragments.remove(index);
        tappIds.remove(index);
    }
}

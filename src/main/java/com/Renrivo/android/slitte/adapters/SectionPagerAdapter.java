package com.Renrivo.android.slitte.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter
{
	// region Definition

	/**
	 * holds all tabs
	 */
	private ArrayList<Tab> m_alAllTabs = null;

	private boolean m_isChangeTapps = false;

	private FragmentManager m_fragmentManager = null;

	// endregion

	// region Init / Create / Destroy

	public SectionPagerAdapter(FragmentManager fm)
	{
		super(fm);

		m_fragmentManager = fm;
		m_alAllTabs = new ArrayList<Tab>();
	}

	public SectionPagerAdapter(FragmentManager fm, ViewPager viewPager)
	{
		super(fm);
		Logger.enter();

		m_fragmentManager = fm;
		m_alAllTabs = new ArrayList<Tab>();
	}

	// endregion

	// region Events

	public void updateAllTabs(ArrayList<Tab> alAllTabs)
	{
		Logger.enter();

		m_alAllTabs.clear();
		if (alAllTabs != null)
		{
			m_alAllTabs.addAll(alAllTabs);
		}
	}

	// endregion

	// region Helpers

	@Override
	public Fragment getItem(int _iPosition)
	{
		Logger.enter();

		Fragment frgResult = null;
		if (_iPosition < m_alAllTabs.size())
		{
			if (_iPosition == 0)
			{
				// mark the first tab to be loaded when it is first shown
				m_alAllTabs.get(_iPosition).setLoadOnFirstShow(true);
			}
			frgResult = TabManager.createViewFragment(m_alAllTabs.get(_iPosition));
		}

		return frgResult;
	}

	@Override
	public int getCount()
	{
		return m_alAllTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return m_alAllTabs.get(position).getText().toUpperCase();
	}

	/**
	 * Returns the current fragment instance for a given position. If the fragment doesn't exist it will be created.
	 * 
	 * @param position
	 * @return the fragment instance for the position or a new fragment instance if no fragment was found
	 */
	public Fragment getFragment(int position)
	{
		if (m_fragmentManager != null)
		{
			List<Fragment> frgCurrentFragments = m_fragmentManager.getFragments();
			if (position < m_alAllTabs.size())
			{
				Tab tabObj = m_alAllTabs.get(position);

				if (frgCurrentFragments != null)
				{
					for (int i = 0; i < frgCurrentFragments.size(); i++)
					{
						Fragment frgCurrent = frgCurrentFragments.get(i);
						if (frgCurrent != null && ((Tab)frgCurrent.getArguments().getParcelable("TAB_ARGS_PARCEL")).getTappID() == tabObj.getTappID())
						{
							return frgCurrent;
						}
					}
				}
			}
		}

		return getItem(position);
	}

	// endregion
}

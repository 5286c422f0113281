/*
 * Shows each DialogCheckBox as a row with a themed title and a tinted checkbox. When a change
 * listener is set, item 0 acts as a master switch for items 1 and 2. A click flips the clicked
 * item's active flag. Turning item 0 off also clears items 1 and 2, and turning any other item on
 * also turns item 0 on. Every change goes to the listener before the list redraws.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;

import java.util.List;

public class DialogCheckBoxAdapter extends ArrayAdapter<DialogCheckBox>
{
	// region Definition

	List<DialogCheckBox> m_allItems = null;

	private SparseArray<View> m_saAllItems;

	private IPushPreferenceChange m_onChangeListener = null;

	/**
	 * Defaults to the theme's active menu icon color; the constructor replaces it with white in
	 * dark mode.
	 */
	private int checkBoxTint = ColorManager.getINSTANCE().getMenuActiveIcon();

	// endregion

	// region Init / Create / Destroy

	public DialogCheckBoxAdapter(Context context, int resource, List<DialogCheckBox> objects)
	{
		super(context, resource, objects);
		Logger.enter();

		m_allItems = objects;
		m_saAllItems = new SparseArray<View>();

		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			checkBoxTint = Color.WHITE;
		}
	}

	// endregion

	// region Events

	public void setOnChangeListener(IPushPreferenceChange onChangeListener)
	{
		// Only rows bound after this call get a click handler, because getView attaches one only
		// when a listener is present.
		m_onChangeListener = onChangeListener;
	}

	@Override
	public View getView(final int _iPosition, View viewCached, ViewGroup viewGroupParent)
	{
		Logger.enter();

		ViewHolder holderThis;
		View viewCurrent;

		// A recycled row reuses the holder stored in its tag, and a new row gets an empty holder;
		// in both cases the child views are looked up again below.
		if (viewCached != null)
		{
			holderThis = (ViewHolder)viewCached.getTag();
			viewCurrent = viewCached;
		}
		else
		{
			viewCurrent = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_checkbox, null);
			holderThis = new ViewHolder();
		}

		holderThis.tvTitle = (TextView)viewCurrent.findViewById(R.id.tvDialogTitle);
		holderThis.tvTitle.setTextColor(ColorManager.getINSTANCE().getBodyText());
		holderThis.cbActive = (CheckBox)viewCurrent.findViewById(R.id.cbDialogCheckBox);

		holderThis.tvTitle.setText(getItem(_iPosition).getTitle());
		// The checked state is read from the model on every bind, so a recycled row never keeps
		// the previous item's state.
		holderThis.cbActive.setChecked(getItem(_iPosition).getActive());

		// Tint checkbox color
		if (Build.VERSION.SDK_INT < 21)
		{
			// Below API 21 CheckBox has no setButtonTintList, so the support library's compat call
			// applies the tint.
			CompoundButtonCompat.setButtonTintList(holderThis.cbActive, ColorStateList.valueOf(checkBoxTint));
		}
		else
		{
			holderThis.cbActive.setButtonTintList(ColorStateList.valueOf(checkBoxTint));
		}

		if (m_onChangeListener != null)
		{
			// The handler captures the row's final position, and rebinding the row replaces the
			// handler.
			holderThis.cbActive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					// Example: item 0 is active and gets clicked, so it becomes inactive and items
					// 1 and 2 are cleared. This branch needs at least three items.
					getItem(_iPosition).setActive(!getItem(_iPosition).getActive());
					if (_iPosition == 0 && !getItem(0).getActive())
					{
						getItem(1).setActive(false);
						m_onChangeListener.callback(1, getItem(1).getActive());

						getItem(2).setActive(false);
						m_onChangeListener.callback(2, getItem(1).getActive());
					}
					else if (_iPosition != 0 && getItem(_iPosition).getActive())
					{
						getItem(0).setActive(true);
						m_onChangeListener.callback(0, getItem(0).getActive());
					}

					// The clicked item is reported last, after any dependent items.
					m_onChangeListener.callback(_iPosition, getItem(_iPosition).getActive());

					// Redraws the list so that checkboxes changed by the cascade show their new
					// state.
					notifyDataSetChanged();
				}
			});
		}

		// attach holder to view
		viewCurrent.setTag(holderThis);

		// cache View
		m_saAllItems.put(_iPosition, viewCurrent);

		return viewCurrent;
	}

	// endregion

	private class ViewHolder
	{
		TextView tvTitle;

		CheckBox cbActive;
	}

}

/*
 * Binds ThreeStateCheckBoxPreference items to rows with a title, an optional summary and a
 * checkbox image. For a disabled item the title is grey, and the image is a hint box when neither
 * sound nor vibrate is active, or a tri-state box when either one is. An enabled item shows the
 * item's own drawable. In dark mode the title and summary colors are overridden with white;
 * otherwise the summary is gray. The last row loses its background, and each bound row is stored
 * in a SparseArray by position.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;

import java.util.List;

public class PreferenceAdapter extends ArrayAdapter<ThreeStateCheckBoxPreference>
{
	// region Definition

	List<ThreeStateCheckBoxPreference> m_allPreferences = null;

	/**
	 * Holds the view most recently returned for each position.
	 */
	private SparseArray<View> m_saAllPreferences;

	// endregion

	// region Init / Create / Destroy

	public PreferenceAdapter(Context context, int resource, List<ThreeStateCheckBoxPreference> objects)
	{
		super(context, resource, objects);
		Logger.enter();

		m_allPreferences = objects;
		m_saAllPreferences = new SparseArray<View>();
	}

	// endregion

	// region Events

	@Override
	public View getView(int _iPosition, View viewCached, ViewGroup viewGroupParent)
	{
		Logger.enter();

		ViewHolder holderThis;
		View viewCurrent;

		if (viewCached != null)
		{
			holderThis = (ViewHolder)viewCached.getTag();
			viewCurrent = viewCached;
		}
		else
		{
			viewCurrent = LayoutInflater.from(getContext()).inflate(R.layout.item_checkboxpreference_pushsetting, null);
			holderThis = new ViewHolder();
			// Captured only once, at inflation, before the last-row rule can clear it, so recycled
			// rows can have it restored.
			holderThis.dTextsBackground = viewCurrent.findViewById(R.id.llTexts).getBackground();
		}

		holderThis.tvTitle = (TextView)viewCurrent.findViewById(R.id.tvtitle);
		holderThis.tvSummary = (TextView)viewCurrent.findViewById(R.id.tvsummary);
		holderThis.cbCheckBox = (ImageView)viewCurrent.findViewById(R.id.checkbox_checked);
		// Cleared so that a recycled row never shows the previous item's checkbox image.
		holderThis.cbCheckBox.setImageDrawable(null);

		if (!getItem(_iPosition).isEnabled())
		{
			// In dark mode this grey is replaced by white further down, so there the title color
			// does not show the disabled state.
			holderThis.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
			// Example: a disabled item with sound off and vibrate off gets the hint box. If sound
			// is on, it gets the tri-state box.
			if (!getItem(_iPosition).getActiveSound() && !getItem(_iPosition).getActiveVibrate())
			{
				holderThis.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal_hint));
			}
			else
			{
				holderThis.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_tristate));
			}
		}
		else
		{
			holderThis.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
			// The enabled item's own drawable decides the checked look.
			holderThis.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());
		}

		holderThis.tvTitle.setText(getItem(_iPosition).getTitle());
		// A null or empty summary hides the summary view entirely, so the row shows only the
		// title.
		if (getItem(_iPosition).getSummary() == null || TextUtils.isEmpty(getItem(_iPosition).getSummary()))
		{
			holderThis.tvSummary.setVisibility(View.GONE);
		}
		else
		{
			holderThis.tvSummary.setVisibility(View.VISIBLE);
			holderThis.tvSummary.setText(getItem(_iPosition).getSummary());
		}

		// Alternative color / settings for black / white mode
		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			// Change title color
			holderThis.tvTitle.setTextColor(Color.WHITE);

			// Change summary color
			holderThis.tvSummary.setTextColor(Color.WHITE);
		}
		else
		{
			// Change summary color
			holderThis.tvSummary.setTextColor(Color.GRAY);
		}

		// delete round corners of last item
		holderThis.llTexts = (LinearLayout)viewCurrent.findViewById(R.id.llTexts);
		// Only the row at index size minus one loses its background. For example, with three items
		// that is position 2.
		if (_iPosition == m_allPreferences.size() - 1)
		{
			holderThis.llTexts.setBackground(null);
		}
		else
		{
			holderThis.llTexts.setBackground(holderThis.dTextsBackground);
		}

		// attach holder to view
		viewCurrent.setTag(holderThis);

		// cache View
		m_saAllPreferences.put(_iPosition, viewCurrent);

		return viewCurrent;
	}

	// endregion

	private class ViewHolder
	{
		TextView tvTitle;
		TextView tvSummary;
		ImageView cbCheckBox;
		LinearLayout llTexts;
		/**
		 * The original text-area background from inflation, reapplied on every row that is not
		 * last.
		 */
		Drawable dTextsBackground;
	}
}

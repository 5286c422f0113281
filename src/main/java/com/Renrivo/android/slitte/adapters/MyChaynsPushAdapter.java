/*
 * Binds MyChaynsPushCheckBox items to rows with a site icon, a title and a checkbox image. A
 * disabled item gets a grey title and a disabled checkbox, and an enabled item gets a dark title.
 * The icon is read from the file FileManager names for the item's site ID, but only when that file
 * exists. The last row loses its background, and every other row gets back the background captured
 * when that row was inflated. Each bound row is also stored in a SparseArray by position.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.MyChaynsPushCheckBox;

import java.io.File;
import java.util.List;

public class MyChaynsPushAdapter extends ArrayAdapter<MyChaynsPushCheckBox>
{
	// region Definition

	List<MyChaynsPushCheckBox> m_allPreferences = null;

	/**
	 * Holds the view most recently returned for each position.
	 */
	private SparseArray<View> m_saAllPreferences;

	// endregion

	// region Init / Create / Destroy

	public MyChaynsPushAdapter(Context context, int resource, List<MyChaynsPushCheckBox> objects)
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
			viewCurrent = LayoutInflater.from(getContext()).inflate(R.layout.item_checkboxpreference_sitessetting, null);
			holderThis = new ViewHolder();
			holderThis.llTexts = (LinearLayout)viewCurrent.findViewById(R.id.llTexts);
			// The original background is captured only at inflation, before any
			// setBackground(null), so a recycled row that was last can have it restored.
			holderThis.drTextsBackground = holderThis.llTexts.getBackground();
		}

		holderThis.llmyChaynsPush = (LinearLayout)viewCurrent.findViewById(R.id.llMyChaynsPush);
		holderThis.tvTitle = (TextView)viewCurrent.findViewById(R.id.tvtitle);
		holderThis.ivSiteIcon = (ImageView)viewCurrent.findViewById(R.id.site_icon);
		// Cleared first, so a recycled row does not keep another site's icon when no icon file
		// exists for this item.
		holderThis.ivSiteIcon.setImageDrawable(null);
		holderThis.cbCheckBox = (ImageView)viewCurrent.findViewById(R.id.checkbox_checked);
		holderThis.cbCheckBox.setImageDrawable(null);

		if (!getItem(_iPosition).isEnabled())
		{
			holderThis.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
		}
		else
		{
			holderThis.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
		}
		holderThis.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());

		File fileThumb = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, getItem(_iPosition).getSiteID()));
		// With no file the icon stays empty. createFromPath returns null if decoding fails, which
		// also leaves the icon empty.
		if (fileThumb.exists())
		{
			Drawable dr = Drawable.createFromPath(fileThumb.getAbsolutePath());
			holderThis.ivSiteIcon.setImageDrawable(dr);
		}

		holderThis.tvTitle.setText(getItem(_iPosition).getTitle());

		viewCurrent.setTag(holderThis);

		// cache View
		m_saAllPreferences.put(_iPosition, viewCurrent);

		// The clickable state of the checkbox image follows the item's enabled flag.
		holderThis.cbCheckBox.setEnabled(getItem(_iPosition).isEnabled());

		// delete round corners of last item
		holderThis.llTexts = (LinearLayout)viewCurrent.findViewById(R.id.llTexts);
		// The last index is size minus one. For example, with five items, position 4 is drawn
		// without a background.
		if (_iPosition == m_allPreferences.size() - 1)
		{
			holderThis.llTexts.setBackground(null);
		}
		else
		{
			holderThis.llTexts.setBackground(holderThis.drTextsBackground);
		}

		return viewCurrent;
	}

	// endregion

	private class ViewHolder
	{
		LinearLayout llmyChaynsPush;
		ImageView ivSiteIcon;
		TextView tvTitle;
		ImageView cbCheckBox;
		LinearLayout llTexts;
		/**
		 * The layout's own background for the text area, restored on every row that is not last.
		 */
		Drawable drTextsBackground;
	}

}

package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AlbumAdapter
 */
public class AlbumAdapter extends ArrayAdapter<Album>
{

	//region Definition

	/**
	 * array filled with the drawables of the image stack graphics
	 */
	private final int[] iaStackImageIds = {
			R.drawable.fotos_stapel1,
			R.drawable.fotos_stapel2,
			R.drawable.fotos_stapel3,
			R.drawable.fotos_stapel4
	};

	/**
	 * ViewHolder with references to all containing elements
	 */
	public static class ViewHolder
	{
		public TextView tvPictureGroupDateAndCount;
		public TextView tvPictureGroupName;
		public ImageView ivPictureGroupImage;
		public TextView tvPictureGroupDescription;
		public ImageView ivPictureGroupImageMask;
		public View rlPictureGroupCard;
		public View rlEntryOuterContainer;
	}

	/**
	 * layout inflater for inflating views
	 */
	private LayoutInflater m_LayoutInflater = null;

	/**
	 * Pattern for the Album name replacement
	 */
	private Pattern m_albumDatePattern = null;

	//endregion

	//region Init / Create / Destroy

	/**
	 * default constructor
	 */
	public AlbumAdapter(Context context, ArrayList<Album> objects)
	{
		super(context, R.layout.item_picture_group_overview, objects);
		Logger.enter();

		// create layout inflater
		m_LayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_albumDatePattern = Pattern.compile("[0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}");
	}

	//endregion

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vhHolder;

		// if convert view is null, then create a new one
		if (convertView == null)
		{
			// inflate a new view from the layout resourcse
			convertView = m_LayoutInflater.inflate(R.layout.item_picture_group_overview, null);

			// finde the views
			vhHolder = new ViewHolder();
			vhHolder.tvPictureGroupDateAndCount = (TextView)convertView.findViewById(R.id.tvPictureGroupDateAndCount);
			vhHolder.tvPictureGroupName = (TextView)convertView.findViewById(R.id.tvPictureGroupName);
			vhHolder.ivPictureGroupImage = (ImageView)convertView.findViewById(R.id.ivPictureGroupImage);
			vhHolder.tvPictureGroupDescription = (TextView)convertView.findViewById(R.id.tvPictureGroupDescription);
			vhHolder.ivPictureGroupImageMask = (ImageView)convertView.findViewById(R.id.ivPictureGroupImageMask);
			vhHolder.rlPictureGroupCard = convertView.findViewById(R.id.rlPictureGroupCard);
			vhHolder.rlEntryOuterContainer = convertView.findViewById(R.id.rlEntryOuterContainer);

			// set the theme colors to the views
			vhHolder.rlEntryOuterContainer.setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
			vhHolder.rlPictureGroupCard.setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
			vhHolder.tvPictureGroupName.setTextColor(ColorManager.getINSTANCE().getTitle());
			vhHolder.tvPictureGroupDescription.setTextColor(ColorManager.getINSTANCE().getBodyText());
			vhHolder.tvPictureGroupDateAndCount.setTextColor(ColorManager.getINSTANCE().getBodyText());

			// tag the view with the holder
			convertView.setTag(vhHolder);
		}
		else
		{
			// get the existing holder
			vhHolder = (ViewHolder)convertView.getTag();
		}

		//Get album
		final Album album = getItem(position);

		// Setup the ui elements
		if (Build.VERSION.SDK_INT < 11)
		{
			vhHolder.ivPictureGroupImage.setVisibility(View.GONE);
			vhHolder.ivPictureGroupImageMask.setVisibility(View.GONE);
		}
		else
		{
			// Set a ramdom ImageStack resource
			vhHolder.ivPictureGroupImageMask.setImageResource(iaStackImageIds[new Random().nextInt(iaStackImageIds.length)]);

			// Set the image to the album image
			NewImageLoader.getINSTANCE().loadNewsAlbum(album, vhHolder.ivPictureGroupImage);
		}

		// get the description of the album
		vhHolder.tvPictureGroupDescription.setVisibility(View.VISIBLE);
		vhHolder.tvPictureGroupDescription.setText(album.getDescription());

		// Rename the created albums
		String sAlbumTitle = album.getName();
		if (sAlbumTitle != null && sAlbumTitle.matches("^Bilder vom [0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}"))
		{
			//get date
			Matcher m = m_albumDatePattern.matcher(sAlbumTitle);

			//find date
			if (m.find())
			{
				//Get date
				String sDate = m.group();

				// Parse date
				SimpleDateFormat sdfInput = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

				try
				{
					Date date = sdfInput.parse(sDate);

					// Replace with localized time
					sAlbumTitle = sAlbumTitle.replaceAll("[0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}", DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
				}
				catch (ParseException e)
				{
					// Not parsable
					e.printStackTrace();
				}
			}

			// Replace with localized text
			sAlbumTitle = sAlbumTitle.replaceAll("^Bilder vom", getContext().getString(R.string.album_title_replace));
		}

		// set the name of the album
		vhHolder.tvPictureGroupName.setText(sAlbumTitle);

		// Build dateAndSize String
		int iImageCount = album.getImageCount();
		vhHolder.tvPictureGroupDateAndCount.setText(StaticMethods.getTimeStringUTC(album.getUpdatedTime(), false, false, true, true, true) + ", "
				+ iImageCount
				+ (iImageCount == 1 ? SlitteApp.getAppContext().getString(R.string.album_photo_text) : SlitteApp.getAppContext().getString(R.string.album_photos_text)));

		vhHolder.tvPictureGroupName.setSelected(true);
		vhHolder.tvPictureGroupDateAndCount.setSelected(true);
		convertView.setTag(vhHolder);

		//animate new entry
		if (!album.isHasAnimated() && Build.VERSION.SDK_INT >= 11)
		{
			convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new));
			album.setHasAnimated(true);
		}

		return convertView;
	}
}

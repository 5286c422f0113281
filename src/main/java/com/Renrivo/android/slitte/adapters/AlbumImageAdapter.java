package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.widgets.SquareImageView;

import java.util.ArrayList;

/**
 * AlbumImageAdapter
 */
public class AlbumImageAdapter extends ArrayAdapter<AlbumImage> implements AdapterView.OnItemClickListener
{

	//region Definition

	/**
	 * Holder for the view elements
	 */
	public static class ViewHolderAlbumImageList
	{
		/**
		 * Loading images for the grid
		 */
		SquareImageView ivImage;

		/**
		 * The album holder
		 */
		Album album;
	}

	/**
	 * The Album
	 */
	private Album m_Album = null;

	/**
	 * layout inflater for inflating views
	 */
	private LayoutInflater m_LayoutInflater = null;

	//endregion

	//region Init / Create / Destroy

	/**
	 * default constructor
	 */
	public AlbumImageAdapter(Context context, Album album)
	{
		super(context, R.layout.item_albumimage, album.getImages());
		Logger.enter();

		m_Album = album;

		// create layout inflter
		m_LayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//endregion

	//region Events

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		// Get images
		ArrayList<AlbumImage> liImages = m_Album.getImages();

		// Check if no images
		if (liImages == null)
		{
			// Return 0
			return 0;
		}
		else
		{
			// Return count
			return liImages.size();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolderAlbumImageList vhHolder;

		// if convert view is null, then create a new one
		if (convertView == null)
		{
			// inflate a new view from the layout resources
			convertView = m_LayoutInflater.inflate(R.layout.item_albumimage, null);

			// create new holder for storing the view elements
			vhHolder = new ViewHolderAlbumImageList();

			vhHolder.ivImage = (SquareImageView)convertView.findViewById(R.id.ivImage);

			convertView.setTag(vhHolder);
		}
		else
		{
			// get the holder
			vhHolder = (ViewHolderAlbumImageList)convertView.getTag();

			// remove the old image
			vhHolder.ivImage.setImageDrawable(null);
		}

		//Save album
		vhHolder.album = m_Album;

		//Get image
		AlbumImage img = m_Album.getImages().get(position);

		//Set image
		NewImageLoader.getINSTANCE().loadImage(img.getThumbnail(), vhHolder.ivImage);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Logger.enter();

		//Check for invalid position
		if (position < 0)
		{
			//Set position to first image
			position = 0;
		}

		//Get Album
		ViewHolderAlbumImageList vh = (ViewHolderAlbumImageList)view.getTag();
		Album album = vh.album;

		//Check if Album is valid
		if (album != null && album.getImages() != null && album.getImages().size() > 0)
		{
			//Create Slider
			SliderNine sl = SliderNine.Builder.build();

			//Loop through images
			for (AlbumImage img : album.getImages())
			{
				//Check if Image is valid
				if (img != null)
				{
					//Add image
					sl.add(new Image(img.getSource(), img.getName()));
				}
			}

			//Set start position
			sl.setStartPosition(position);

			//Start slider
			sl.start(view.getContext());
		}

	}

	//endregion

}

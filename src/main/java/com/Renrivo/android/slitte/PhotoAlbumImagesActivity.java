package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.AlbumImageAdapter;
import com.Renrivo.android.slitte.data.model.Album;

/**
 * Activity showing all images for a given {@link Album}.
 */
public class PhotoAlbumImagesActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_ALBUM_DATA = "INTENT_EXTRA_ALBUM_DATA";

    /**
     * Grid view {@link GridView} displaying the images.
     */
	private GridView m_gvPhotoGallery;

    /**
     * {@link AlbumImageAdapter} to fill the grid view {@link GridView} with items.
     */
	private AlbumImageAdapter m_aiaImagesAdapter;

    /**
     * {@link TextView} displaying the description of the {@link Album}.
     */
	private TextView m_tvInfoHeader;

    /**
     * {@link View} wrapping the description view.
     */
	private View m_vInfoHeader;

    /**
     * {@link Album} to be shown.
     */
	private Album m_album;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photoalbumimages);
		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        // Setup views
        m_gvPhotoGallery = (GridView) findViewById(R.id.gvPhotoAlbumGallery);
		m_vInfoHeader = findViewById(R.id.vAlbumInfoHeader);
		m_tvInfoHeader = (TextView) m_vInfoHeader.findViewById(R.id.tvText);
		m_tvInfoHeader.setTextColor(ColorManager.getINSTANCE().getBodyText());

        // Handle intent
		if(getIntent() != null)
		{
			handleIntent(getIntent());
		}

        // Setup view
		if (m_gvPhotoGallery != null && m_aiaImagesAdapter != null)
		{
			m_gvPhotoGallery.setAdapter(m_aiaImagesAdapter);
			m_gvPhotoGallery.setOnItemClickListener(m_aiaImagesAdapter);
		}
	}

	@Override
	protected void onResume()
	{
		Logger.enter();

		super.onResume();

		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onStart()
	{
		Logger.enter();

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Logger.enter();

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();

        // Cleanup
		m_aiaImagesAdapter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Logger.enter();

		super.onPause();

		SlitteApp.setIsActivityInForground(false);
	}

    /**
     * Handle received {@link Intent} containing all needed information to build this activity.
     * {@link #INTENT_EXTRA_ALBUM_DATA} is the album {@link Album} to get all data from.
     *
     * @param intent {@link Intent} containing all informations.
     */
	private void handleIntent(Intent intent)
	{
		Logger.enter();

        // Handle album to display images only for the chosen one
		if (intent.hasExtra(INTENT_EXTRA_ALBUM_DATA))
		{
            // Get album
            m_album = intent.getParcelableExtra(INTENT_EXTRA_ALBUM_DATA);
			getSupportActionBar().setTitle(m_album.getName());

            // Handle description
			if (!TextUtils.isEmpty(m_album.getDescription()))
			{
				findViewById(R.id.svAlbumsInfo).setVisibility(View.VISIBLE);
				m_vInfoHeader.setVisibility(View.VISIBLE);
                m_tvInfoHeader.setText(m_album.getDescription());
			}
			else
			{
				findViewById(R.id.svAlbumsInfo).setVisibility(View.GONE);
				m_vInfoHeader.setVisibility(View.GONE);
			}

			m_album.setImages(DBAlbumsManager.getInstance().getAlbumImages(m_album.getId()));
			m_aiaImagesAdapter = new AlbumImageAdapter(this, m_album);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();

        // Handle button clicks
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
	}

    @Override
	public void onBackPressed()
	{
		Logger.enter();

        finish();
	}
}

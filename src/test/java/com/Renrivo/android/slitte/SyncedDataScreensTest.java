package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slidernine.SliderNineActivity;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Albums, news and beacons synced from the site into the database and shown or read back. */
@RunWith(RobolectricTestRunner.class)
public class SyncedDataScreensTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void syncedAlbumShowsItsImagesAndOpensTheSlider() {
		new SlitteDataConnector().getSlitteData(Globals.eDataTypes.All);
		ArrayList<Album> albums = DBAlbumsManager.getInstance().getAlbums(0, 20);
		assertEquals("Opening", albums.get(0).getName());

		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoAlbumImagesActivity.class).putExtra(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA, albums.get(0));
		PhotoAlbumImagesActivity activity = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, intent).setup().get();
		assertEquals("Opening", activity.getSupportActionBar().getTitle());
		GridView grid = activity.findViewById(R.id.gvPhotoAlbumGallery);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(SliderNineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumsListLoadsThePageOnceWhenItsEndIsReachedAgainBeforeItLoaded() {
		new SlitteDataConnector().getSlitteData(Globals.eDataTypes.All);
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		PhotosTapp photos = new PhotosTapp();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commitNow();
		photos.onScroll(photos.getListView(), 0, 1, 1);
		photos.onScroll(photos.getListView(), 0, 1, 1);
		loads.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals(1, photos.getListAdapter().getCount());
	}

	@Test
	public void syncedNewsAndBeaconsAreReadBack() throws Exception {
		new SlitteDataConnector().getLocationTicker();
		assertEquals("The site is open.", DBNewsManager.getInstance().getNews(1001).getMessage());

		new SlitteDataConnector().getBeacons(1700000000);
		for (int i = 0; i < 50 && !new ChaynsBeaconFactory().hasBeacons(); i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		ArrayList<Beacon> beacons = new ChaynsBeaconFactory().getBeacons();
		assertEquals(1, beacons.size());
	}
}

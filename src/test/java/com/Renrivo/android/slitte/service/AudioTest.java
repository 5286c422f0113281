package com.Renrivo.android.slitte.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private StandInServer server;
	private Application app;
	private final List<Boolean> status = new ArrayList<>();
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(this);
		server.stop();
	}

	@Subscribe
	public void onStatus(OnAudioStreamStatusChangedEvent event) {
		status.add(event.isIsPlaying());
	}

	@Test
	public void streamFromPlaylistPlaysWithNotificationAndStops() throws Exception {
		String base = app.getString(R.string.server_url);
		File playlist = new File(System.getProperty("java.io.tmpdir"), "files/radio.example/live.m3u");
		playlist.getParentFile().mkdirs();
		Files.write(playlist.toPath(), ("#EXTM3U\n#EXTINF:-1,Live\n" + base + "radio.example/live.mp3\n").getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "radio.example/live.mp3"), new ShadowMediaPlayer.MediaInfo(3600000, 0));

		Intent play = new Intent(app, AudioStreamService.class).setAction(AudioStreamService.ACTION_PLAY)
				.putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, base + "radio.example/live.m3u");
		ServiceController<AudioStreamService> controller = Robolectric.buildService(AudioStreamService.class, play).create().startCommand(0, 1);
		for (int i = 0; i < 100 && status.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(true, status.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		Notification n = shadowOf(controller.get()).getLastForegroundNotification();
		assertEquals("Stream wird abgespielt", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AudioStreamService.ACTION_STOP, shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());

		controller.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
		idleMainLooper();
		assertEquals(false, status.get(status.size() - 1));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	private File playlist(String name, String text) throws Exception {
		File playlist = new File(System.getProperty("java.io.tmpdir"), "files/radio.example/" + name);
		playlist.getParentFile().mkdirs();
		Files.write(playlist.toPath(), text.getBytes());
		return playlist;
	}

	private ServiceController<AudioStreamService> play(String url) throws Exception {
		ServiceController<AudioStreamService> controller = Robolectric.buildService(AudioStreamService.class, new Intent(app, AudioStreamService.class)
				.setAction(AudioStreamService.ACTION_PLAY).putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, url)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && players.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return controller;
	}

	@Test
	public void aPlaylistWithoutStreamLeavesTheServiceReadyToPlayTheNextOne() throws Exception {
		String base = app.getString(R.string.server_url);
		playlist("empty.m3u", "#EXTM3U\n");
		playlist("live.m3u", "#EXTM3U\n" + base + "radio.example/live.mp3\n");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "radio.example/live.mp3"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ServiceController<AudioStreamService> controller = play(base + "radio.example/empty.m3u");
		assertEquals(false, controller.get().getCurrentStatus().isIsPlaying());

		controller.withIntent(new Intent(app, AudioStreamService.class).setAction(AudioStreamService.ACTION_PLAY)
				.putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, base + "radio.example/live.m3u")).startCommand(0, 2);
		for (int i = 0; i < 100 && status.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	@Test
	public void wifiOnlyStopAfterTheFocusWasLostStopsTheServiceCleanly() throws Exception {
		String base = app.getString(R.string.server_url);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "radio.example/live.mp3"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ServiceController<AudioStreamService> controller = play(base + "radio.example/live.mp3");
		players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);	// as a device's player: no calls once released
		controller.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		Preferences.setPreference(app, "PREF_AUDIO_ONLY_ON_WIFI", true);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		controller.withIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile)).startCommand(0, 2);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void appStartSoundPlaysOnceThenStops() {
		Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/appstart");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ServiceController<AppStartAudioService> controller = Robolectric.buildService(AppStartAudioService.class, new Intent(app, AppStartAudioService.class)).create().startCommand(0, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}

/*
 * Plays the video at the URL in the INTENT_EXTRA_URL extra full screen, and finishes at once if
 * that extra is missing. The VideoView prepares the stream asynchronously and then calls
 * onPrepared, which hides the spinner, starts playback and schedules HideTask to hide the system
 * bars. Every later touch schedules HideTask again after TIME_OUT. While resumed, the activity
 * listens on both event buses and shows notification events as croutons.
 */
package com.Renrivo.android.slitte;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

public class FullScreenVideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {

	/**
	 * Milliseconds between a touch and the system bars being hidden again.
	 */
	final private static int TIME_OUT = 5000;

	public final static String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";

	private VideoView m_videoView;
	private ProgressBar m_pbLoading;
	private MediaController m_mediaController;
	private RelativeLayout m_rlContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		// Window features must be requested before content is set, so this call comes first; the
		// overlay lets the action bar float over the video.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_video);

		m_pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		m_pbLoading.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

		// Without the URL extra the activity finishes, and the controller, container and video
		// view fields are never assigned.
		if ( getIntent() == null || !getIntent().hasExtra(FullScreenVideoActivity.INTENT_EXTRA_URL)) {
			finish();
		} else {
			m_mediaController = new MediaController(this);


			m_rlContainer = (RelativeLayout) findViewById(R.id.rlFullScreenVideoContainer);
			m_rlContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Returning false leaves the touch unconsumed, so the media controller and
					// child views still receive it. Every touch queues another HideTask, and each
					// one simply reapplies the same flags.
					view.postDelayed(new HideTask(), TIME_OUT);
					return false;
				}
			});

			m_videoView = (VideoView) findViewById(R.id.vvFullscreenVideo);
			m_videoView.setMediaController(m_mediaController);
			m_videoView.setOnPreparedListener(this);
			m_videoView.setKeepScreenOn(true);
			m_videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					view.postDelayed(new HideTask(), TIME_OUT);
					return false;
				}
			});

			// setVideoURI only starts preparation; playback begins later in onPrepared.
			m_videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(FullScreenVideoActivity.INTENT_EXTRA_URL)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.enter();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		Logger.enter();
		super.onResume();

		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();

		// Both buses are joined in onResume, but the main bus is left here in onStop and the
		// notification bus in onPause. Any exception from unregister is printed and swallowed, so
		// the lifecycle call still completes.
		try {
			EventBus.getInstance().unregister(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();

		try {
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SlitteApp.setIsActivityInForground(false);
	}

	@Override
	protected void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.enter();
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.enter();
		if (item.getItemId() == android.R.id.home) onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	private class HideTask implements Runnable {
		@TargetApi(16)
		@Override
		public void run() {
			// From API 16 the layout stays stable while the status and navigation bars are hidden,
			// and the immersive flag is added. From API 11 up to 15 only the fullscreen and
			// hide-navigation flags are set. Older versions are left unchanged.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE);
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event) {
		Logger.enter();
		// The event can arrive off the main thread, so the crouton is shown through runOnUiThread.
		FullScreenVideoActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationManager.getInstace().showCrouton(FullScreenVideoActivity.this, _event.getMessage());
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Logger.enter();
		// Playback starts only if the player is not already playing. The bars are hidden after
		// 2000 ms, sooner than the TIME_OUT used after touches.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			m_pbLoading.setVisibility(View.GONE);
			mediaPlayer.start();
			m_videoView.postDelayed(new HideTask(), 2000);
		}
	}
}

package com.Renrivo.android.FTL.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FTLManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final OnFTLEventListener listener = new OnFTLEventListener() {
        @Override
        public void onEvent(FTL_EVENT event) {
            events.add(event.getValue() + " " + event.getText(0));
        }

        @Override
        public void onVolumeEvent(FTL_EVENT event, int volume) {
            events.add(event.getValue() + " " + event.getText(volume));
        }
    };

    @After
    public void tearDown() {
        FTLManager.getINSTANCE().stop();
        ShadowAudioRecord.clearSource();
    }

    private void plugHeadset(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetStartsDetectionAndTheLeftToneIsALeftGoal() throws Exception {
        final long toneFrom = System.currentTimeMillis() + 3000; // after the idle-level calibration (2 s)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                boolean tone = System.currentTimeMillis() > toneFrom;
                for (int i = 0; i < size; i++, n++) {
                    audioData[offset + i] = (short) (tone ? 10000 * Math.sin(2 * Math.PI * FTLManager.FREQUENCY_LEFT * n / 44100.0) : 0);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        FTLManager.getINSTANCE().start(app, listener);
        plugHeadset(1);
        assertEquals("3 Headset found", events.poll(1, TimeUnit.SECONDS));
        assertEquals("5 Goal left side", events.poll(10, TimeUnit.SECONDS));
        plugHeadset(0);
        assertEquals("4 Headset not found", events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void setsTheMusicVolumeAndReportsVolumeChanges() throws Exception {
        AudioManager audioManager = app.getSystemService(AudioManager.class); // 15 steps
        FTLManager.getINSTANCE().start(app, listener);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        FTLManager.getINSTANCE().setVolume(0.2F);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Speaker volume 20", events.poll());

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Speaker muted", events.poll());
    }

    @Test
    public void playsTheThreeSoundsOnlyWhileRunning() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FTLManager.getINSTANCE().playGoalSound();
        assertTrue(players.isEmpty());

        FTLManager.getINSTANCE().start(app, listener);
        FTLManager.getINSTANCE().playGoalSound();
        FTLManager.getINSTANCE().playKickoffSound();
        FTLManager.getINSTANCE().playCheeringSound();
        shadowOf(Looper.getMainLooper()).idle();

        int[] sounds = {R.raw.goal, R.raw.schiedsrichterpfiff, R.raw.tor_jubel};
        String[] names = {"goal", "schiedsrichterpfiff", "tor_jubel"};
        for (int i = 0; i < sounds.length; i++) {
            assertEquals(names[i], app.getResources().getResourceEntryName(sounds[i]));
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + sounds[i]);
            assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(app, uri), players.get(i).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
        }
    }
}

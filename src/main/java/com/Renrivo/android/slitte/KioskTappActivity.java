package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * App mode: one tapp (extra INTENT_EXTRA_TAPP) full screen in kiosk mode. Back leaves only after the
 * app mode's tap count within 2 s and its password; leaving opens the app mode settings. With
 * "force restart after leaving" the screen comes back when it is left any other way.
 */
public class KioskTappActivity extends BaseFragmentWebActivity {

    private int m_backCount;
    private long m_lastBack;
    private boolean m_unlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.base_activity);

        Tab tapp = getIntent().getParcelableExtra("INTENT_EXTRA_TAPP");
        if (tapp == null) {
            finish();
            return;
        }
        tapp.setLoadOnFirstShow(true);
        Bundle args = new Bundle();
        args.putParcelable("TAB_ARGS_PARCEL", tapp);
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(this, NewURLFragment.class.getName(), args);
        m_urlFragment.setIamKioskMode(true);
        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();
        m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
    }

    @Override
    public void onBackPressed() {
        final AppModeSettings settings = SlitteApp.getAppModeSettings();
        long now = SystemClock.elapsedRealtime();
        m_backCount = now - m_lastBack < 2000 ? m_backCount + 1 : 1;
        m_lastBack = now;
        if (m_backCount < settings.getTapCount()) {
            return;
        }
        m_backCount = 0;
        if (settings.getPassword() != null && settings.getPassword().length() > 0) {
            DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, new IValueCallback<String>() {
                @Override
                public void callback(String value) {
                    if (value != null && settings.getPassword().contentEquals(value)) {
                        leave();
                    }
                }
            }, settings.getAutomaticClose());
        } else {
            leave();
        }
    }

    private void leave() {
        m_unlocked = true;
        startActivity(new Intent(this, AppModePreferenceActivity.class));
        finish();
    }

    // Called when the user leaves with Home or Recents, not when the tapp opens another screen
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!m_unlocked && SlitteApp.getAppModeSettings().isForceRestartAfterLeaving()) {
            startActivity(new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}

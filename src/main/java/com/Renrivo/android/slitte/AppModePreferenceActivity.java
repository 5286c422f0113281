package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;

import com.Renrivo.android.slitte.fragments.preference.AppModePreferenceFragment;

/**
 * Hosts the app mode (kiosk) settings.
 */
public class AppModePreferenceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AppModePreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

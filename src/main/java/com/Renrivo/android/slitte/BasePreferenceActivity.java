/*
 * Base preference screen that, on Lollipop and later, tints the status bar and sets the label,
 * icon and color of its recents entry from the app's color manager.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;

public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.e("BaseActivitiy");
        super.onCreate(savedInstanceState);
        // The status bar color and task description APIs exist only from Lollipop, so older
        // devices keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getChaynsIDTappBackground());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_286x286);
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.location_name), bm, ColorManager.getINSTANCE()
                    .getToolbar()));
        }
    }
}

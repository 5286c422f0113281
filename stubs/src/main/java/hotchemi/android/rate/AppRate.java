// Stand-in for the app-rating dialog library (hotchemi.android.rate with a setDialogStyle member, which
// the served android-rate 1.0.1 lacks): counts launches and install days, then asks once to rate the app.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class AppRate {
    private static AppRate instance;
    private final SharedPreferences prefs;
    private int installDays = 10, launchTimes = 10, dialogStyle;
    private String title;
    private int messageRes;

    private AppRate(Context context) {
        prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    public static AppRate with(Context context) {
        if (instance == null) instance = new AppRate(context.getApplicationContext());
        return instance;
    }

    public AppRate setInstallDays(int days) { installDays = days; return this; }
    public AppRate setLaunchTimes(int times) { launchTimes = times; return this; }
    public AppRate setTitle(String title) { this.title = title; return this; }
    public AppRate setMessage(int resId) { messageRes = resId; return this; }
    public AppRate setDialogStyle(int style) { dialogStyle = style; return this; }
    public void monitor() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) editor.putLong("install_date", System.currentTimeMillis());
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        AppRate rate = with(activity);
        long days = (System.currentTimeMillis() - rate.prefs.getLong("install_date", 0)) / 86400000L;
        boolean show = rate.prefs.getBoolean("is_agree_show_dialog", true)
                && rate.prefs.getInt("launch_times", 0) >= rate.launchTimes && days >= rate.installDays;
        if (show) {
            rate.prefs.edit().putBoolean("is_agree_show_dialog", false).apply();
            new AlertDialog.Builder(activity, rate.dialogStyle).setTitle(rate.title)
                    .setMessage(rate.messageRes)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        return show;
    }
}

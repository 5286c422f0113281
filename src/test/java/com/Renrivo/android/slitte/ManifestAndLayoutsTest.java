package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestAndLayoutsTest {

    @Test
    public void manifestComponentsResolveAndEveryLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        assertEquals(SlitteApp.class, app.getClass());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        assertEquals(SlitteSplashScreenActivity.class.getName(), pm.resolveActivity(launcher, 0).activityInfo.name);
        Uri deepLink = Uri.parse("chayns-" + app.getString(R.string.site_id1) + "-" + app.getString(R.string.site_id2) + "://selectTapp?TappID=1");
        assertEquals(SlitteSplashScreenActivity.class.getName(), pm.resolveActivity(new Intent(Intent.ACTION_VIEW, deepLink), 0).activityInfo.name);

        PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        for (ActivityInfo a : info.activities) assertTrue(a.name, Activity.class.isAssignableFrom(Class.forName(a.name)));
        for (ServiceInfo s : info.services) assertTrue(s.name, Service.class.isAssignableFrom(Class.forName(s.name)));
        for (ActivityInfo r : info.receivers) assertTrue(r.name, BroadcastReceiver.class.isAssignableFrom(Class.forName(r.name)));

        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            int id = app.getResources().getIdentifier(name, "layout", pkg);
            assertNotNull(name, LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), false));
        }
    }
}

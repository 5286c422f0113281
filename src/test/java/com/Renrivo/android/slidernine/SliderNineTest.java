package com.Renrivo.android.slidernine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderNineTest {

    @Test
    public void opensOnTheGivenImageZoomsSwipesAndShares() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(new Image(null, "description " + i, "title " + i, data));
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SliderNine.Builder.build(images, 1).start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        ActivityInfo info = new ActivityInfo();
        info.name = SliderNineActivity.class.getName();
        info.packageName = app.getPackageName();
        info.theme = android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        SliderNineActivity activity = Robolectric.buildActivity(SliderNineActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.vpImagePager);
        assertEquals(1, pager.getCurrentItem());
        View page = ((SliderNinePagerAdapter) pager.getAdapter()).getSavedFragment(1).getView();
        assertEquals("title 1", ((TextView) page.findViewById(R.id.tvImageTitle)).getText().toString());

        SliderNineImageView image = page.findViewById(R.id.ivImage);
        float fitScale = scaleOf(image);
        View touchLayer = page.findViewById(R.id.rlDummy);
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 50, t + 150, t + 200}) {
            int action = at == t || at == t + 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            touchLayer.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 100, 100, 0));
        }
        assertEquals(fitScale * 2.5f, scaleOf(image), 0.01f);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fitScale, scaleOf(image), 0.01f);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.item_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("description 2", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
    }

    private static float scaleOf(SliderNineImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}

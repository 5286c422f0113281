package com.Renrivo.android.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconManagerTest {

    @Test
    public void mapsATappIconNameToItsGlyphAndDrawsIt() {
        IconManager icons = IconManager.getINSTANCE();
        assertEquals(Iconify.IconValue.fa_futbol_o, icons.getFontAwesomeIconName("Ball"));
        assertEquals(Iconify.IconValue.ts_globe, icons.getFontAwesomeIconName("web"));
        assertEquals(Iconify.IconValue.fa_bus, icons.getFontAwesomeIconName("fa-bus"));
        assertEquals("{fa-plus}", icons.getFontAwesomeIcon("no-such-icon"));

        Application app = RuntimeEnvironment.getApplication();
        Iconify.IconValue ball = icons.getFontAwesomeIconName("ball");
        Paint paint = new Paint();
        paint.setTypeface(Iconify.getTypeface(app, ball.formattedName()));
        assertTrue(paint.hasGlyph(String.valueOf(ball.character())));
        paint.setTypeface(Iconify.getTypeface(app, Iconify.IconValue.ts_globe.formattedName()));
        assertTrue(paint.hasGlyph(String.valueOf(Iconify.IconValue.ts_globe.character())));

        IconDrawable drawable = new IconDrawable(app, ball).sizeRes(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.getCurrent().draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int painted = 0;
        for (int pixel : pixels) {
            painted += pixel != 0 ? 1 : 0;
        }
        assertTrue(painted > pixels.length / 4);
    }
}

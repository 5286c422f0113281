package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/** Draws one icon glyph, centered and as high as the bounds. */
public class IconDrawable extends Drawable {

    private final Context context;
    private final Iconify.IconValue icon;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int size = -1;

    public IconDrawable(Context context, Iconify.IconValue icon) {
        this.context = context;
        this.icon = icon;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    /** Sets width and height to a dimension resource. */
    public IconDrawable sizeRes(int dimenRes) {
        size = context.getResources().getDimensionPixelSize(dimenRes);
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        String text = String.valueOf(icon.character());
        Rect bounds = getBounds();
        Rect textBounds = new Rect();
        paint.setTypeface(Iconify.getTypeface(context, icon.formattedName()));
        paint.setTextSize(bounds.height());
        paint.getTextBounds(text, 0, 1, textBounds);
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Builds launcher shortcuts for the whole app or for a single tab ("tapp"), and fills the dynamic
 * shortcut list with the favorite tabs. createShortcut draws a tab icon off the main thread, may
 * swap it for a remote image loaded by Picasso, and then passes it to createShortcutIntent. On API
 * 26+ that method asks ShortcutManager to pin the shortcut; on older versions it sends the legacy
 * install broadcast instead. Each icon bitmap is built the same way: an anonymous IconDrawable
 * draws a font glyph into its own bitmap, which is then layered with resource images and colored
 * shapes on a canvas sized by dimension resources. createAppFlag gives favorite tabs the same
 * shortcut IDs and selectTapp URLs that pinned tab shortcuts use.
 */
package com.Renrivo.android.helpers;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ShortcutBuilder
{
    /**
     * Holds the current Picasso callback in a strong reference, because Picasso keeps only a weak
     * reference to a Target and could drop it before the image arrives. A new call with an image
     * URL replaces it, so only the latest pending load is held.
     */
    private static Target target;

    /**
     * With no tab and onlyApp set, no bitmap is drawn; createShortcutIntent then uses the app icon
     * resource and the app's label.
     */
    public static void createAppShortcut()
    {
        createShortcut(null, null, true);
    }

    public static void createShortcut(Tab tab)
    {
        createShortcut(tab, null);
    }

    public static void createShortcut(final Tab tab, final String imageURL)
    {
        createShortcut(tab, imageURL, false);
    }

    /**
     * Does nothing when tab is null and onlyApp is false, so every tab branch further down can
     * dereference tab. When onlyApp is true, the bitmap stays null and any imageURL still goes
     * through the Picasso path.
     */
    public static void createShortcut(final Tab tab, final String imageURL, final boolean onlyApp)
    {
        if (tab != null || onlyApp)
        {
            // Drawing runs in doInBackground. onPostExecute runs on the main thread, which is
            // where Picasso's into(Target) has to be called.
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Bitmap>()
                {
                    @Override
                    protected Bitmap doInBackground(Void... params)
                    {
                        Bitmap bitmap = null;
                        if (!onlyApp)
                        {
                            // Returns null if any drawing step throws before the shortcut bitmap
                            // exists; createShortcutIntent then silently skips the tab shortcut.
                            bitmap = createTappBitmapReverse(tab.getIcon());
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(final Bitmap bitmap)
                    {
                        // A remote image takes the place of the drawn icon when it loads. If the
                        // load fails, the drawn icon from doInBackground is used instead.
                        if (imageURL != null)
                        {
                            try
                            {
                                target = new Target()
                                {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
                                    {
                                        // Scales the downloaded image with the same two dimension
                                        // resources, in the same order, that
                                        // createTappBitmapReverse uses to allocate its bitmap, so
                                        // both kinds of icon come out the same size.
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_height), SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_width), false);
                                        createShortcutIntent(resizedBitmap, tab, onlyApp);
                                    }

                                    @Override
                                    public void onBitmapFailed(final Drawable errorDrawable)
                                    {
                                        // This bitmap is onPostExecute's parameter, the locally
                                        // drawn icon, not a Picasso result.
                                        createShortcutIntent(bitmap, tab, onlyApp);
                                    }

                                    @Override
                                    public void onPrepareLoad(final Drawable placeHolderDrawable)
                                    {
                                    }
                                };
                                // Loads asynchronously; one of the target's callbacks later runs
                                // createShortcutIntent.
                                Picasso.with(SlitteApp.getAppContext()).load(imageURL).into(target);
                            }
                            catch (Exception e)
                            {
                                // If setting up the load throws, no shortcut is created and the
                                // drawn icon is discarded.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            createShortcutIntent(bitmap, tab, onlyApp);
                        }
                    }
                });
        }
    }

    private static void createShortcutIntent(Bitmap bitmap, Tab tab, boolean onlyApp)
    {
        // Without a bitmap, a tab shortcut is skipped with no message. App shortcuts go ahead
        // because they use a resource icon.
        if ((bitmap != null) || onlyApp)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Starts from the app label, which tab shortcuts replace with the tab text minus
                // one trailing asterisk, e.g. "News*" becomes "News" and "News**" becomes "News*".
                String name = SlitteApp.getAppContext().getResources().getString(R.string.location_name);
                if (tab != null)
                {
                    name = tab.getText();
                    if (name != null && name.endsWith("*"))
                    {
                        name = name.substring(0, name.length() - 1);
                    }
                }
                ShortcutManager shortcutManager = SlitteApp.getAppContext().getSystemService(ShortcutManager.class);
                // When the launcher cannot pin shortcuts, or the service is missing, the user gets
                // a "not supported" toast and nothing else happens.
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported())
                {
                    if (tab != null)
                    {
                        // Opens the app through a custom scheme that carries the site ID and the
                        // tab's tapp ID; createAppFlag builds the same URL for its dynamic
                        // shortcuts.
                        String url = "chayns-" + SlitteApp.getSiteID() + "://selectTapp?TappID=" + tab.getTappID();

                        // The shortcut ID is the tapp ID as a string, so pinning one tab again
                        // reuses its ID. The null second argument means the caller gets no
                        // callback once the user confirms.
                        shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(SlitteApp.getAppContext(), String.valueOf(tab.getTappID()))
                                .setShortLabel(name)
                                .setLongLabel(SlitteApp.getAppContext().getResources().getString(R.string.location_name))
                                .setIcon(Icon.createWithBitmap(bitmap))
                                .setIntent(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)))
                                .build(), null);
                    }
                    else
                    {
                        // The app shortcut starts the splash activity as a main entry point, and
                        // its shortcut ID is the package name.
                        Intent appIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                        appIntent.setAction(Intent.ACTION_MAIN);

                        shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(SlitteApp.getAppContext(), SlitteApp.getAppContext().getPackageName())
                                .setShortLabel(name)
                                .setIcon(Icon.createWithResource(SlitteApp.getAppContext(), R.drawable.icon_96x96))
                                .setIntent(appIntent)
                                .build(), null);
                    }
                }
                else
                {
                    Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.ToastCreateShortcutNotSupported), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Below API 26 the launcher gets an intent to fire. NEW_TASK lets the app start
                // from outside an activity, and CLEAR_TOP removes any activities above an existing
                // splash activity.
                Intent destinationIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                destinationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                destinationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!onlyApp)
                {
                    // Only tab shortcuts carry the tapp ID, stored under the
                    // PREF_LAST_SELECTED_TAPP extra.
                    destinationIntent.putExtra("PREF_LAST_SELECTED_TAPP", tab.getTappID());
                }

                Intent shortcutIntent = new Intent();
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, destinationIntent);
                // The app shortcut refers to the icon by resource, which lets the launcher load it
                // itself; a tab shortcut embeds the drawn bitmap in the intent.
                if (onlyApp)
                {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SlitteApp.getAppContext().getResources().getString(R.string.location_name));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(SlitteApp.getAppContext(), R.drawable.icon_96x96));
                }
                else
                {
                    String name = tab.getText();
                    if (name != null && name.endsWith("*"))
                    {
                        name = name.substring(0, name.length() - 1);
                    }
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                }
                // This is the broadcast action that older launchers accept for installing a
                // shortcut.
                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                SlitteApp.getAppContext().sendBroadcast(shortcutIntent);

                // The confirmation toast appears only for tab shortcuts, and only when the
                // lowercased manufacturer string contains neither "samsung" nor "sony". It shows
                // the raw tab text, including any trailing asterisk.
                if (!onlyApp && !Build.MANUFACTURER.toLowerCase().contains("samsung") && !Build.MANUFACTURER.toLowerCase().contains("sony"))
                {
                    Toast.makeText(SlitteApp.getAppContext(), String.format(SlitteApp.getAppContext().getString(R.string.ToastCreateShortcut), tab.getText()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Draws the app icon at the top-left, a theme-colored oval from the container dimensions, and
     * a white glyph on top. It returns null only if allocating the shortcut bitmap fails; if a
     * later step throws, the partly drawn bitmap is returned.
     */
    private static Bitmap generateTappBitmap(String tappIcon)
    {
        Bitmap shortcutBitmap = null;

        try
        {
            Resources activeResources = SlitteApp.getAppContext().getResources();

            shortcutBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.shortcut_height), activeResources.getDimensionPixelSize(R.dimen.shortcut_width), Bitmap.Config.ARGB_8888);

            Bitmap appIcon = BitmapFactory.decodeResource(activeResources, R.drawable.icon_96x96);
            // Scales the app icon to the app_icon dimensions before drawing it at the origin.
            appIcon = Bitmap.createScaledBitmap(appIcon, activeResources.getDimensionPixelSize(R.dimen.app_icon_height), activeResources.getDimensionPixelSize(R.dimen.app_icon_width), false);

            // Maps the tab's icon name to an icon-font value. The same IconValue sets the typeface
            // and supplies the glyph character.
            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(tappIcon);

            IconDrawable iconDrawable = new IconDrawable(SlitteApp.getAppContext(), iconValue)
            {
                @Override
                public void draw(Canvas canvas)
                {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));

                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setAntiAlias(true);
                    // The glyph's font size is the full height of the drawable's bounds, so the
                    // glyph fills them vertically.
                    textPaint.setTextSize(getBounds().height());

                    Rect fontSize = new Rect();
                    String text = String.valueOf(iconValue.character());
                    // getTextBounds measures the single glyph relative to its baseline, so top is
                    // usually negative and bottom may be positive if the glyph drops below the
                    // baseline.
                    textPaint.getTextBounds(text, 0, 1, fontSize);

                    // Align the icon
                    float yOffset = (float) ((getBounds().height() - fontSize.height()) / 2.0) + fontSize.height() - fontSize.bottom;

                    // Worked example: with a bounds height of 100 and glyph bounds from -70 to 10
                    // (height 80), yOffset = 10 + 80 - 10 = 80, so the glyph spans 10 to 90 and
                    // sits vertically centered.
                    canvas.drawText(text, getBounds().width() / 2.0f, yOffset, textPaint);
                }
            };

            iconDrawable.sizeRes(R.dimen.tapp_font_awesome_size);
            // SRC_ATOP with white recolors every non-transparent pixel white and keeps its alpha,
            // so the glyph's shape survives whatever color it was drawn in.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable drawable = iconDrawable.getCurrent();
            Bitmap tappBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.tapp_icon_width), activeResources.getDimensionPixelSize(R.dimen.tapp_icon_height), Bitmap.Config.ARGB_8888);
            // The glyph is positioned by the drawable's bounds, not by this bitmap's size, so the
            // tapp_icon dimensions have to fit those bounds or the glyph is clipped.
            drawable.draw(new Canvas(tappBitmap));
            Canvas c = new Canvas(shortcutBitmap);
            // Layer order matters: app icon first, then the oval over it, then the tinted glyph,
            // with each layer covering the one before.
            c.drawBitmap(appIcon, 0, 0, null);

            Paint p = new Paint();
            p.setColor(ColorManager.getINSTANCE().getColor(1f));

            Rect doubleRect = new Rect(activeResources.getDimensionPixelSize(R.dimen.container_top), activeResources.getDimensionPixelSize(R.dimen.container_left), activeResources.getDimensionPixelSize(R.dimen.container_right), activeResources.getDimensionPixelSize(R.dimen.container_bottom));
            RectF oval = new RectF(doubleRect);

            p.setAntiAlias(true);
            c.drawOval(oval, p);
            Paint paint = new Paint();
            paint.setColorFilter(porterDuffColorFilter);
            c.drawBitmap(tappBitmap, activeResources.getDimensionPixelSize(R.dimen.tapp_icon_position_left), activeResources.getDimensionPixelSize(R.dimen.tapp_icon_position_top), paint);
            // Frees the temporary bitmaps; only shortcutBitmap leaves the method. If an exception
            // is thrown first, they are left for the garbage collector.
            appIcon.recycle();
            tappBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return shortcutBitmap;
    }

    /**
     * A reversed layout: the glyph is drawn in the theme color over a translucent theme-colored
     * rectangle, and the push image is tinted white over a solid theme-colored oval. It shares
     * generateTappBitmap's null and partial-result behavior.
     */
    public static Bitmap createTappBitmapReverse(String tappIcon)
    {
        Bitmap shortcutBitmap = null;
        try
        {
            final Resources activeResources = SlitteApp.getAppContext().getResources();

            shortcutBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.shortcut_height), activeResources.getDimensionPixelSize(R.dimen.shortcut_width), Bitmap.Config.ARGB_8888);
            Bitmap appIcon;

            // The icontransparence integer resource chooses which push image gets drawn: value 1
            // picks push, and any other value picks push_chayns.
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1)
            {
                appIcon = BitmapFactory.decodeResource(activeResources, R.drawable.push);
            }
            else
            {
                appIcon = BitmapFactory.decodeResource(activeResources, R.drawable.push_chayns);
            }

            appIcon = Bitmap.createScaledBitmap(appIcon, activeResources.getDimensionPixelSize(R.dimen.app_icon_height_reverse), activeResources.getDimensionPixelSize(R.dimen.app_icon_width_reverse), false);

            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(tappIcon);

            IconDrawable iconDrawable = new IconDrawable(SlitteApp.getAppContext(), iconValue)
            {
                @Override
                public void draw(Canvas canvas)
                {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));

                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(ColorManager.getINSTANCE().getColor(1f));
                    textPaint.setAntiAlias(true);
                    // At 0.75 of the bounds height, the glyph leaves a margin inside its box,
                    // unlike the full-height glyph in generateTappBitmap.
                    textPaint.setTextSize(getBounds().height() * 0.75f);

                    Rect fontSize = new Rect();
                    String text = String.valueOf(iconValue.character());
                    textPaint.getTextBounds(text, 0, 1, fontSize);

                    // A zero bottom means the glyph ends exactly on the baseline. That branch
                    // centers on the canvas size instead of the bounds: with a canvas height of
                    // 100 and a glyph height of 60, the baseline is 80 and the glyph spans 20 to
                    // 80.
                    if (fontSize.bottom != 0)
                    {
                        // Align the icon by its text bounds
                        float yOffset = (float) ((getBounds().height() - fontSize.height()) / 2.0) + fontSize.height() - fontSize.bottom;

                        canvas.drawText(text, getBounds().width() / 2.0f, yOffset, textPaint);
                    }
                    else
                    {
                        // Center vertically: add the text height to the canvas height and divide it by 2
                        int offset = ((canvas.getHeight() + fontSize.height()) / 2);
                        // canvas.getWidth() / 2 is integer division, so an odd width moves the
                        // center half a pixel left.
                        canvas.drawText(text, canvas.getWidth() / 2, offset, textPaint);
                    }
                }
            };


            iconDrawable.sizeRes(R.dimen.tapp_font_awesome_size_reverse);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable drawable = iconDrawable.getCurrent();
            Bitmap tappBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse), activeResources.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse), Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(tappBitmap));
            Canvas c = new Canvas(shortcutBitmap);

            Paint p = new Paint();
            // The background rectangle uses the theme color with argument 0.28f, while the glyph
            // and oval use 1f. It starts at the origin and is sized by the reverse2 dimensions.
            p.setColor(ColorManager.getINSTANCE().getColor(0.28f));
            Rect rect = new Rect(0, 0, activeResources.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse2), activeResources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse2));
            c.drawRect(rect, p);
            // The glyph bitmap is inset from the top-left by dummy_margin on both axes, over the
            // background rectangle.
            c.drawBitmap(tappBitmap, activeResources.getDimensionPixelSize(R.dimen.dummy_margin), activeResources.getDimensionPixelSize(R.dimen.dummy_margin), null);
            Rect doubleRect = new Rect(activeResources.getDimensionPixelSize(R.dimen.container_top), activeResources.getDimensionPixelSize(R.dimen.container_left), activeResources.getDimensionPixelSize(R.dimen.container_right), activeResources.getDimensionPixelSize(R.dimen.container_bottom));
            RectF oval = new RectF(doubleRect);

            Paint p2 = new Paint();
            p2.setColor(ColorManager.getINSTANCE().getColor(1f));
            p2.setAntiAlias(true);
            // The oval is drawn after the glyph, so wherever they overlap the oval covers the
            // glyph.
            c.drawOval(oval, p2);

            Paint paint = new Paint();
            paint.setColorFilter(porterDuffColorFilter);
            // The push image gets the white SRC_ATOP filter, which turns it into a white
            // silhouette on the oval.
            c.drawBitmap(appIcon, activeResources.getDimensionPixelSize(R.dimen.tapp_icon_position_left), activeResources.getDimensionPixelSize(R.dimen.tapp_icon_position_top), paint);

            appIcon.recycle();
            tappBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return shortcutBitmap;
    }

    /**
     * Builds a square bitmap whose side is tapp_app_shortcut_height, fills it with a light gray
     * circle, and centers the theme-colored glyph on it. If a drawing step throws, a blank or
     * partly drawn bitmap is returned.
     */
    public static Bitmap generateAppFlagIcon(String tappIcon)
    {
        Bitmap screenshotBitmap = null;

        try
        {
            Resources activeResources = SlitteApp.getAppContext().getResources();
            screenshotBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height), activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height), Bitmap.Config.ARGB_8888);

            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(tappIcon);

            IconDrawable iconDrawable = new IconDrawable(SlitteApp.getAppContext(), iconValue)
            {
                @Override
                public void draw(Canvas canvas)
                {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));

                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(ColorManager.getINSTANCE().getColor(1f));
                    textPaint.setAntiAlias(true);
                    // At 0.9 of the bounds height, the glyph nearly fills the drawable's bounds.
                    textPaint.setTextSize(getBounds().height() * 0.9f);

                    Rect fontSize = new Rect();
                    String text = String.valueOf(iconValue.character());
                    textPaint.getTextBounds(text, 0, 1, fontSize);

                    if (fontSize.bottom != 0)
                    {
                        // Align the icon by its text bounds
                        float yOffset = (float) ((getBounds().height() - fontSize.height()) / 2.0) + fontSize.height() - fontSize.bottom;

                        canvas.drawText(text, getBounds().width() / 2.0f, yOffset, textPaint);
                    }
                    else
                    {
                        // Center vertically: add the text height to the canvas height and divide it by 2
                        int offset = ((canvas.getHeight() + fontSize.height()) / 2);
                        canvas.drawText(text, canvas.getWidth() / 2, offset, textPaint);
                    }
                }
            };

            iconDrawable.sizeRes(R.dimen.tapp_app_screenshot_text_size);
            Drawable drawable = iconDrawable.getCurrent();
            Bitmap iconBitmap = Bitmap.createBitmap(activeResources.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_width), activeResources.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_height), Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(iconBitmap));

            Canvas c = new Canvas(screenshotBitmap);

            Paint p = new Paint();
            p.setColor(Color.argb(255, 245, 245, 245));
            // The center and radius are both half the side, using integer division. With a side of
            // 97, the center is at 48 and the radius is 48, so the right and bottom edge pixels
            // stay transparent.
            c.drawCircle(activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2, activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2, activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2, p);

            // Centers the icon on both axes using only its width, which assumes a square icon. For
            // example, a side of 96 and an icon width of 48 give an offset of 48 - 24 = 24.
            float offset = (activeResources.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2 - activeResources.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_width) / 2);

            c.drawBitmap(iconBitmap, offset, offset, null);

            iconBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return screenshotBitmap;
    }

    /**
     * Needs API 25+. It first removes every dynamic shortcut, so having no favorites, or none that
     * draw, leaves the list empty rather than stale.
     */
    public static void createAppFlag()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            ShortcutManager shortcutManager = SlitteApp.getAppContext().getSystemService(ShortcutManager.class);
            shortcutManager.removeAllDynamicShortcuts();

            ArrayList<Tab> favoriteApps = TabManager.getINSTANCE().getFavoriteTapps();

            if (favoriteApps != null && favoriteApps.size() > 0)
            {
                ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();

                for (int i = 0; i < favoriteApps.size(); i++)
                {
                    if (favoriteApps.get(i) != null)
                    {
                        // Each icon is drawn synchronously on the calling thread. Null tabs and
                        // tabs whose bitmap comes back null get no shortcut.
                        Bitmap bitmap = generateAppFlagIcon(favoriteApps.get(i).getIcon());
                        if (bitmap != null)
                        {
                            String url = "chayns-" + SlitteApp.getSiteID() + "://selectTapp?TappID=" + favoriteApps.get(i).getTappID();

                            // Uses the same tapp-ID string as the shortcut ID that
                            // createShortcutIntent uses for pinned tab shortcuts. Both labels are
                            // the raw tab text, with none of the asterisk trimming that pinned
                            // shortcuts get.
                            shortcuts.add(new ShortcutInfo.Builder(SlitteApp.getAppContext(), String.valueOf(favoriteApps.get(i).getTappID()))
                                    .setShortLabel(favoriteApps.get(i).getText())
                                    .setLongLabel(favoriteApps.get(i).getText())
                                    .setIcon(Icon.createWithBitmap(bitmap))
                                    .setIntent(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url)))
                                    .build());
                        }
                    }
                }

                if (shortcuts.size() > 0)
                {
                    // Only called with a non-empty list; the removal above has already cleared the
                    // old entries.
                    shortcutManager.setDynamicShortcuts(shortcuts);
                }
            }
        }
    }
}

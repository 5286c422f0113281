package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Header of a screen: the toolbar (R.id.tbMain) over the optional title image (R.id.backgroundImage).
 * Tapp scrolling first scrolls the title image away, then hides and shows the toolbar. The header
 * height of the main screen is shared statically, so tapp content can be offset by it.
 */
public class ActionBarManager {

    // Implemented by tapp fragments that the header scrolls with
    public interface FreakyScrolling {
        void setMenuOpened(boolean open);

        void scrollView(int y);
    }

    private static int s_actionBarHeight;

    public boolean actionBarBig = true;
    private final Activity m_activity;
    private final boolean m_isMain;
    private final Toolbar m_toolbar;
    private final ImageView m_backgroundImage;
    private boolean m_withTitleImage;
    private boolean m_menuOpened;
    private int m_toolbarHeight;
    private float m_scrollY;

    public ActionBarManager(Activity activity, boolean withTitleImage, boolean isMain) {
        m_activity = activity;
        m_withTitleImage = withTitleImage;
        m_isMain = isMain;
        m_toolbar = (Toolbar) activity.findViewById(R.id.tbMain);
        m_backgroundImage = (ImageView) activity.findViewById(R.id.backgroundImage);
        resizeActionBar();
    }

    // Height in pixels of the main screen's header (toolbar and shown title image)
    public static int getActionBarHeight() {
        return s_actionBarHeight;
    }

    // The same height in CSS pixels
    public static int getActionBarHeightForWebView() {
        return (int) (s_actionBarHeight / SlitteApp.getAppContext().getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    public void onResume() {
        EventBus.getInstance().register(this);
        onChaynsIDAreaUpdateEvent(null);
        onBackgroundImageUpdate(null);
    }

    public void onPause() {
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigurationChanged() {
        resizeActionBar();
    }

    public void resizeActionBar() {
        TypedValue value = new TypedValue();
        m_toolbarHeight = m_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, m_activity.getResources().getDisplayMetrics()) : 0;
        int height = m_toolbarHeight;
        if (m_backgroundImage != null) {
            m_backgroundImage.setVisibility(m_withTitleImage ? View.VISIBLE : View.GONE);
            if (m_withTitleImage) {
                // The title image is 16:9 over the screen width, with the toolbar at its top
                height = Math.max(height, m_activity.getResources().getDisplayMetrics().widthPixels * 9 / 16);
                m_backgroundImage.getLayoutParams().height = height;
                m_backgroundImage.requestLayout();
            }
        }
        if (m_isMain) {
            s_actionBarHeight = height;
        }
        setScroll(Math.min(m_scrollY, height));
    }

    // Returns true when the header height changed
    public boolean hideTitleImage(boolean hide) {
        if (m_withTitleImage == !hide) {
            return false;
        }
        m_withTitleImage = !hide;
        resizeActionBar();
        return true;
    }

    public void onTappScroll(int delta, int y) {
        if (m_menuOpened || !m_isMain) {
            return;
        }
        int imagePart = s_actionBarHeight - m_toolbarHeight;
        actionBarBig = y <= imagePart;
        // Inside the title image the header follows the content; below it the toolbar hides on
        // scrolling down and comes back on scrolling up
        setScroll(y < imagePart ? y : Math.max(imagePart, Math.min(s_actionBarHeight, m_scrollY - delta)));
    }

    public float getScrollY() {
        return m_scrollY;
    }

    public void showActionBar() {
        m_scrollY = 0;
        if (m_toolbar != null) {
            m_toolbar.animate().translationY(0);
        }
        if (m_backgroundImage != null) {
            m_backgroundImage.animate().translationY(0);
        }
    }

    private void setScroll(float scrollY) {
        m_scrollY = Math.max(0, scrollY);
        if (m_toolbar != null) {
            m_toolbar.setTranslationY(-m_scrollY);
        }
        if (m_backgroundImage != null) {
            m_backgroundImage.setTranslationY(-m_scrollY);
        }
    }

    public void openMenu() {
        m_menuOpened = true;
        showActionBar();
    }

    public void closeMenu() {
        m_menuOpened = false;
    }

    // Shows the location's logo (PREF_ACTIONBAR_LOGO_IMAGE_DATA) instead of the title when there is one
    public void setLogo(ActionBar actionBar) {
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        final ImageView ivToolbarLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.ivToolbarLogo);
        final TextView tvToolbarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvToolbarTitle);
        String json = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
        Image logo = json == null ? null : new Gson().fromJson(json, Image.class);
        if (logo != null && logo.getUrl() != null && logo.getUrl().length() > 0) {
            NewImageLoader.getINSTANCE().loadImage(logo.getUrl() + "?" + logo.getTimestamp(), ivToolbarLogo, new ICallback() {
                @Override
                public void callback() {
                    ivToolbarLogo.setVisibility(View.VISIBLE);
                    tvToolbarTitle.setVisibility(View.GONE);
                }
            });
        } else {
            ivToolbarLogo.setVisibility(View.GONE);
            tvToolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    // Shows the logged-in user's name in the chaynsID area of the toolbar
    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
        TextView userName = (TextView) m_activity.findViewById(R.id.tvMenuHeaderUserName);
        if (userName != null) {
            userName.setText(LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getName() : "");
        }
    }

    @Subscribe
    public void onBackgroundImageUpdate(OnBackgroundImageUpdate event) {
        if (m_backgroundImage != null && m_withTitleImage) {
            Observable.timer(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(ActionBarManagerLambda1.create(this));
        }
    }

    // The current tapp's cover image, else the location's title image
    static void _lambda$onBackgroundImageUpdate$0(ActionBarManager manager, Long ignored) {
        String path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_image.png", String.valueOf(SlitteApp.getCurrentTappId()));
        if (!new File(path).exists()) {
            path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png");
        }
        manager.m_backgroundImage.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}

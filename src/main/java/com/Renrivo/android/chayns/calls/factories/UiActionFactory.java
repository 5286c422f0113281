/*
 * Contract for navigation and content actions: closing and refreshing views, selecting tapps and
 * albums, opening internal and external URLs, images, video, vibration, shortcuts, sub-tapp
 * management and bottom-menu icons.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

public interface UiActionFactory {
    /**
     * The overload that takes CloseInternalURLCallData passes extra data along when closing.
     */
    public void closeCurrentView();

    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData data);

    public void refreshView(int locationId, boolean closeInternalUrlCaller);

    /**
     * The four selectTapp methods find a tapp by id, internal name, position or show name, each
     * with a scope string.
     */
    public void selectTappById(int id, String scope);

    public void selectTappByName(String name, String scope);

    public void selectTappByPositition(int pos, String scope);

    public void selectTappByShowName(String showName, String scope);

    public void selectAlbumByName(String albumName);

    public void selectAlbumById(long albumId);

    public void enableAdminSwitch(boolean enable);

    public void showVideo(String url);

    /**
     * Takes an array of long durations.
     */
    public void vibrate(long[] milliseconds);

    public void openInternalURL(String url, String title, boolean reservePosition, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback);

    public void openExternalUrl(String url);

    /**
     * The long overload adds an action, credentials, popup and fullscreen flags, and a user agent
     * to the one-argument form.
     */
    public void openExternalUrl(String url, String action, int targetType, String username, String password, boolean hasPopup, boolean fullscreen, String userAgent);

    public void createTappShortcut(String showName, String internalName);

    /**
     * Receives the URL list and the picture information list as separate lists, plus a start
     * index.
     */
    public void showImageViewer(int indexToBegin, ArrayList<String> stringpicturelist, ArrayList<ShowPictureCall.PictureItem> picturesinformation);

    /**
     * Removes by id, while createOrUpdateSubTapp takes a whole Tapp object.
     */
    public void removeSubTapp(int tappId);

    public void createOrUpdateSubTapp(final Tapp tapp);

    public void changeBottomMenuItemIcon(int position, String icon);

    public void showMyChaynsNotificationsDialog(String locationName, String title);
}

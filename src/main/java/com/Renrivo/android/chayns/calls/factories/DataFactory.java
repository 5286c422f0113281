/*
 * Contract for app data and content operations: settings, a keyed app cache, badges, file and
 * picture uploads, sharing, saved events and recent push notifications. Results that take time
 * come back through Callback parameters. getSharingApps, getGlobalInformation and
 * getLastPushNotifications return their values directly.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;

import java.util.ArrayList;

public interface DataFactory {
    public void setSetting(String key, String value);

    /**
     * The callback receives a RefreshDataCall.DATA_TYPE value rather than the refreshed data
     * itself.
     */
    public void refreshData(int time, Callback<RefreshDataCall.DATA_TYPE> refreshCallback);

    public void updateTapp(int appID);

    public void setBadge(final int count);

    /**
     * Writes under a key that getAppCache reads back. The time and uacGroups parameters travel
     * with the value, but their meaning is left to the implementation.
     */
    public void setAppCache(final String key, final Object value, final int time, final ArrayList<Integer> uacGroups);

    /**
     * Delivers the cached value as a plain Object, so the caller must know the type it stored with
     * setAppCache.
     */
    public void getAppCache(final String key, final int time, final Callback<Object> callback);

    public void uploadFile(String path, String url, Callback<FileUploadCall.Response> callback);

    /**
     * The callback carries a String, the parameter being named for a URL.
     */
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> urlCallback);

    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE facingType, Callback<String> callback);

    public void updateAccountData();

    public void setIsChaynsTapp();

    public void updateChaynsIdArea(int areaID);

    /**
     * Same options type as takePictureAndUpload, but it answers with an untyped Object response
     * instead of a String.
     */
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> responseCallback);

    public void updateServerData(int apiId);

    public void getShareImagePath(final String url, Callback<String> callback);

    public ArrayList<String> getSharingApps();

    /**
     * Takes no count, unlike setBadge.
     */
    public void clearBadge();

    /**
     * Returns the GlobalInformation model directly, with no callback involved.
     */
    public GlobalInformation getGlobalInformation();

    /**
     * The chooser flag is passed beside the Intent; how it is used is up to the implementation.
     */
    public void shareContent(final Intent intent, boolean chooser);

    /**
     * Dates and times are passed as a String date plus int start time and duration. No units or
     * formats are fixed by the interface.
     */
    public void saveEvent(String uuid, String description, String startDate, int startTime, int duration);

    /**
     * Returns a list of JsonPushEventModel items directly.
     */
    public ArrayList<JsonPushEventModel> getLastPushNotifications();

}

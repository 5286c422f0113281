package com.Renrivo.android.slitte.web.call;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall.Response;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.PackageUtils;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.FileManager.eImageTypes;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.AppCacheManager.AppCacheType;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({"unchecked", "deprecation"})
public class ChaynsDataFactory implements DataFactory {

    public static final int INTENT_IMAGE_CHOOSER = 8247;
    public static final int INTENT_FILE_CHOOSER = 8248;
    public static final int INTENT_FILE_CHOOSER_IMAGE = 8249;
    public static final int INTENT_IMAGE_CHOOSER_WITH_RESPONSE = 8250;
    private IChaynsWebView webView;
    private Target shareImageTarget;

    public ChaynsDataFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * chayns AppCache
     */

    @Override
    public void getAppCache(String key, int type, Callback<Object> callback) {

        AppCacheType cacheType = AppCacheType.PUBLIC;

        switch (type) {
            case 1:
                cacheType = AppCacheType.PROTECTED;
                break;
            case 2:
                cacheType = AppCacheType.PRIVATE;
                break;
        }

        AppCacheValue value = AppCacheManager.getINSTANCE().getValue(key, webView.getTab().getTappID(), cacheType);

        callback.callback(value != null ? value.getObject() : null);
    }

    @Override
    public void setAppCache(String key, Object value, int type, ArrayList<Integer> groups) {

        if(type == AppCacheType.PROTECTED.ordinal() && (groups == null || groups.size() == 0))
            return;

        AppCacheType cacheType = AppCacheType.PUBLIC;

        switch (type) {
            case 1:
                cacheType = AppCacheType.PROTECTED;
                break;
            case 2:
                cacheType = AppCacheType.PRIVATE;
                break;
        }

        AppCacheValue appCacheValue = new AppCacheValue(key, webView.getTab().getTappID(), cacheType, groups, value);

        AppCacheManager.getINSTANCE().setValue(appCacheValue);
    }

    /**
     * Server Data
     */
    @Override
    public void updateServerData(int dataType) {
        Intent chaynsIntent;
        switch (dataType) {
            case 0:
                chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                break;
            case 1:
                chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 2:
                chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 5:
                chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
                break;
            case 7:
                chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                break;
            default:
                chaynsIntent = null;
                break;
        }

        if (chaynsIntent != null) {
            try {
                SlitteApp.getAppContext().startService(chaynsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void updateTapp(int tappId) {
        try {
            Intent intent = SlitteDataService.DataIntentFactory.createTappRequest(tappId);
            SlitteApp.getAppContext().startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateAccountData() {
        AccountManager.getInstance().loadAccountData();
    }

    @Override
    public void setSetting(String setting, String value) {

        if (setting != null) {
            if (setting.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND")) {
                if (value != null) {
                    int temp = -1;

                    try {
                        temp = Integer.valueOf(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (temp == 0 || temp == 1) {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", temp == 1);
                    }
                }
            }
        }
    }

    /**
     * Camera
     */

    @Override
    public void takePictureAndUpload(final UploadImageCall.Options options, final Callback<String> callback) {

        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean storagePermissions) {
                if (storagePermissions) {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean cameraPermissions) {
                            if (cameraPermissions) {
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String data) {
                                        callback.callback(data);
                                    }
                                });
                                webView.setImageOptions(options);

                                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                galleryIntent.setType("image/*");

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                File image = new File(FileManager.getImagePath(SlitteApp.getAppContext(), eImageTypes.CameraPicture, "cache.jpg"));

                                try {
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

                                Intent chooseIntent = Intent.createChooser(galleryIntent, SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser));

                                chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

                                webView.setIsChoosePicture(true);

                                webView.getActivity().startActivityForResult(chooseIntent, INTENT_IMAGE_CHOOSER);
                            } else {
                                callback.callback(null);
                            }
                        }
                    });
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void takeHiddenPicture(final TakeHiddenPictureCall.FACING_TYPE type, final Callback<String> callback) {
        // a picture without preview on screen, answered as base64 JPEG (null if the camera fails)
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == (type == TakeHiddenPictureCall.FACING_TYPE.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    id = i;
                }
            }
            Camera camera = Camera.open(id);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    camera.release();
                    callback.callback(Base64.encodeToString(data, Base64.NO_WRAP));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.callback(null);
        }
    }

    @Override
    public void takePictureWithResponse(final UploadImageCall.Options options, final Callback<Object> callback) {
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean storagePermissions) {
                if (storagePermissions) {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean cameraPermissions) {
                            if (cameraPermissions) {
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String data) {
                                        callback.callback(data);
                                    }
                                });

                                webView.setCallback(ChaynsWebViewCallback.TAKE_PHOTO, new IValueCallback<Object>() {
                                    @Override
                                    public void callback(Object data) {
                                        callback.callback(data);
                                    }
                                });

                                webView.setImageOptions(options);

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                File image = new File(FileManager.getImagePath(SlitteApp.getAppContext(), eImageTypes.CameraPicture, "cache.jpg"));

                                try {
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

                                webView.getActivity().startActivityForResult(cameraIntent, INTENT_IMAGE_CHOOSER_WITH_RESPONSE);
                            } else {
                                callback.callback(null);
                            }
                        }
                    });
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void updateChaynsIdArea(int areaId) {
        try {
            Intent chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, areaId);
            SlitteApp.getAppContext().startService(chaynsIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void saveEvent(String title, String location, String description, int startTime, int endTime) {
        Event event = new Event();
        event.setName(title);
        event.setLocation(location);
        event.setDescription(description);
        event.setStartTimeInt(startTime);
        event.setEndTimeInt(endTime);
        StaticMethods.addEventToCalendar(event, webView.getActivity(), true);
    }

    @Override
    public void setBadge(int badge) {
        BadgeUtils.setBadge(SlitteApp.getAppContext(), badge);
    }

    @Override
    public void clearBadge() {
        BadgeUtils.clearBadge(SlitteApp.getAppContext());
    }

    @Override
    public void getShareImagePath(final String url, final Callback<String> callback) {
        shareImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                FileManager.saveImage(FileManager.getImagePath(SlitteApp.getAppContext(), eImageTypes.ShareImage, "shared.png"), bitmap);
                callback.callback(FileManager.getImagePath(SlitteApp.getAppContext(), eImageTypes.ShareImage, "shared.png"));
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                callback.callback(null);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(webView.getActivity())
                        .load(url)
                        .into(shareImageTarget);
            }
        });
    }

    @Override
    public void shareContent(Intent shareIntent, boolean chooser) {
        webView.getActivity().startActivity(chooser ? Intent.createChooser(shareIntent, SlitteApp.getAppContext().getString(R.string.title_share)) : shareIntent);
    }

    @Override
    public ArrayList<String> getSharingApps() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey i'am a chayns App");
        shareIntent.setType("text/plain");

        return PackageUtils.getShareAppsPackageName(webView.getActivity(), shareIntent);
    }

    @Override
    public void setIsChaynsTapp() {
        webView.setIsChaynsWebsite(true);
    }

    @Override
    public GlobalInformation getGlobalInformation() {
        return new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab());
    }

    @Override
    public void uploadFile(final String urlString, final String encoding, final Callback<FileUploadCall.Response> callback) {
        if (encoding.equals("image/*")) {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean cameraPermissions) {
                    if (cameraPermissions) {
                        webView.setFileUploadServerUrl(urlString);

                        webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                            @Override
                            public void callback(FileUploadResponse data) {
                                Response response = new Response(data);

                                callback.callback(response);
                            }
                        });

                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        i.setType(encoding);

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File image = new File(FileManager.getImagePath(SlitteApp.getAppContext(), eImageTypes.CameraPicture, "cache.jpg"));

                        try {
                            File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

                        Intent chooseIntent = Intent.createChooser(i, SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser));

                        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

                        webView.setIsChoosePicture(true);

                        webView.getActivity().startActivityForResult(chooseIntent, INTENT_FILE_CHOOSER_IMAGE);
                    } else {
                        callback.callback(null);
                    }
                }
            });

        } else {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean storagePermissions) {
                    if (storagePermissions) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType(encoding);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        try {
                            webView.getActivity()
                                    .startActivityForResult(Intent.createChooser(intent, "Platzhalter"), INTENT_FILE_CHOOSER);

                            webView.setFileUploadServerUrl(urlString);

                            webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                                @Override
                                public void callback(FileUploadResponse data) {
                                    callback.callback(new Response(data));
                                }
                            });

                        } catch (ActivityNotFoundException ex) {
                            callback.callback(new Response(null));
                        }
                    } else {
                        callback.callback(new Response(null));
                    }
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        if(webView == null || webView.getTab() == null || webView.getTab().getTappID() <= 0)
            return null;

        return C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(webView.getTab().getTappID()));
    }

    @Override
    public void refreshData(int refreshDataTypes, Callback<RefreshDataCall.DATA_TYPE> callback) {
        if((RefreshDataCall.DATA_TYPE.LOCATION_DATA.getValue() & refreshDataTypes) != 0) {
            Intent chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.LocationSettings);
            try {
                SlitteApp.getAppContext().startService(chaynsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            callback.callback(RefreshDataCall.DATA_TYPE.LOCATION_DATA);
        }

        if((refreshDataTypes & RefreshDataCall.DATA_TYPE.USER_DATA.getValue()) != 0) {
            Intent chaynsIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.UserSettings);
            try {
                SlitteApp.getAppContext().startService(chaynsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            callback.callback(RefreshDataCall.DATA_TYPE.USER_DATA);
        }
    }
}

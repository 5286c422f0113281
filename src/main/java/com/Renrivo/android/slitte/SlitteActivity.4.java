package com.Renrivo.android.slitte;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private Bitmap centerIconDrawable;
    private Animation chaynsSiteViewInAnimation, chaynsSiteViewOutAnimation;
    private Handler m_handler = null;
    private String _colorMode, mainColor, siteId, externalUrl;
    private boolean noPushNotification, login;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private RelativeLayout rlChaynsContent;
    private View vChaynsSite;
    private ChaynsLocationWebView webviewChaynsSite;
    private ImageView centerIcon;
    private ProgressBar pbChaynsWebview;
    private GeolocationPermissions.Callback geoLocationCallback;
    private String geoLocationString;


    public void createChaynsSiteView(final Bundle bundle) {
        m_handler = new Handler(getMainLooper());
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {

                            if (vChaynsSite != null && rlChaynsContent != null) {
                                rlChaynsContent.removeView(vChaynsSite);
                                vChaynsSite = null;
                            }

                            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                            mySwipeRefreshLayout = (SwipeRefreshLayout) vChaynsSite.findViewById(R.id.swipeContainer);

                            mySwipeRefreshLayout.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            if (webviewChaynsSite != null) {
                                                webviewChaynsSite.reload();
                                            }
                                        }
                                    }
                            );

                            webviewChaynsSite = new ChaynsLocationWebView(SlitteActivity.this);
                            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            mySwipeRefreshLayout.addView(webviewChaynsSite);


                            centerIcon = (ImageView) vChaynsSite.findViewById(R.id.centerIcon);
                            pbChaynsWebview = (ProgressBar) vChaynsSite.findViewById(R.id.pbChaynsWebview);


                            centerIconDrawable = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), Bitmap.Config.ARGB_8888);
                            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
                            _colorMode = bundle.getString("INTENT_COLOR_MODE");
                            mainColor = bundle.getString("INTENT_MAIN_COLOR");
                            siteId = bundle.getString("INTENT_SITEID");
                            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                            login = bundle.getBoolean("INTENT_LOGIN");
                            final String additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
                            final Map<String, String> headers = new HashMap<>();

                            if (login && LoginManager.getInstance().getWebToken() != null) {
                                LoginManager.getInstance().getWebToken();
                                headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                            }

                            headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

                            webviewChaynsSite.setWebViewClient(new MyWebViewClient());
                            webviewChaynsSite.setWebChromeClient(Objects.requireNonNull(webviewChaynsSite).new ChaynsLocationWebChromeClient() {
                                @Override
                                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                                    geoLocationCallback = callback;
                                    geoLocationString = origin;

                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean granted) {
                                            if (granted) {
                                                geoLocationCallback.invoke(geoLocationString, true, true);
                                            } else {
                                                geoLocationCallback.invoke(geoLocationString, true, false);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onPermissionRequest(final PermissionRequest request) {
                                    runOnUiThread(new Runnable() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void run() {
                                            request.grant(request.getResources());
                                        }
                                    });
                                }

                            });

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                            if (vChaynsSite.getParent() != null) {
                                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                            }

                            ColorManager.MODE mode = ColorManager.MODE.LIGHT;
                            if (_colorMode != null) {
                                switch (_colorMode) {
                                    case "1":
                                        mode = ColorManager.MODE.DARK;
                                        break;
                                    case "2":
                                        mode = ColorManager.MODE.PURE;
                                }
                            }
                            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(mode, mainColor));
                            webviewChaynsSite.setBackgroundColor(getTappBackground(mode, mainColor));

                            if (externalUrl != null) {
                                rlChaynsContent.addView(vChaynsSite, params);
                                vChaynsSite.startAnimation(chaynsSiteViewInAnimation);
                            }


                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                            if (temp != null) {
                                new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, temp.getSiteId()));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getChaynsViewIcon(temp.getIconUrl());
                                    }
                                });

                            }

                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                                    .readTimeout(1, TimeUnit.SECONDS)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Chain chain) throws IOException {

                                            return onOnIntercept(chain);
                                        }
                                    })
                                    .build();


                            if (externalUrl == null) {
                                return;
                            }
                            // HEAD request resolves redirects before the final URL is loaded
                            client.newCall(new Request.Builder()
                                    .url(externalUrl)
                                    .head()
                                    .build()).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.v("BK-201 URL: ", e.toString());
                                    if (additionParam != null) {
                                        externalUrl = externalUrl + additionParam;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {

                                                MyChaynsPushContents contents = new MyChaynsPushContents();
                                                contents.setEnabled(true);
                                                contents.setSiteId(siteId);
                                                MyChaynsPushData mChaynsPushData = new MyChaynsPushData(contents);

                                                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(mChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                    @Override
                                                    public void callbackCall() {
                                                        MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                        if (temp != null) {
                                                            String iconUrl = temp.getIconUrl();
                                                            if (iconUrl != null) {
                                                                try {
                                                                    getChaynsViewIcon(iconUrl);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                bundle.putByteArray("icon", null);
                                                            }


                                                            if (bundle.getByteArray("icon") != null) {
                                                                byte[] itemImage = bundle.getByteArray("icon");
                                                                if (itemImage != null) {
                                                                    centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                            if (webviewChaynsSite != null) {
                                                webviewChaynsSite.loadUrl(externalUrl, headers);
                                            }
                                        }
                                    });

                                    if (bundle.getByteArray("icon") != null) {
                                        byte[] itemImage = bundle.getByteArray("icon");
                                        if (itemImage != null) {
                                            centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                        }
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (centerIconDrawable != null) {
                                                pbChaynsWebview.setVisibility(View.GONE);
                                                centerIcon.setImageBitmap(centerIconDrawable);
                                            } else {
                                                centerIcon.setImageDrawable(null);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.code() == 200) {
                                        String finalUrl = response.request().url().toString();
                                        bundle.putString("INTENT_EXTRA_URL_EXTERN", finalUrl);
                                        externalUrl = finalUrl;
                                        if (additionParam != null) {
                                            externalUrl = externalUrl + additionParam;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }
                                            }
                                        });

                                        if (MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId) == null) {
                                            if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {

                                                MyChaynsPushContents contents = new MyChaynsPushContents();
                                                contents.setEnabled(true);
                                                contents.setSiteId(siteId);
                                                MyChaynsPushData mChaynsPushData = new MyChaynsPushData(contents);

                                                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(mChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                    @Override
                                                    public void callbackCall() {
                                                        MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                        if (temp != null) {
                                                            String iconUrl = temp.getIconUrl();
                                                            if (iconUrl != null) {
                                                                try {
                                                                    getChaynsViewIcon(iconUrl);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                bundle.putByteArray("icon", null);
                                                            }
                                                            if (bundle.getByteArray("icon") != null) {
                                                                byte[] itemImage = bundle.getByteArray("icon");
                                                                if (itemImage != null) {
                                                                    centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                if (temp != null) {
                                                    String iconUrl = temp.getIconUrl();
                                                    if (iconUrl != null) {
                                                        try {
                                                            getChaynsViewIcon(iconUrl);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        bundle.putByteArray("icon", null);
                                                    }
                                                }

                                                if (bundle.getByteArray("icon") != null) {
                                                    byte[] itemImage = bundle.getByteArray("icon");
                                                    if (itemImage != null) {
                                                        centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (centerIconDrawable != null) {
                                                            pbChaynsWebview.setVisibility(View.GONE);
                                                            centerIcon.setImageBitmap(centerIconDrawable);
                                                        } else {
                                                            centerIcon.setImageDrawable(null);
                                                        }
                                                    }
                                                });
                                            }

                                        }


                                    } else {
                                        if (additionParam != null) {
                                            externalUrl = externalUrl + additionParam;
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }
                                            }
                                        });

                                        if (bundle.getByteArray("icon") != null) {
                                            byte[] itemImage = bundle.getByteArray("icon");
                                            if (itemImage != null) {
                                                centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (centerIconDrawable != null) {
                                                    pbChaynsWebview.setVisibility(View.GONE);
                                                    centerIcon.setImageBitmap(centerIconDrawable);
                                                } else {
                                                    centerIcon.setImageDrawable(null);
                                                }
                                            }
                                        });

                                    }

                                }
                            });
                        }
                    }
                });
            }
        }, 0);

    }

    public FrameLayout getLocationBrowserHTML5VideoContainer() {
        if (vChaynsSite != null) {
            return (FrameLayout) vChaynsSite.findViewById(R.id.customViewContainer);
        } else {
            return null;
        }
    }

    private void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .asBitmap()
                        .load(iconUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                centerIcon.setImageBitmap(resource);
                                pbChaynsWebview.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }
}

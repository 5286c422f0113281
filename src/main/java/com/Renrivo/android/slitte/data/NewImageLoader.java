package com.Renrivo.android.slitte.data;

import android.text.TextUtils;
import android.widget.ImageView;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads pictures from the net into views, with Picasso's memory and disk cache.
 */
public class NewImageLoader {

    private static final NewImageLoader INSTANCE = new NewImageLoader();

    public static NewImageLoader getINSTANCE() {
        return INSTANCE;
    }

    public void loadImage(String url, ImageView view) {
        loadImage(url, view, null);
    }

    /** onLoaded runs once the picture is shown. */
    public void loadImage(String url, ImageView view, final ICallback onLoaded) {
        if (TextUtils.isEmpty(url)) return;
        Picasso.with(SlitteApp.getAppContext()).load(url).into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (onLoaded != null) onLoaded.callback();
            }

            @Override
            public void onError() {
            }
        });
    }

    public void loadNewsAlbum(Album album, ImageView view) {
        loadImage(album.getThumbnail(), view);
    }

    public void loadNewsImage(RssNews news, ImageView view) {
        if (!news.getImageUrls().isEmpty()) loadImage(news.getImageUrls().get(0), view);
    }
}

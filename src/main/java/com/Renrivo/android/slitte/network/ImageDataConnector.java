package com.Renrivo.android.slitte.network;

import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.data.model.RssNews;

/** Places a news item's image: none without images, on top for a landscape first image, left for a portrait one. */
public class ImageDataConnector {

	public static void setImagePosition(RssNews news) {
		RssNews.eImagePosition position = RssNews.eImagePosition.NONE;
		if (news.getAllImageUrls() != null && !news.getAllImageUrls().isEmpty()) {
			NewsImage image = news.getAllImageUrls().get(0);
			position = image.getWidth() >= image.getHeight() ? RssNews.eImagePosition.TOP : RssNews.eImagePosition.LEFT;
		}
		news.setImagePosition(position.ordinal());
	}
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/**
 * Shows the pictures (items with title/description, else urls) in the image viewer, starting at startIndex.
 */
public class ShowPictureCall extends BaseChaynsCall {
    public static class PictureItem {
        private String url, title, description, dataUrl;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDataUrl() {
            return dataUrl;
        }
    }

    private int startIndex;
    private ArrayList<String> urls;
    private ArrayList<PictureItem> items;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showImageViewer(startIndex, urls, items);
    }
}

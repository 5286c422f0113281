package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.io.File;

/**
 * Shares text and/or the image at imageUrl, with the app sharingApp (package name, see GetSharingApps)
 * or else through the share chooser.
 */
public class ShareContentCall extends BaseChaynsCall {
    private String text, imageUrl, sharingApp;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (imageUrl != null) {
            aRequestHandler.getCallInterface().getShareImagePath(imageUrl, new Callback<String>() {
                @Override
                public void callback(String aPath) {
                    share(aRequestHandler, aPath);
                }
            });
        } else {
            share(aRequestHandler, null);
        }
    }

    private void share(BaseCallsInterface aRequestHandler, String aImagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(aImagePath != null ? "image/*" : "text/plain");
        if (aImagePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(aImagePath)));
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (sharingApp != null) {
            intent.setPackage(sharingApp);
        }
        aRequestHandler.getCallInterface().shareContent(intent, sharingApp == null);
    }
}

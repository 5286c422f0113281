package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteApp;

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
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SlitteApp.getAppContext(), SlitteApp.getAppContext().getPackageName() + ".fileprovider", new File(aImagePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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

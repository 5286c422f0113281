/*
 * Sets up the shared look and framework hooks for the app's activities. onCreate styles the action
 * bar, the status bar and the recents-screen entry, using either the ColorManager palette or a
 * fixed light color, chosen by the location id resource. It also creates a callback manager that
 * later activity results are passed to. Permission results go to PermissionManager.
 * attachBaseContext, which runs before onCreate, can swap in a context using a user-chosen
 * language.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.facebook.CallbackManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs, so onActivityResult and getCallbackManager rely on onCreate having
     * finished first.
     */
    private CallbackManager m_callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.e("BaseActivitiy");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        m_callbackManager = CallbackManager.Factory.create();


        // Color
        int locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        // Only location id 378 takes the fixed light-background branch; every other value uses the
        // palette's toolbar color.
        if (locationId != 378) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F9F9F9")));
            // The title is rebuilt as a span over its full length so it shows in the menu-active
            // color on the light bar.
            Spannable spannable = new SpannableString(getSupportActionBar().getTitle());
            spannable.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()),0,spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(spannable);

            // Back Arrow
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            // SRC_ATOP tints only the arrow's opaque pixels, so it matches the title color.
            upArrow.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // Status bar color and Task Description
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (locationId == 378) {
                getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
            } else {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getToolbar());
            }

            if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT
                    || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE) {
                // LIGHT and PURE modes request dark status-bar icons so they stay visible on a
                // light background.
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_286x286);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(getString(R.string.location_name), icon, ColorManager.getINSTANCE().getToolbar());
            setTaskDescription(taskDescription);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Forwarded after super so any result, whatever its request code, reaches callbacks
        // registered on this manager.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // An empty or missing language falls through to the unwrapped base context and keeps the
        // device locale.
        String language = LocaleHelper.getCustomLanguage(base);
        if(!TextUtils.isEmpty(language)){
            super.attachBaseContext(LocaleHelper.wrap(base, language));
        } else {
            super.attachBaseContext(base);
        }
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }
}

package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;

/**
 * Lists the open source libraries the app uses with their licences.
 */
public class OpenSourceInfoActivity extends BaseActivity {

    private static final String[] LICENCES = {
            "Android Support Library, Apache License 2.0",
            "Facebook SDK for Android, Facebook Platform License",
            "Gson, Apache License 2.0",
            "OkHttp, Okio, Retrofit, Otto, Picasso, Apache License 2.0",
            "Glide, BSD License",
            "RxJava, RxAndroid, Apache License 2.0",
            "ZXing, Apache License 2.0",
            "Jackson, Apache License 2.0",
            "Apache Commons Lang, Apache HttpComponents, Apache License 2.0",
            "Lightweight-Stream-API, Apache License 2.0",
            "Android Iconify, Apache License 2.0",
            "Font Awesome, SIL Open Font License 1.1",
            "Crouton, Apache License 2.0",
            "HoloColorPicker, Apache License 2.0",
            "Android-Rate, MIT License",
            "HockeySDK for Android, MIT License",
            "Microsoft Authentication Library, MIT License",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvLicences = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
        tvLicences.setPadding(padding, padding, padding, padding);
        tvLicences.setTextColor(ColorManager.getINSTANCE().getBodyText());
        tvLicences.setText(android.text.TextUtils.join("\n\n", LICENCES));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        scrollView.addView(tvLicences);
        setContentView(scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.Renrivo.android.slitte;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.Renrivo.android.barcode.core.BarcodeUtils;

/**
 * Shows the text of INTENT_QR_CODE_DATA as a large QR code; a tap closes it.
 */
public class BarcodeActivity extends Activity {

    public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra(INTENT_QR_CODE_DATA);
        if (data == null) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
        ImageView ivQRCode = new ImageView(this);
        ivQRCode.setScaleType(ImageView.ScaleType.CENTER);
        ivQRCode.setBackgroundColor(Color.WHITE);
        ivQRCode.setImageBitmap(BarcodeUtils.createQRCode(data, size, size));
        ivQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(ivQRCode);
    }
}

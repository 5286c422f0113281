/*
 * Shows the passed images as swipeable full-screen pages, and handles the top toolbar and the
 * storage-permission request on behalf of its page fragments. onCreate reads the image list and
 * start index from the launching intent and finishes at once when there is nothing to show.
 * Otherwise it hands the list to a pager adapter that makes one fragment per image. Fragments call
 * back through IVisibilityCallback to fade the toolbar, read whether controls are shown and ask
 * for write permission. The activity holds that shared shown state and the pending permission
 * callback.
 */
package com.Renrivo.android.slidernine;

import android.Manifest;
import android.animation.Animator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

public class SliderNineActivity extends AppCompatActivity implements SliderNineFragment.IVisibilityCallback {

    final static String INTENT_IMAGE_DATA = "INTENT_IMAGE_DATA";
    final static String INTENT_START_POSITION = "INTENT_START_POSITION";
    final static int REQUEST_CODE_PERMISSION = 242;

    private ViewPager vpImagePager;
    private View rlContainerTop;

    private SliderNinePagerAdapter adapter;

    private ICallback permissionCallback;

    /**
     * Shared by all pages. It is updated as soon as a toggle starts, not when its fade ends, so a
     * page that asks during the fade already sees the target state.
     */
    private boolean controlsShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a list, or with an empty one, the activity closes before any layout is set, so
        // the adapter stays null; onBackPressed allows for that.
        if (getIntent() == null || !getIntent().hasExtra(INTENT_IMAGE_DATA)) {
            finish();
            return;
        }
        ArrayList<Image> images = getIntent().getParcelableArrayListExtra(INTENT_IMAGE_DATA);
        if (images == null || images.size() == 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_slider_nine);

        setSupportActionBar((Toolbar) findViewById(R.id.tbMain));
        getSupportActionBar().setTitle(null);

        vpImagePager = (ViewPager) findViewById(R.id.vpImagePager);
        rlContainerTop = findViewById(R.id.rlContainerTop);

        // Gap in pixels shown between neighbouring pages while swiping.
        vpImagePager.setPageMargin(20);

        adapter = new SliderNinePagerAdapter(this, getSupportFragmentManager(), images);
        vpImagePager.setAdapter(adapter);

        // Applied only when the extra is present; otherwise the pager opens on the first page.
        if (getIntent().hasExtra(INTENT_START_POSITION)) {
            vpImagePager.setCurrentItem(getIntent().getIntExtra(INTENT_START_POSITION, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any result other than a granted first permission for this request code reports false,
        // including results for other request codes.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.callback(true);
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.callback(false);
            }
        }
    }

    @Override
    public void toggleToolbar(final boolean show) {
        controlsShown = show;

        // Visibility is switched around the fade. The bar is made VISIBLE when a show starts, so
        // the fade-in can be seen, and set GONE only after a hide ends, so the fade-out plays
        // first and the hidden bar then takes no touches.
        rlContainerTop.animate()
                .alpha(show ? 1f : 0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (show) {
                            rlContainerTop.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!show) {
                            rlContainerTop.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
    }

    @Override
    public void requestStoragePermission(ICallback callback) {
        // Only the latest callback is kept, so a second request made before the result arrives
        // replaces the first.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION);
    }

    @Override
    public boolean areControlsShown() {
        return controlsShown;
    }

    @Override
    public void onBackPressed() {
        SliderNineFragment fragment = null;
        if (adapter != null) {
            // Only the page at the pager's current index is asked; the lookup yields null if the
            // adapter holds no fragment for that position.
            fragment = (SliderNineFragment) adapter.getSavedFragment(vpImagePager.getCurrentItem());
        }
        // The page first gets the chance to close its open full description; the activity handles
        // Back only when the page did nothing.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

}

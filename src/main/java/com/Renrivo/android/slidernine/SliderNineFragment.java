/*
 * Renders one image page. It loads the picture either from a URL through Picasso or from a Base64
 * string held in the Image, shows the title and description in a bottom bar, and offers sharing
 * through the options menu. Taps on the image area toggle the bottom bar together with the host's
 * toolbar. Taps on a truncated caption open a full-text overlay, which Back or a further tap
 * closes again. Every interaction with the host goes through IVisibilityCallback, and each page
 * resyncs with the host's controls state whenever it becomes current.
 */
package com.Renrivo.android.slidernine;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class SliderNineFragment extends Fragment {

    static String BUNDLE_IMAGE_DATA = "BUNDLE_IMAGE_DATA";

    /**
     * Read from the arguments in onCreate. The rest of the class uses it without a null check, so
     * the fragment must be created with BUNDLE_IMAGE_DATA in its arguments, as the pager adapter
     * does.
     */
    private Image image;
    private IVisibilityCallback visibilityCallback;

    private View rlContainerBottom;
    private View rlContainerFullDescription;
    private SliderNineImageView ivImage;
    private ImageView ivPlaceholder;

    /**
     * Runs on the main looper; it posts the tap toggle so that a fling or double tap can still
     * remove a toggle that is queued but not yet run.
     */
    private Handler handler;

    /**
     * Held in a field because Picasso references targets only weakly. A target reachable only from
     * the load call could be collected before the bitmap arrives, and the share would never start.
     */
    private Target shareTarget;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            image = getArguments().getParcelable(BUNDLE_IMAGE_DATA);
        }

        handler = new Handler(Looper.getMainLooper());

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_nine, container, false);
        // Throws ClassCastException if the host activity does not implement IVisibilityCallback.
        visibilityCallback = (IVisibilityCallback) getActivity();

        ivImage = (SliderNineImageView) view.findViewById(R.id.ivImage);
        ivPlaceholder = (ImageView) view.findViewById(R.id.ivPlaceholder);
        // An empty data string selects the URL path. The placeholder stays visible until Picasso
        // reports success, and on error it remains.
        if (TextUtils.isEmpty(image.getDataUrl())) {
            Picasso.with(getContext())
                    .load(image.getUrl())
                    .into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ivPlaceholder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            // Inline images are decoded synchronously, so the placeholder is hidden at once.
            // decodeByteArray returns null for bytes that are not an image, which leaves the view
            // empty.
            final byte[] dataUrl = Base64.decode(image.getDataUrl(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(dataUrl, 0, dataUrl.length);
            ivImage.setImageBitmap(bitmap);
            ivPlaceholder.setVisibility(View.GONE);
        }

        final TextView tvImageDescription = (TextView) view.findViewById(R.id.tvImageDescription);
        final TextView tvImageTitle = (TextView) view.findViewById(R.id.tvImageTitle);
        TextView tvImageFullDescription = (TextView) view.findViewById(R.id.tvImageFullDescription);
        TextView tvImageFullTitle = (TextView) view.findViewById(R.id.tvImageFullTitle);

        View rlDummy = view.findViewById(R.id.rlDummy);
        rlContainerFullDescription = view.findViewById(R.id.rlContainerFullDescription);
        rlContainerBottom = view.findViewById(R.id.rlContainerBottom);

        // A zero duration applies the transparent alpha immediately, so a page created while
        // controls are hidden never flashes its bar.
        if (!visibilityCallback.areControlsShown()) {
            rlContainerBottom.animate().alpha(0f).setDuration(0);
        }

        // Each touch on the dummy view reaches the image for zooming and the gesture detector for
        // tap handling.
        rlDummy.setOnTouchListener(new OnControlsTouchListener(getContext()) {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Zoom gestures are forwarded only once the placeholder is gone, that is after the
                // picture has been loaded or decoded.
                if (ivPlaceholder.getVisibility() == View.GONE) {
                    ivImage.onTouch(v, motionEvent);
                }
                return super.onTouch(v, motionEvent);
            }

            @Override
            public void onDownTouch() {
                // Reached only for a confirmed single tap, so a double tap used for zooming never
                // toggles the controls.
                handler.post(showHideDescriptionRunnable);
            }

            @Override
            public void cancelTouch() {
                // Removes the toggle if it is still queued when a fling or double tap is
                // recognised.
                handler.removeCallbacks(showHideDescriptionRunnable);
            }

        });

        // When neither text exists, the bar is removed entirely and no listeners are set on it or
        // on the overlay.
        if (TextUtils.isEmpty(image.getDescription()) && TextUtils.isEmpty(image.getTitle())) {
            rlContainerBottom.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(image.getDescription())) {
                tvImageDescription.setText(image.getDescription());
                tvImageFullDescription.setText(image.getDescription());
            }

            if (!TextUtils.isEmpty(image.getTitle())) {
                tvImageTitle.setText(image.getTitle());
                tvImageFullTitle.setText(image.getTitle());
            } else {
                // Without a title, both title views are removed instead of being left empty.
                tvImageTitle.setVisibility(View.GONE);
                tvImageFullTitle.setVisibility(View.GONE);
            }

            rlContainerBottom.setOnTouchListener(new OnControlsTouchListener(getContext()) {
                @Override
                public void onDownTouch() {
                    // While controls are hidden the bar is transparent, so a tap on it toggles
                    // the controls like a tap on the image area.
                    if (!visibilityCallback.areControlsShown()) {
                        handler.post(showHideDescriptionRunnable);
                        return;
                    }
                    // Layouts are null until the text views have been laid out; if neither has
                    // been laid out, the tap does nothing.
                    Layout layoutDescription = tvImageDescription.getLayout();
                    Layout layoutTitle = tvImageTitle.getLayout();

                    if (layoutDescription == null && layoutTitle == null) {
                        return;
                    }

                    int linesDescription = layoutDescription == null ? 0 : layoutDescription.getLineCount();
                    int linesTitle = layoutTitle == null ? 0 : layoutTitle.getLineCount();

                    // Opens the overlay only when the last shown line is cut off. For example, if
                    // the description shows 2 lines and the second ends in an ellipsis,
                    // getEllipsisCount(1) is above 0 and the overlay opens. The title is checked
                    // only when the description is not truncated.
                    if (linesDescription > 0 && layoutDescription.getEllipsisCount(linesDescription - 1) > 0) {
                        toggleFullDescription(true);
                    } else if (linesTitle > 0 && layoutTitle.getEllipsisCount(linesTitle - 1) > 0) {
                        toggleFullDescription(true);
                    }
                }
            });

            rlContainerFullDescription.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first touch on the open overlay closes it through onBackPressed. While
                    // the overlay is visible, including during its fade-out, every touch is
                    // consumed and none reaches the views beneath.
                    return onBackPressed() || rlContainerFullDescription.getVisibility() == View.VISIBLE;
                }
            });
        }

        return view;
    }

    /**
     * Also called by the activity on Back. It returns true when it closed the open overlay, which
     * tells the activity not to handle Back itself.
     */
    public boolean onBackPressed() {
        if (rlContainerFullDescription.getVisibility() == View.VISIBLE) {
            toggleFullDescription(false);
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager calls this whenever the page gains or loses current status, so zoom is reset
        // in both directions. ivImage is null when the hint arrives before the view exists.
        if (ivImage != null) {
            ivImage.resetZoom();
        }

        if (isVisibleToUser && ivImage != null) {
            // Reloads the picture each time the page becomes current, in the same way as
            // onCreateView.
            if (TextUtils.isEmpty(image.getDataUrl())) {
                Picasso.with(getContext())
                        .load(image.getUrl())
                        .into(ivImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                ivPlaceholder.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                final byte[] dataUrl = Base64.decode(image.getDataUrl(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(dataUrl, 0, dataUrl.length);
                ivImage.setImageBitmap(bitmap);
                ivPlaceholder.setVisibility(View.GONE);
            }

            if (visibilityCallback != null) {
                // Pages kept alive off screen missed earlier toggles. The bar is therefore snapped
                // to the shared state with no animation, and any open overlay is faded out and set
                // GONE.
                rlContainerBottom.animate().alpha(visibilityCallback.areControlsShown() ? 1f : 0f).setDuration(0);
                rlContainerFullDescription.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlContainerFullDescription.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_share) {
            // Before Android 6.0 the write permission is granted at install time, so the share
            // starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    fireShareIntent();
                } else if(visibilityCallback != null) {
                    // The activity stores this callback and calls it from
                    // onRequestPermissionsResult; a refusal ends the share without any message.
                    visibilityCallback.requestStoragePermission(new ICallback() {
                        @Override
                        public void callback(boolean permissionGranted) {
                            if (permissionGranted) {
                                fireShareIntent();
                            }
                        }
                    });
                }
            } else {
                fireShareIntent();
            }

            // The item is reported as handled even while the permission answer is still pending.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fireShareIntent() {
        // Follows the same choice as display: URL images are fetched again through Picasso into a
        // Target, and Base64 images are decoded in place. Both paths then run the same
        // save-and-share steps.
        if (TextUtils.isEmpty(image.getDataUrl())) {
            shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Below KitKat, the camera folder under external storage is created first if
                    // missing; the result of mkdirs is ignored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/CAMERA");
                        if (!f.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            f.mkdirs();
                        }
                    }

                    // Untitled images get a fixed prefix plus the current time in milliseconds, so
                    // repeated shares produce different titles.
                    String defaultTitle = "chayns®img_" + System.currentTimeMillis();
                    String title = !TextUtils.isEmpty(image.getTitle()) ? image.getTitle() : defaultTitle;
                    // Writes the bitmap into the media store and returns its content URI as a
                    // string. On null, nothing is shared.
                    String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, title, null);
                    if (url != null) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // A non-null description is sent along as text, even when it is empty.
                        if (image.getDescription() != null) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, image.getDescription());
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.menu_item_share)));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso delivers the bitmap to the target on the main thread, so the media store
            // write also runs there.
            Picasso.with(getContext()).load(image.getUrl()).into(shareTarget);
        } else {
            // In this branch the decode and the media store write run synchronously inside the
            // menu handler.
            final byte[] dataUrl = Base64.decode(image.getDataUrl(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(dataUrl, 0, dataUrl.length);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                File f = new File(Environment.getExternalStorageDirectory(), "DCIM/CAMERA");
                if (!f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.mkdirs();
                }
            }

            String defaultTitle = "chayns®img_" + System.currentTimeMillis();
            String title = !TextUtils.isEmpty(image.getTitle()) ? image.getTitle() : defaultTitle;
            String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, title, null);
            if (url != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (image.getDescription() != null) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, image.getDescription());
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.menu_item_share)));
            }
        }
    }

    /**
     * Cross-fades the bottom bar and the overlay in opposite directions and hides the toolbar
     * while the overlay is open. The bar is only faded, never set GONE, whereas the overlay is set
     * VISIBLE before fading in and GONE after fading out.
     */
    private void toggleFullDescription(final boolean show) {
        rlContainerBottom.animate().alpha(show ? 0f : 1f);
        rlContainerFullDescription.animate().alpha(show ? 1f : 0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    rlContainerFullDescription.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    rlContainerFullDescription.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (visibilityCallback != null) {
            visibilityCallback.toggleToolbar(!show);
        }
    }

    private Runnable showHideDescriptionRunnable = new Runnable() {
        @Override
        public void run() {
            // Ignored while the overlay is open. The bar's alpha is chosen from the state before
            // toggleToolbar flips it: with controls shown, the bar fades to 0 and the toolbar
            // hides, and the reverse happens when they are hidden.
            if (rlContainerFullDescription.getVisibility() == View.GONE) {
                rlContainerBottom.animate().alpha(visibilityCallback.areControlsShown() ? 0f : 1f);
                if (visibilityCallback != null) {
                    visibilityCallback.toggleToolbar(!visibilityCallback.areControlsShown());
                }
            }
        }
    };

    class OnControlsTouchListener implements View.OnTouchListener {

        /**
         * Each listener gets its own detector, so the image area and the bottom bar track their
         * gestures separately.
         */
        private final GestureDetector gestureDetector;

        public OnControlsTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * No-op hooks for subclasses. Despite its name, onDownTouch runs on a confirmed single
         * tap, and cancelTouch runs on a fling or double tap.
         */
        public void onDownTouch() {

        }

        public void cancelTouch() {

        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event keeps later events of the gesture coming to
                // this listener; without it, no tap or fling would be recognised.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelTouch();
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout passes without a second tap.
                onDownTouch();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                cancelTouch();
                return super.onDoubleTap(e);
            }
        }
    }

    /**
     * Implemented by the host activity, which shares the controls state and the permission request
     * across all pages.
     */
    interface IVisibilityCallback {

        void toggleToolbar(boolean show);

        boolean areControlsShown();

        void requestStoragePermission(ICallback callback);

    }

}

/*
 * Collects a list of images and a start index, then launches the full-screen slider activity with
 * both passed as intent extras. Instances come only from the static Builder methods, because the
 * constructor is private. Callers may then append images with add and adjust the start index
 * before calling start. The list and index are read once, at start, so later changes to the object
 * do not reach an activity that is already running.
 */
package com.Renrivo.android.slidernine;

import android.content.Context;
import android.content.Intent;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SliderNine {

    // Never null, because it is initialised here and the builder replaces it only with a non-null
    // list. The builder keeps the caller's list itself, so add also appends to that caller-owned
    // list.
    private ArrayList<Image> images = new ArrayList<>();
    private int startPosition;

    /**
     * A builder class for a new SliderNine object
     *
     */
    public static class Builder {

        /**
         * Returns a simple object for adding images with {@link #add(ArrayList)} or {@link #add(Image)}
         *
         * @return The object
         */
        public static SliderNine build() {
            return new SliderNine();
        }

        /**
         * Returns a object with a given array of images
         *
         * @param images The array with the images
         * @return The object
         */
        public static SliderNine build(ArrayList<Image> images) {
            SliderNine sliderNine = new SliderNine();
            if (images != null) {
                sliderNine.images = images;
            }
            return sliderNine;
        }

        /**
         * Returns a object with a given array of images and the ability to set a start position
         *
         * @param startPosition Start position in the array, falls back to 0 if it is out of range
         * @param images The array with the images
         * @return The object
         */
        public static SliderNine build(ArrayList<Image> images, int startPosition) {
            SliderNine sliderNine = new SliderNine();
            if (images != null) {
                sliderNine.images = images;
            }
            // Positions at or past the end fall back to 0; for example, with 3 images a start
            // position of 3 becomes 0, while 2 is kept.
            if (sliderNine.images == null || sliderNine.images.size() <= startPosition) {
                startPosition = 0;
            }
            sliderNine.startPosition = startPosition;
            return sliderNine;
        }

    }

    private SliderNine() {
        super();
    }

    /**
     * Add a Image object to the array
     *
     * @param image The Image object
     */
    public void add(Image image) {
        if (image != null) {
            images.add(image);
        }
    }

    /**
     * Append a list of images to the array
     *
     * @param images The array with new images
     */
    public void add(ArrayList<Image> images) {
        if (images != null) {
            this.images.addAll(images);
        }
    }

    /**
     * Set the start position in the array
     *
     * @param position Start position
     */
    public void setStartPosition(int position) {
        // Out-of-range positions are ignored and the previous index is kept. For example, with 2
        // images, setStartPosition(5) changes nothing. With an empty list every position is
        // rejected, so add images before setting the index.
        if (images == null || images.size() <= position) {
            return;
        }
        this.startPosition = position;
    }

    /**
     * Start the SliderNine with given arguments
     *
     * @param context A context for starting a new Intent
     */
    public void start(Context context) {
        Intent intent = new Intent(context, SliderNineActivity.class);
        // Both keys are read back by the activity in onCreate; the index is not checked again
        // there.
        intent.putExtra(SliderNineActivity.INTENT_IMAGE_DATA, images);
        intent.putExtra(SliderNineActivity.INTENT_START_POSITION, startPosition);
        context.startActivity(intent);
    }

    // Switches logging on the Picasso instance obtained for the context, which affects every load
    // through that instance, not only the slider's.
    public void setDebug(boolean debug, Context context) {
        Picasso.with(context).setLoggingEnabled(debug);
    }
}

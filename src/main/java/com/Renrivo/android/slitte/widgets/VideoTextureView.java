/*
 * Plays a looping video from a file path in a TextureView and scales it to cover the whole view.
 * The view is its own surface listener: when the texture becomes available it wraps it in a
 * Surface and calls start(). start() builds a MediaPlayer through setMediaPlayer, which reads the
 * video size and prepares asynchronously until onPrepared begins playback. mCurrentState decides
 * whether start() reuses or rebuilds the player, and destroy() plus the texture-destroyed callback
 * release both player and Surface. Without a path set through setVideoPath, start() plays nothing.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final String TAG = "VideoTextureView";

    private MediaPlayer mediaPlayer;

    private String videoPath;

    private float videoHeight;
    private float videoWidth;

    private Surface surface;

    /**
     * This is the player state as far as this class knows it. start(), pause(), stop() and
     * destroy() branch on it through isInPlaybackState.
     */
    private int mCurrentState = STATE_IDLE;

    private boolean sourceChanged;

    public VideoTextureView(Context context) {
        super(context);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setVideoPath(String videoPath, boolean forceChange) {
        Log.e(TAG,"setVideoPath()");
        // && binds tighter than ||, so the flag is raised when a previous path exists and differs
        // ignoring case, or when forceChange is true. The first path set with forceChange false
        // leaves it clear.
        if (this.videoPath != null && !this.videoPath.equalsIgnoreCase(videoPath) || forceChange) {
            sourceChanged = true;
        }
        this.videoPath = videoPath;
    }

    private void init() {
        Log.e(TAG, "init()");
        setSurfaceTextureListener(this);
    }

    public void start() {
        Log.e(TAG, "start()");
        if( videoPath != null ) {
            // A changed source always gets a fresh player. An unchanged one is kept only while
            // PREPARED, PLAYING or COMPLETED, so a paused, idle, preparing or failed player is
            // released and rebuilt, playing again from the beginning.
            if( sourceChanged && mediaPlayer != null ) {
                destroy();
                setMediaPlayer();
            } else if( mediaPlayer == null ) {
                setMediaPlayer();
            } else {
                if( !isInPlaybackState() ) {
                    destroy();
                    setMediaPlayer();
                }
            }
        }
        // The flag is cleared even when no path is set, so this call consumes any pending change.
        sourceChanged = false;
    }

    public void resume() {
        Log.e(TAG, "resume()");
        // Only a player paused through pause() continues here; start() would rebuild it instead.
        // The transform is reapplied in case the view was resized in the meantime.
        if( mediaPlayer != null && mCurrentState == STATE_PAUSED ) {
            mediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            updateVideoSize();
        }
    }

    public void pause() {
        Log.e(TAG, "pause()");
        if( mediaPlayer != null ) {
            // A player that is still preparing is not paused here, so its onPrepared callback
            // starts playback anyway.
            if( isInPlaybackState() ) {
                if( mCurrentState != STATE_PAUSED ) {
                    mCurrentState = STATE_PAUSED;
                    mediaPlayer.pause();
                }
            }
        }
    }

    public void stop() {
        Log.e(TAG, "stop()");
        if (mediaPlayer != null) {
            if( isInPlaybackState() ) {
                mediaPlayer.stop();
            }
            mCurrentState = STATE_IDLE;
            // reset() keeps the player object but returns it to idle. The next start() finds an
            // idle player and replaces it.
            mediaPlayer.reset();
        }
    }

    public void destroy() {
        Log.e(TAG, "destroy()");
        if (mediaPlayer != null) {
            if( isInPlaybackState() ) {
                mediaPlayer.stop();
            }
            mCurrentState = STATE_IDLE;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureAvailable()");
        this.surface = new Surface(surface);

        // A player that is already playing is moved onto the new Surface. Any other player is
        // rebuilt by start() with this Surface.
        if (isInPlaybackState() && mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }
        start();
        updateVideoSize();
    }

    private void setMediaPlayer() {
        Log.e(TAG, "setMediaPlayer()");
        // The size is read before the player is set up. surface is still null here if start() ran
        // before the texture was available.
        calculateVideoSize();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            // The player stays in place in the error state, which start() treats as not playing
            // and rebuilds.
            mCurrentState = STATE_ERROR;
            return;
        }

        mediaPlayer.setSurface(surface);
        // With looping on, playback wraps to the start at the end of the file instead of
        // completing.
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        mCurrentState = STATE_PREPARING;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged()");
        updateVideoSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureDestroyed()");
        destroy();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; the Surface
        // wrapper made here was released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void calculateVideoSize() {
        Log.e(TAG, "calculateVideoSize()");
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // extractMetadata can return null, which parseFloat rejects. The catch then keeps the
            // previous sizes, which are 0 before any successful read.
            videoHeight = Float.parseFloat(height);
            videoWidth = Float.parseFloat(width);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        updateVideoSize();
    }

    private void updateVideoSize() {
        Log.e(TAG, "updateVideoSize()");
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // With both sizes still 0 this is 0/0, which is NaN, so both comparisons below fail and
        // the scale stays 1:1.
        float videoAspect = videoWidth / videoHeight;
        float viewAspect = (float) getWidth() / getHeight();

        // scale up the narrower side so the video fills the view
        if (videoAspect > viewAspect) {
            // TextureView stretches frames to fill the view, so the wider axis is scaled back out
            // to restore the aspect ratio, and the overflow is cropped. For example, a 1920x1080
            // video (1.78) in a 1000x1000 view (1.0) gets scaleX 1.78, cropped equally left and
            // right about the centre pivot.
            scaleX = videoAspect / viewAspect;
        } else if (viewAspect > videoAspect) {
            scaleY = viewAspect / videoAspect;
        }
        int pivotX = getWidth() / 2;
        int pivotY = getHeight() / 2;

        Matrix matrix = new Matrix();

        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        setTransform(null);
        setTransform(matrix);
    }

    private boolean isInPlaybackState() {
        Log.e(TAG, "isInPlaybackState()");
        // This is true only for PREPARED, PLAYING or PLAYBACK_COMPLETED with a live player.
        return ( mediaPlayer != null &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_PAUSED &&
                mCurrentState != STATE_PREPARING );
    }
}

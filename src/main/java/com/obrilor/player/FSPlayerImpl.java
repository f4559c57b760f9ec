/*
 * Implements the player on top of an FSMediaPlayer, a MediaPlayer subclass, drawing to either a
 * SurfaceHolder or a Surface given at construction. play() stores the path and headers and calls
 * openVideoUseFFmpegPlayer, which releases any previous player, wires this object's listeners and
 * starts asynchronous preparation. The prepared listener sets isPrepared, which gates start() and
 * the size, duration and position getters. The other listeners cache the size and buffer percent
 * and forward events to the FSPlayerCallback. Most public methods synchronize on this instance,
 * and resetFlags clears cached state whenever a source is opened or playback is reset or released.
 */
package com.obrilor.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obrilor.player.core.FSMediaPlayer;

import java.util.Map;

public class FSPlayerImpl extends FSPlayer {

    private final String TAG = "FSPlayerImpl";
    /**
     * Cached picture size and duration; 0 means not yet read, so the getters query the player and
     * keep the first positive value.
     */
    private int videoWidth;
    private int videoHeight;
    private int duration;
    /**
     * Set only by preparedListener and cleared by resetFlags; while false, start() does nothing
     * and the getters return defaults.
     */
    private boolean isPrepared;
    private boolean isCanSeek;
    private boolean isStarted;
    /**
     * Set once a size-change event reports both sides above 1; it stops onPrepared from reporting
     * a height-only size after that.
     */
    private boolean isNotifySizeChange;
    /**
     * Last buffering percent from the player, 0 to 100, used by getBufferedPosition.
     */
    private int bufPercentage;
    private Type mPlayerType;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mPlayer;
    private FSPlayerCallback callback;
    /**
     * Kept after play() so the error fallback can reopen the same source; release() sets it to
     * null.
     */
    private String playSource;
    private Map<String, String> playHeaders;
    private Surface mSurface;
    private Context mCtx;

    /**
     * Either this constructor or the next one is used, so exactly one of mSurface and
     * surfaceHolder is set; openVideoUseFFmpegPlayer prefers the holder.
     */
    public FSPlayerImpl(FSPlayerCallback callback, Surface surface, Context ctx) throws Exception {
        if (callback == null) {
            throw new Exception("param callback must not be null");
        }
        if (surface == null) {
            throw new Exception("param surface must not be null");
        }
        if (ctx == null) {
            throw new Exception("param context must not be null");
        }
        this.callback = callback;
        this.mSurface = surface;
        this.mPlayerType = Type.TYPE_SOFT;
        this.mCtx = ctx;
    }


    /**
     * The player type is set to TYPE_SOFT here whatever playerType is passed.
     */
    public FSPlayerImpl(FSPlayerCallback callback, SurfaceHolder holder, Type playerType, Context ctx) throws Exception {
        if (callback == null) {
            throw new Exception("param callback must not be null");
        }
        if (holder == null) {
            throw new Exception("param holder must not be null");
        }
        if (ctx == null) {
            throw new Exception("param context must not be null");
        }
        this.callback = callback;
        this.surfaceHolder = holder;
        this.mPlayerType = Type.TYPE_SOFT;
        this.mCtx = ctx;
    }

    @Override
    public void play(String path, int position) throws Exception {
        // Without headers, setDataSource receives null for them.
        play(path, null, position);
    }

    @Override
    public void play(String path, Map<String, String> headers, int position) throws Exception {
        Log.d(TAG, "enter play()");
        synchronized (this) {
            // Only an empty or null path throws; opening failures arrive later through
            // callback.onError.
            if (TextUtils.isEmpty(path)) {
                throw new Exception("param path must not be null");
            }
            playSource = path;
            playHeaders = headers;
            openVideoUseFFmpegPlayer();
        }
    }

    @Override
    public void reset() {
        Log.d(TAG, "enter reset()");
        synchronized (this) {
            // Flags are cleared first, so getters return their defaults even while the player
            // below is being stopped.
            resetFlags(true);
            if (null != mPlayer) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.setDisplay(null);
                // The system player is reset and kept for reuse, while the software player is
                // released and dropped; the next play() builds a new one either way.
                if (Type.TYPE_SYSTEM == mPlayerType) {
                    mPlayer.reset();
                } else {
                    mPlayer.release();
                    mPlayer = null;
                }
            }

        }
    }

    @Override
    public void release() {
        Log.d(TAG, "enter release()");
        // The release runs on its own thread, so mPlayer is cleared some time after this method
        // returns, not on return. A play() in between has already released this player and opened
        // a new one, which the thread then leaves alone.
        final MediaPlayer player = mPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FSPlayerImpl.this) {
                    if (player != mPlayer) {
                        return;
                    }
                    resetFlags(true);
                    isPrepared = false;
                    playSource = null;
                    if (null != mPlayer) {
                        mPlayer.release();
                        mPlayer = null;
                    }
                }
            }
        }).start();
    }

    @Override
    public void start() {
        Log.e(TAG, "enter start(). isStarted=" + isStarted + ", isPrepared=" + isPrepared + ", mPlayer=" + mPlayer);
        synchronized (this) {
            // Before onPrepared has run this call is silently ignored, so callers start after
            // callback.onPrepare.
            if (null != mPlayer && isPrepared) {
                // isStarted keeps a second start() from reaching the player while it is already
                // running.
                if (isStarted) {
                    Log.e(TAG, "is Playing");
                } else {
                    mPlayer.start();
                    isStarted = true;
                }
            }
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "enter pause()");
        synchronized (this) {
            if (isPrepared) {
                if(null != mPlayer) {
                    // isStarted covers the case where the player has been started but does not yet
                    // report isPlaying.
                    if (mPlayer.isPlaying() || isStarted) {
                        isStarted = false;
                        mPlayer.pause();
                    }
                }
            }
        }
    }

    @Override
    public void seek(int pos) {
        Log.d(TAG, "enter seek()");
        synchronized (this) {
            // Negative positions are ignored; the value goes straight to MediaPlayer.seekTo, in
            // milliseconds, and is not checked against the duration.
            if (0 <= pos) {
                if ((null != mPlayer)) {
                    Log.d(TAG, "seekTo(" + pos + ")");
                    mPlayer.seekTo(pos);
                }
            }

        }
    }

    @Override
    public boolean isAvailable() {
        synchronized (this) {
            return isPrepared;
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (this) {
            boolean playing = false;
            try {
                // Reports true only after start() has run; any exception from the player's
                // isPlaying is caught and reported as false.
                if (null != mPlayer && isStarted) {
                    playing = mPlayer.isPlaying();
                }
            } catch (Exception e) {
            }
            return playing;
        }
    }

    @Override
    public int getVideoWidth() {
        synchronized (this) {
            // -1 signals that no source is prepared; 0 from the player is not cached, so it is
            // queried again next time.
            if (!isPrepared) {
                return -1;
            }
            if (videoWidth > 0) {
                return videoWidth;
            }
            videoWidth = mPlayer.getVideoWidth();
            return videoWidth;
        }
    }

    @Override
    public int getVideoHeight() {
        synchronized (this) {
            if (!isPrepared) {
                return -1;
            }
            if (videoHeight > 0) {
                return videoHeight;
            }
            videoHeight = mPlayer.getVideoHeight();
            return videoHeight;
        }
    }

    @Override
    public int getDuration() {

        synchronized (this) {
            // 0 means no duration is known yet, as for a source not yet prepared.
            if ((null == mPlayer) || !isPrepared) {
                return 0;
            }

            if (duration > 0) {
                return duration;
            }

            duration = mPlayer.getDuration();
            return duration;
        }
    }

    @Override
    public int getCurrentPosition() {
        synchronized (this) {
            int pos = 0;
            if (null == mPlayer || !isPrepared) {
                return pos;
            }

            // Read live from the player on each call rather than cached.
            pos = mPlayer.getCurrentPosition();
            return pos;
        }
    }

    @Override
    public boolean isSoftPlayer() {
        return mPlayerType != Type.TYPE_SYSTEM;
    }

    @Override
    public int getBufferedPosition() {
        if (!isPrepared) {
            return 0;
        }
        // Scales the last buffer percent by the duration in integer milliseconds, for example 40 *
        // 250000 / 100 = 100000.
        return bufPercentage * getDuration() / 100;
    }

    @Override
    public void destroy() {
        synchronized (this) {
            // release() starts a thread that waits for this lock, so the player is freed only
            // after destroy returns.
            release();
            mCtx = null;
        }
    }

    public interface MsgError {
        /**
         * Reported through onError when opening a source throws.
         */
        public static final int MSG_SET_MATERIAL_ERROR = 400;
        public static final int MSG_VIDEO_DURATION_ERROR = 402;
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(final android.media.MediaPlayer mp) {
            // This listener does not take the lock; it runs when the player finishes asynchronous
            // preparation.
            isPrepared = true;
            if (mPlayerType != Type.TYPE_SYSTEM) {
                if (null != surfaceHolder) {
                    // The display is set again once prepared, when a holder is in use and the type
                    // is not TYPE_SYSTEM.
                    mPlayer.setDisplay(surfaceHolder);
                }
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Any width above 1 is reported on its own, while a height above 1 with width at most
            // 1 is reported only before a size-change event. For example, 1280x720 is reported,
            // while 0x720 after a size change is not.
            if (videoWidth > 1 || (videoHeight > 1 && !isNotifySizeChange)) {
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }
            int playTime = mp.getDuration();
            // A duration of 0 or less, as for a stream without a known length, marks the source as
            // not seekable.
            if (0 >= playTime) {
                isCanSeek = false;
            } else {
                isCanSeek = true;
            }
            callback.onPrepare();
        }
    };

    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            callback.onSeekComplete();
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored before forwarding so getBufferedPosition reflects the latest value.
            bufPercentage = percent;
            callback.onBufferingUpdate(percent);
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError() WHAT=" + what + ",extra=" + extra);
            // the system decoder failed: fall back to the software player
            if (mPlayerType == Type.TYPE_SYSTEM) {
                callback.onSwitchPlayer(Type.TYPE_SOFT, what, extra);
                openVideoUseFFmpegPlayer();
            } else {
                callback.onError(what, extra);
            }
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        }
    };

    MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            Log.d(TAG, "what=" + what + ",extra=" + extra);
            callback.onInfo(what, extra);
            // Returning true marks the info event as handled.
            return true;
        }
    };

    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp,
                                       int width, int height) {
            // The size is read back from the player rather than from the listener's arguments.
            int tmpWidth = mp.getVideoWidth();
            int tmpHeight = mp.getVideoHeight();
            // Sizes with a side of 1 or less are ignored and do not change the cached size.
            if (tmpWidth > 1 && tmpHeight > 1) {
                if (null != surfaceHolder) {
                    // Fixes the surface buffer to the video's own size.
                    surfaceHolder.setFixedSize(tmpWidth, tmpHeight);
                }
                videoWidth = tmpWidth;
                videoHeight = tmpHeight;
                isNotifySizeChange = true;
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            Log.i(TAG, "PLAY OVER");
            callback.onComplete();
        }
    };

    private void openVideoUseFFmpegPlayer() {
        Log.e(TAG, "openVideoUseFFmpegPlayer()");
        try {
            // After release() has cleared playSource, an error-driven reopen stops here.
            if (null == playSource) {
                return;
            }

            // Clears cached size, duration and flags so the getters do not report values from the
            // previous source.
            resetFlags(false);

            // Every branch ends with a new FSMediaPlayer of type TYPE_SOFT; an existing player is
            // stopped if playing, then released before the new one is made.
            if (null == mPlayer) {
                mPlayer = new FSMediaPlayer(mCtx);
                mPlayer.reset();
                mPlayerType = Type.TYPE_SOFT;
            } else {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }

                if (mPlayerType == Type.TYPE_SYSTEM) {
                    mPlayer.release();
                    mPlayer = new FSMediaPlayer(mCtx);
                    mPlayer.reset();
                    mPlayerType = Type.TYPE_SOFT;
                } else {
                    mPlayer.release();
                    mPlayer = new FSMediaPlayer(mCtx);
                    mPlayer.reset();
                }
            }
            // All listeners are attached before setDataSource and prepareAsync, so the prepared
            // and error events of this source reach this object.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
            mPlayer.setOnCompletionListener(completionListener);
            mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mPlayer.setOnErrorListener(errorListener);
            mPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mPlayer.setOnInfoListener(onInfoListener);
            mPlayer.setOnPreparedListener(preparedListener);

            Uri uri = Uri.parse(playSource);
            Log.e(TAG, "openVideoUseFFmpegPlayer() 1.5");
            // playHeaders may be null when play() was called without headers.
            mPlayer.setDataSource(mCtx, uri, playHeaders);
            // The cast is valid because mPlayer was just assigned an FSMediaPlayer above.
            if (null != surfaceHolder) {
                mPlayer.setDisplay(surfaceHolder);
            } else if (mSurface != null) {
                ((FSMediaPlayer) mPlayer).setDisplaySurface(mSurface);
            }
            mPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; isPrepared becomes true only when preparedListener runs.
            mPlayer.prepareAsync();
            Log.e(TAG, "openVideoUseFFmpegPlayer() 2");
        } catch (Throwable e) {
            // Failures, a missing native library too, are reported through the callback, not
            // thrown, so play() throws only for an empty path.
            callback.onError(MsgError.MSG_SET_MATERIAL_ERROR, 0);
            Log.e(TAG, "openVideoUseFFmpegPlayer() " + e);
        }
        Log.e(TAG, "openVideoUseFFmpegPlayer() 3");
    }

    /**
     * Leaves mPlayer, playSource and the player type unchanged; callers decide those separately.
     */
    private void resetFlags(boolean isClearHistory) {
        Log.d(TAG, "resetFlags()");

        videoWidth = 0;
        videoHeight = 0;
        duration = 0;
        isPrepared = false;
        isStarted = false;
        isCanSeek = false;
        isNotifySizeChange = false;
        bufPercentage = 0;


    }
}

package com.obrilor.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obrilor.player.log.LogHelper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * MediaPlayer backed by the native fsplayer library.
 * 
 * <p>
 * Events posted from native code are delivered to the registered listeners
 * through a Handler running on the Looper of the creating thread, or on the
 * main Looper if the creating thread has none.
 * </p>
 */
public class FSMediaPlayer extends MediaPlayer {
	private static final String TAG = "FSMediaPlayer";
	//===========================================================
	// message types posted from native code
	private final int MEDIA_NOP = 0;
	/**
	 * These codes are compared with msg.what in EventHandler. Native code posts them through
	 * postEventFromNative.
	 */
	private final int MEDIA_PREPARED = 1;
	private final int MEDIA_PLAYBACK_COMPLETE = 2;
	private final int MEDIA_BUFFERING_UPDATE = 3;
	private final int MEDIA_SEEK_COMPLETE = 4;
	private final int MEDIA_SET_VIDEO_SIZE = 5;
	private final int MEDIA_ERROR = 100;
	private final int MEDIA_INFO = 200;
	//===========================================================

	// handles kept by the native code
	private int mNativeAudioSink;
	/**
	 * Written by native code. handleMessage() treats mNativeMediaPlayer == 0 as "no player" and
	 * drops the event.
	 */
	private int mNativeMediaPlayer;
	private int mNativeMsgQueue;
	private int mNativeNotifyQueue;
	private int mNativeSurfaceHolder;

	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;
	private boolean mSurfaceHWMode;
	private OnPreparedListener mOnPreparedListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private long mMediaFileDuration;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsScreenOn = false;
	private boolean mStayAwake = false;
	private Context mContext = null;
	private FSMediaPlayer.EventHandler mEventHandler;

	/**
	 * One shared player for getInstance(). releaseInstance() clears it, so the next getInstance()
	 * builds a new one.
	 */
	private static FSMediaPlayer mInstance = null;
	
	static {
		// The library must be loaded before native_init() and before any native method is called.
		// If native_init() throws, for example when the library is missing, it is only logged and
		// the class still loads.
		FSLibraryLoader.loadLibrary();
		
		try {
		    Log.d(TAG, "enter native_init()");
			native_init();
		} catch (Throwable e) {
			LogHelper.e(TAG, "native_init error:" + e.toString());
		}
	}

	public FSMediaPlayer(Context context) {
		mContext = context;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			// Events are handled on the creating thread's Looper. Threads without one use the main
			// Looper.
			mEventHandler = new FSMediaPlayer.EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new FSMediaPlayer.EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		// Native code gets only a WeakReference, so its callbacks do not keep this player
		// reachable. postEventFromNative() unwraps it.
		native_setup(new WeakReference<FSMediaPlayer>(this));
		
		registerCodec();
	}

	/**
	 * The context is used only when the first call creates the player. Later calls return that
	 * same player whatever context they pass.
	 */
	public static FSMediaPlayer getInstance(Context context, boolean loadLib) {
		if (null == mInstance) {
			synchronized (FSMediaPlayer.class) {
				if (null == mInstance) {
					mInstance = new FSMediaPlayer(context);
				}
			}
		}

		return mInstance;
	}

	public static void releaseInstance() {
		if (null != mInstance) {
			mInstance.release();
			mInstance = null;
		}
	}

	/**
	 * Sets the total duration of the media file.
	 */
	public void setMediaFileDuration(long duration) {
		mMediaFileDuration = duration;
	}

	/**
	 * Returns the total duration of the media file as last set.
	 */
	public long getMediaFileDuration() {
		return mMediaFileDuration;
	}

	/**
	 * Set SurfaceView to be accelerate
	 */
	private void setSurfaceHWMode(boolean bHWMode) {
		mSurfaceHWMode = bHWMode;
		// Before Honeycomb, push buffers had to be requested on the holder. From Honeycomb on,
		// setType() is ignored by the platform.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mSurfaceHolder != null) {
			mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS
			                                      : SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
	}

	/**
	 * Sets the {@link SurfaceHolder} to use for displaying the video portion of
	 * the media. A null surface holder removes the surface previously set.
	 * 
	 * @param sh
	 *            the SurfaceHolder to use for video display
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		if (null != sh) {
			mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS
			                                      : SurfaceHolder.SURFACE_TYPE_NORMAL);
			mSurface = sh.getSurface();
		} else {
			mSurface = null;
		}
		// _setVideoSurface() takes no argument, so mSurface must be assigned before this call.
		_setVideoSurface();
		updateSurfaceScreenOn();
		Log.e(TAG, "_setVideoSurface1 " + mSurface);
	}

	/**
	 * Sets the {@link Surface} to use for displaying the video portion of the
	 * media.
	 * 
	 * @param surface
	 *            the Surface to use for video display
	 */
	public void setDisplaySurface(Surface surface) {
		// mSurfaceHolder is left unchanged, so keep-screen-on still follows any holder given to
		// setDisplay().
		mSurface = surface;
		_setVideoSurface();
		updateSurfaceScreenOn();
		Log.e(TAG, "_setVideoSurface2 " + mSurface);
	}

	/**
	 * Sets the data source as a content Uri. File Uris and Uris without a
	 * scheme are passed as a path, all others as the full Uri string.
	 * 
	 * @param uri
	 *            the Uri of the content you want to play
	 */
	public void setDataSource(Uri uri) throws IOException,
	        IllegalArgumentException, SecurityException, IllegalStateException {
		final String scheme = uri.getScheme();
		if (null == scheme || scheme.equals("file")) {
			setDataSource(uri.getPath(), "");
		} else {
			setDataSource(uri.toString(), "");
		}
	}

	/**
	 * Sets the data source as a content Uri.
	 * 
	 * @param context
	 *            the Context to use when resolving the Uri
	 * @param uri
	 *            the Uri of the content you want to play
	 * @param headers
	 *            the headers to be sent together with the request for the
	 *            data; ignored for file Uris
	 */
	@Override
	public void setDataSource(Context context, Uri uri,
	        Map<String, String> headers) throws IOException,
	        IllegalArgumentException, SecurityException, IllegalStateException {
		final String scheme = uri.getScheme();
		if (null == scheme || scheme.equals("file")) {
			setDataSource(uri.getPath(), "");
			return;
		}

		// Each header becomes one line. For example, {"Range": "bytes=0-"} becomes "Range:
		// bytes=0-\r\n". A null or empty map sends "".
		if ((null != headers) && (headers.size() > 0)) {
			StringBuffer headersStringBuffer = new StringBuffer();
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				headersStringBuffer.append(entry.getKey()).append(": ")
				        .append(entry.getValue()).append("\r\n");
			}
			setDataSource(uri.toString(), headersStringBuffer.toString());
		} else {
			setDataSource(uri.toString(), "");
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException,
	        IllegalArgumentException, SecurityException, IllegalStateException {
		// The context is not used; the Uri is resolved the same way as setDataSource(Uri).
		setDataSource(uri);
	}

	/**
	 * Get surfaceholder accelerate mode
	 */
	public boolean getSurfaceHWMode() {
		return mSurfaceHWMode;
	}

	/**
	 * Sets the data source (file-path or URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the URL
	 * @param headers
	 *            the headers associated with the request, one
	 *            "key: value\r\n" line per header
	 */
	public native void setDataSource(String path, String headers)
	        throws IOException, IllegalArgumentException, IllegalStateException;

	/**
	 * Sets the data source (FileDescriptor) to use.
	 * 
	 * @param fd
	 *            the FileDescriptor for the file you want to play
	 */
	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
	        IllegalArgumentException, IllegalStateException {
		// intentionally less than LONG_MAX
		setDataSource(fd, 0, 0x7ffffffffffffffL);
	}

	/**
	 * Sets the data source (FileDescriptor) to use: length bytes from offset. The caller may close
	 * the descriptor once this returns.
	 */
	@Override
	public native void setDataSource(FileDescriptor fd, long offset, long length)
	        throws IOException, IllegalArgumentException, IllegalStateException;

	/**
	 * Prepares the player for playback, synchronously.
	 */
	@Override
	public native void prepare() throws IOException, IllegalStateException;

	/**
	 * Prepares the player for playback, asynchronously.
	 */
	@Override
	public native void prepareAsync() throws IllegalStateException;

	/**
	 * Starts or resumes playback.
	 */
	@Override
	public void start() throws IllegalStateException {
		// The wake lock and screen-on state are taken before native playback starts. pause() and
		// stop() drop them before their native call.
		stayAwake(true);
		_start();
	}

	@Override
	public native void setAudioStreamType(int streamtype);

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * Register a callback to be invoked when the status of a network stream's
	 * buffer has changed.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Register a callback to be invoked when an error has happened during an
	 * asynchronous operation.
	 * 
	 */
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * Register a callback to be invoked when an info/warning is available.
	 * 
	 */
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
	
	/**
	 * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// The holder is touched only when the value actually changes.
		if (mIsScreenOn != screenOn) {
			mIsScreenOn = screenOn;
			
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Returns the width of the video.
	 */
	@Override
	public native int getVideoWidth();

	/**
	 * Returns the height of the video.
	 */
	@Override
	public native int getVideoHeight();

	@Override
	public native boolean isPlaying();

	/**
	 * Pauses playback. Call start() to resume.
	 */
	@Override
	public void pause() throws IllegalStateException {
		stayAwake(false);
		_pause();
	}

	/**
	 * Gets the current playback position.
	 * 
	 * @return the current position in milliseconds
	 */
	@Override
	public native int getCurrentPosition();

	/**
	 * Gets the duration of the file.
	 * 
	 * @return the duration in milliseconds
	 */
	@Override
	public native int getDuration();

	/**
	 * Seeks to specified time position.
	 * 
	 * @param msec
	 *            the offset in milliseconds from the start to seek to
	 */
	@Override
	public native void seekTo(int msec) throws IllegalStateException;

	/**
	 * Generates a thumbnail in native code.
	 * 
	 * @param srcpath
	 *            the data source path of the media file
	 * @param timeMs
	 *            second argument passed to the native code
	 */
	public native synchronized int generateThumbnail(String srcpath,
	        String timeMs);

	private native void deleteSurface();

    public void nativeCrash() { }

	private native void _start() throws IllegalStateException;

	private native void _stop() throws IllegalStateException;

	private native void _pause() throws IllegalStateException;

	private native void _release();

	private native void _reset();

	private native void _setVideoSurface();

	private static final native void native_init() throws Exception;

	private final native void native_setup(Object mediaplayer_this);

	private final native void native_finalize();

	/**
	 * Called from native code with the reference given to native_setup(). If the player has been
	 * collected or the object is not a WeakReference, the event is dropped. Listeners run on the
	 * handler's Looper thread, not on the native thread.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what,
	        int arg1, int arg2, Object obj) {
		FSMediaPlayer mp = null;
		try {
			mp = (FSMediaPlayer) ((WeakReference) mediaplayer_ref).get();
		} catch (Exception e) {
			LogHelper.e(TAG, "postEventFromNative() " + e.toString());
		}
		
		if (null == mp) {
			return;
		}
		
		// mEventHandler is null only when neither the current nor the main Looper existed at
		// construction, and then events are dropped.
		if (mp.mEventHandler != null) {
			mp.mEventHandler.sendMessage(mp.mEventHandler.obtainMessage(what, arg1, arg2, obj));
		}
	}

	private native void run_notify(int queuenumber);

	private static native void registerCodec();

	@Override
	public void stop() throws IllegalStateException {
		stayAwake(false);
		_stop();
	}

	@Override
	public void release() {
		stayAwake(false);
		// Listeners are cleared before _release(), so events still queued find no listener to
		// call.
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		_release();
		// The platform player that the superclass constructor set up is released too.
		super.release();
		mContext = null;
	}

	@Override
	public void reset() {
		stayAwake(false);
		_reset();
		mVideoWidth = 0;
		mVideoHeight = 0;
		// Drops events still queued from the previous data source.
		mEventHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * mStayAwake is updated even without a wake lock, so keep-screen-on still follows the playback
	 * state.
	 */
	private void stayAwake(boolean awake) {
		if (null != mWakeLock) {
			try {
				if ((awake) && (!mWakeLock.isHeld())) {
					mWakeLock.acquire();
				} else if ((!awake) && (mWakeLock.isHeld())) {
					mWakeLock.release();
				}
			} catch (Exception e) {
				LogHelper.i(TAG, "" + e.toString());
			}
		}
		
		mStayAwake = awake;
		
		updateSurfaceScreenOn();
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		// A lock held under the old mode is re-acquired on the new one, so the awake state carries
		// over a mode change.
		boolean washeld = false;
		if (null != mWakeLock) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
		        .getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm
		        .newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
		                MediaPlayer.class.getName());
		// The lock is not reference counted, so one release() frees it however often it was
		// acquired. stayAwake() also checks isHeld() first.
		mWakeLock.setReferenceCounted(false);

		if (washeld) {
			mWakeLock.acquire();
		}
	}

	private void updateSurfaceScreenOn() {
		if (null != mSurfaceHolder) {
			// The screen stays on only while both setScreenOnWhilePlaying(true) is in effect and
			// playback holds the awake state.
			mSurfaceHolder.setKeepScreenOn(mIsScreenOn && mStayAwake);
		}
	}

	/**
	 * Listeners are read from the outer player when each message is dispatched, so changing a
	 * listener also affects messages already queued.
	 */
	private class EventHandler extends Handler {
		private FSMediaPlayer mMediaPlayer;

		public EventHandler(FSMediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mMediaPlayer.mNativeMediaPlayer == 0) {
				Log.w(TAG, "mediaplayer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			case MEDIA_NOP:
				break;

			case MEDIA_PREPARED:
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(mMediaPlayer);
				break;

			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mMediaPlayer);
				// The wake lock is dropped after the listener has run.
				stayAwake(false);
				break;

			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer,
					        msg.arg1);
				break;
			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null)
					mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				break;
			case MEDIA_SET_VIDEO_SIZE:
				// The size is stored before the listener runs, so the listener already sees the
				// new values.
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
					        msg.arg1, msg.arg2);
				break;
			case MEDIA_ERROR:
				Log.e(TAG, "FSMediaPlayer Error (" + msg.arg1 + "," + msg.arg2
				        + ")");
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
				}
				stayAwake(false);
				break;
			case MEDIA_INFO:
				if (mOnInfoListener != null)
					mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
				break;
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}
}

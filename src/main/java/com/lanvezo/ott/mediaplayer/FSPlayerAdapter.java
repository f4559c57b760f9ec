/*
 * Adapts FSPlayer to IMediaPlayerAdapter: callers store a URL, headers, a bookmark and a
 * SurfaceView or Surface, then playMP creates the player on first use and hands it the URL. The
 * adapter passes itself to FSPlayer.create as the FSPlayerCallback, so player events return
 * through onPrepare, onError and the other callbacks, which forward them to the single
 * OnEventListenerMP with this adapter as the source. When the player is prepared, afterPrepared
 * seeks to any positive bookmark, clears it and starts playback, and onSeekComplete starts
 * playback again after every seek. Most control and query calls catch any Throwable and only log
 * it, so a failure shows up as a default return value or a silent no-op, not an exception.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.player.FSPlayer;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerImpl;

import java.util.HashMap;
import java.util.Map;

public class FSPlayerAdapter implements IMediaPlayerAdapter, FSPlayerCallback {
	private final String TAG = "FSPlayerAdapter";

    /* event listener of mediaplayer's client */
    private OnEventListenerMP mOnEventListenerMP = null;

    /**
     * Null until playMP creates the player, and again after releaseMP. pauseMP, unpauseMP,
     * seekToMP and the time getters call it without a null check, so with no player the
     * NullPointerException is caught and only logged.
     */
    private FSPlayer mFsPlayer;

    private String mUrl = null;
    
    private Map<String, String> mHeaders = null;

    private Context mContext = null;

    private SurfaceView mSurfaceView = null;

    private Surface mSurface = null;

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * The posted runnable reads this field, not its argument, when it runs. A second
     * setDisplayRectMP before the post executes therefore decides which rectangle is applied.
     */
    private Rect mRect = null;

    /**
     * Start position in milliseconds. It is passed to play and sought to again on prepare, then
     * reset to 0.
     */
    private int mBookMarkMS = 0;

    /**
     * Last percentage reported by onBufferingUpdate; 0 until the first update arrives.
     */
    private int mCachePercent=0;

	public FSPlayerAdapter() {
		super();
		utils.LOGD(TAG, "call FSPlayerAdapter()");
	}
	
	/**
	 * Stores the context that loadPlayer passes to FSPlayer.create. With the no-argument
	 * constructor, setContext has to supply it instead.
	 */
	public FSPlayerAdapter(Context context) {
		utils.LOGD(TAG, "call FSPlayerAdapter() context="+ context);
		this.mContext = context;
	}
	

    @Override
    public void setPlayUrlMP(String url,  HashMap<String, String> headers, boolean isLive, boolean isAd) {
        this.mUrl = url;
        utils.LOGD(TAG,  "enter setPlayUrlMP(" + url+ "),isLive = "+isLive );
        if (null == url) {
            return;
        }

        this.mUrl = url;
        this.mHeaders = headers;
    }

    @Override
    public void setDisplayRectMP(Rect rect) {
        this.mRect = rect;
        if ((null != rect) && (null != mSurfaceView)) {
            // The layout change runs inside a post on the view's message queue. Only LinearLayout
            // and FrameLayout parameters are handled, and other parent layouts leave the view
            // unchanged. Example: rect (100,50,740,410) gives left margin 100, top margin 50 and a
            // size of 640x360.
            mSurfaceView.post(new Runnable() {
                public void run() {

                  ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                  
                  if(params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
                        lp.leftMargin = mRect.left;
                        lp.topMargin = mRect.top;
                        lp.width = mRect.width();
                        lp.height = mRect.height();
                        utils.LOGD(TAG, "    call setLayoutParams : " + lp + ", rect="+mRect);
                        mSurfaceView.setLayoutParams(lp);
                  }else  if(params instanceof FrameLayout.LayoutParams) {
                      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                      lp.leftMargin = mRect.left;
                      lp.topMargin = mRect.top;
                      lp.width = mRect.width();
                      lp.height = mRect.height();
                      utils.LOGD(TAG, "    call setLayoutParams : " + lp + ", rect="+mRect);
                      mSurfaceView.setLayoutParams(lp);
                  }
                }
            });
        }
        else {
            utils.LOGD(TAG, "(null == mRect) || (null == mSurfaceView)");
        }
    }

    @Override
    public void setVolumeMP(float leftVolume, float rightVolume) {
    }

    /**
     * A view set here takes precedence over setSurfaceMP in loadPlayer. setDisplayRectMP also
     * needs it.
     */
    @Override
    public void setSurfaceViewMP(SurfaceView surfaceView) {
        utils.LOGD(TAG,  "enter setSurfaceViewMP(" + surfaceView +")");

        mSurfaceView = surfaceView;

        utils.LOGD(TAG,  "leave setSurfaceViewMP.");
    }

    /**
     * The stored holder is never handed to the player; loadPlayer takes the holder from the
     * SurfaceView instead.
     */
    @Override
    public void setSurfaceHolderMP(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }
    
    @Override
    public void setSurfaceMP(Surface surface) { 
    	mSurface = surface;
    }

	/**
	* [Description:setContext] 设置Context实例<br/>
	* @param context
	*/
	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}


    /**
     * Takes effect only if set before playMP, because both play and afterPrepared read it.
     */
    @Override
    public void setBookMark(int ms) {
        this.mBookMarkMS = ms;
    }
    
    @Override
    public void preLoadMP() {
        utils.LOGD(TAG,  "enter preLoadMP()");

        utils.LOGD(TAG,  "leave preLoadMP : mPreloadStatus = ");
    }

    /**
     * loadPlayer either creates the player or pauses the existing one before play receives the
     * URL, headers and bookmark. Playback itself starts later, in onPrepare.
     */
    @Override
    public void playMP() {
        utils.LOGD(TAG, "enter playMP() : mPreloadStatus=");
        try {
            // A null URL becomes an empty string, at which a later playMP without setPlayUrlMP
            // stops too.
            if (TextUtils.isEmpty(mUrl)) {
                utils.LOGD(TAG,  "mUrl is null.");
                mUrl = "";
                utils.LOGD(TAG,  "leave playMP : Url is null. ");
                return;
            }
            loadPlayer();
            // loadPlayer leaves mFsPlayer null when create throws, and the listener has heard
            // onError.
            if(mFsPlayer == null){
                utils.LOGD(TAG,  "leave playMP : mFsPlayer == null. ");
                return;		
            }            
            mFsPlayer.play(mUrl, mHeaders, mBookMarkMS);
        } catch (Throwable e) {
            handleThrowable(e);
        }
        utils.LOGD(TAG,  "leave playMP");
    }

    /**
     * Only pauses the player and keeps it for the next playMP; releaseMP is what destroys it.
     */
    @Override
    public void stopMP() {
        utils.LOGD(TAG,  "enter stopMP");
        try {
            if (null == mFsPlayer) {
                return;
            }
            mFsPlayer.pause();
        }
        catch (final IllegalStateException e) {
            utils.LOGD(TAG,  "    IllegalStateException happenned : e = " + e);
        }
        catch (Throwable e) {
            handleThrowable(e);
        }
        utils.LOGD(TAG,  "leave stopMP");
    }

    @Override
    public void pauseMP() {
        utils.LOGD(TAG,  "enter pauseMP");
        try {
            mFsPlayer.pause();
        }
        catch (Throwable e) {
            handleThrowable(e);
        }
        utils.LOGD(TAG,  "leave pauseMP");
    }

    @Override
    public void unpauseMP() {
        utils.LOGD(TAG,  "enter unpauseMP");
        try {
            mFsPlayer.start();
        }
        catch (Throwable e) {
            handleThrowable(e);
        }
        utils.LOGD(TAG,  "leave unpauseMP");
    }

    /**
     * A seek at or past the end is dropped only when the duration is over 10 s. Example: with
     * duration 60000, ms 60000 is skipped, while a duration of 0 from a missing player lets any ms
     * through.
     */
    @Override
    public void seekToMP(int ms) {
        utils.LOGD(TAG,  "enter seekToMP : ms = " + ms);
        int duration = this.getTotalTimeMS();
        if ((duration > 10000) && (ms >= duration)) {
            utils.LOGD(TAG,  "in seekToMP : ms >= duration");
        } else {
            try {
                this.mFsPlayer.seek(ms);
            }
            catch (Throwable e) {
                handleThrowable(e);
            }
        }
        utils.LOGD(TAG,  "leave seekToMP");
    }

    /**
     * Clearing the field makes the next playMP build a fresh player through loadPlayer.
     */
    @Override
    public void releaseMP() {
        if (null != mFsPlayer) {
            mFsPlayer.destroy();
            mFsPlayer = null;
        }
    }

    @Override
    public void cacheMP() {
    }

    /**
     * A position of 0 or below is reported as 1, so a caller only sees 0 when the player call
     * throws.
     */
    @Override
    public int getCurrentTimeMS() {
        int position = 0;
        try {
            position = mFsPlayer.getCurrentPosition();
            if (position <= 0) {
                position = 1;
            }
        }
        catch (final Throwable e) {
            handleThrowable(e);
        }
        return position;
    }

    /**
     * Returns 0 when there is no player or the call fails; seekToMP then skips its end-of-stream
     * check.
     */
    @Override
    public int getTotalTimeMS() {
        int duration = 0;
        try {
            duration = mFsPlayer.getDuration();
        }
        catch (final Throwable e) {
            handleThrowable(e);
        }
        return duration;
    }

    @Override
    public int getBufferPercent() {
        return mCachePercent;
    }

    @Override
    public boolean isPlayingMP() {
        return null==mFsPlayer?false:mFsPlayer.isPlaying();
    }

    @Override
    public void setOnEventListenerMP(OnEventListenerMP listener) {
        this.mOnEventListenerMP = listener;
    }

    /*****************************************************************************************************
     * FSPlayerCallback
     *****************************************************************************************************/
    @Override
    public void onPrepare() {
        // afterPrepared runs before the listener hears onPrepared, so the bookmark seek and start
        // are already issued when the listener reacts.
        utils.LOGD(TAG,  "enter onPrepared()");
        afterPrepared();
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onPrepared(this);
        }

        utils.LOGD(TAG,  "leave onPrepared.");
    }
    
	@Override
	public void onSwitchPlayer(FSPlayer.Type type, int code, int otherCode) {
	}

	/**
	 * Also called directly by loadPlayer when player creation throws.
	 */
	@Override
    public void onError(int what, int extra) {
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onError(this, what, extra);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
    	boolean ret = false;
        utils.LOGD(TAG,  "enter OnInfo(" + what + ", " + extra + ")");
        if (null != mOnEventListenerMP) {
            // The listener's return value is only logged.
            ret = mOnEventListenerMP.onInfo(this, what, extra);
        }
        utils.LOGD(TAG,  "leave OnInfo : ret = " + ret);
    }

    @Override
    public void onComplete() {
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onCompletion(this);
        }
    }

    @Override
    public void onBufferingUpdate(int percentage) {
    	// Cached so that getBufferPercent can answer without asking the player.
    	mCachePercent = percentage;
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onBufferingUpdate(this, percentage);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSeekComplete() {
    	// Restarts playback after every completed seek, including the bookmark seek. A seek made
    	// while paused therefore resumes playback.
    	mFsPlayer.start();
        if (null != mOnEventListenerMP) {
            mOnEventListenerMP.onSeekComplete(this);
        }
    }

    @Override
    public void resetView() {
    }

    /*****************************************************************************************************
     * inner methods
     *****************************************************************************************************/
    private void afterPrepared() {
        // Example: bookmark 90000 seeks to 90 s and then resets to 0, so a later prepare on the
        // same adapter does not seek again.
        utils.LOGD(TAG,  "enter afterPrepared");
        if (mBookMarkMS > 0) {
            seekToMP(mBookMarkMS);
            setBookMark(0);
        }
        startMP(false);

        utils.LOGD(TAG,  "leave afterPrepared");
    }

    private void startMP(boolean bPreload) {
        // bPreload is only logged; the call is the same in either case.
        utils.LOGD(TAG,  "enter startMP : bPreLoad = " + bPreload);
        try {
            mFsPlayer.start();
        }
        catch (Throwable e) {
            handleThrowable(e);
        }
        utils.LOGD(TAG,  "leave startMP");
    }

    /**
     * Unlike loadPlayer, it always uses the SurfaceView's holder and the application context, and
     * it throws creation errors to its caller instead of reporting onError.
     */
    private void resetPlayer() throws Exception {
        if (mFsPlayer == null) {
        	mFsPlayer = FSPlayer.create(this,mSurfaceView.getHolder(),mContext.getApplicationContext());	 
        	Log.i(TAG, "resetPlayer() -->new player");
        }else {
        	mFsPlayer.pause();
        	Log.i(TAG, "resetPlayer() -->reset player");
        }
    }
    
    /**
     * An existing player is only paused here, so the same instance receives the next play.
     */
    private void loadPlayer() {
        if (mFsPlayer == null) {
            utils.LOGD(TAG,  "loadPlayer() mFsPlayer is null");
            try {
            	if(mSurfaceView!=null){
                	mFsPlayer = FSPlayer.create(this,mSurfaceView.getHolder(), mContext);
            	}else {
            		mFsPlayer = FSPlayer.create(this,mSurface, mContext);
            	}
                utils.LOGD(TAG,  "loadPlayer() mFsPlayer is " + mFsPlayer + ", " + mSurface);
            } catch (Exception e) {
            	utils.LOGD(TAG,  "loadPlayer() Exception=" + e  + mSurfaceView +mContext );
            	onError(FSPlayerImpl.MsgError.MSG_SET_MATERIAL_ERROR, 0);
            }
        } else {
        	mFsPlayer.pause();
            Log.d(TAG, "loadPlayer() pause mFsPlayer");
        }
    }
    
    private void handleThrowable(Throwable e) {
        // The throwable is logged and its stack trace printed; nothing is rethrown and the
        // listener is not told.
        utils.LOGD(TAG,  "enter handleThrowable : exception = " + e);
        if (null != e) {
            e.printStackTrace();
        }

        utils.LOGD(TAG,  "leave handleThrowable.");
    }
}

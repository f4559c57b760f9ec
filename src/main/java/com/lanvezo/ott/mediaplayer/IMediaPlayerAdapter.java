package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

/**
 * Player-independent control interface. Callers set the URL, view or surface, and bookmark, then
 * call playMP and receive events through OnEventListenerMP. Each event carries the adapter as mp,
 * so one listener can serve several adapters. FSPlayerAdapter never calls notifyEvent, and it
 * ignores the value returned by onInfo.
 */
public interface IMediaPlayerAdapter {

    /*****************************************************************************************************
     * OnEventListener
     *****************************************************************************************************/
    public static interface OnEventListenerMP {
        /**
         * [Description:onPrepared] <br/>
         * 播放器就绪时调用
         * 
         * @param mp
         */
        public void onPrepared(IMediaPlayerAdapter mp);

        /**
         * [Description:onCompletion] <br/>
         * 
         * @param mp
         */
        public void onCompletion(IMediaPlayerAdapter mp);

        /**
         * [Description:onError] <br/>
         * 播放器出错的时候调用 <br/>
         * 
         * @param mp
         * @param what
         * @param extra
         * @return boolean
         */
        public boolean onError(IMediaPlayerAdapter mp, int what, int extra);

        /**
         * [Description:onInfo] <br/>
         * 播放器状态变化的时候调用 <br/>
         * 
         * @param mp
         * @param what
         * @param extra
         * @return boolean
         */
        public boolean onInfo(IMediaPlayerAdapter mp, int what, int extra);

        /**
         * [Description:onBufferingUpdate] <br/>
         * 
         * @param mp
         * @param percent
         */
        public void onBufferingUpdate(IMediaPlayerAdapter mp, int percent);

        /**
         * [Description:onSeekComplete] <br/>
         * 
         * @param mp
         */
        public void onSeekComplete(IMediaPlayerAdapter mp);

        /**
         * [Description:onVideoSizeChanged] <br/>
         * 
         * @param mp
         * @param width
         * @param height
         */
        public void onVideoSizeChanged(IMediaPlayerAdapter mp, int width, int height);

        /**
         * [Description:notifyEvent] <br/>
         * 
         * @param mp
         * @param type
         * @param result
         * @param extra
         * @param paidLevel
         * @param subPaidLevel
         * @param definition
         * @param liveType
         * @param liveChannelCode
         */
        public abstract void notifyEvent(IMediaPlayerAdapter mp, int type, int result, int extra,
                int paidLevel, int subPaidLevel, int definition, int liveType, int liveChannelCode);

    }

    /**
     * Start position in milliseconds for the next playback. FSPlayerAdapter passes it to play,
     * seeks there once prepared if it is positive, then resets it to 0, so it affects one playback
     * only. Set it before playMP; later changes are not applied to a running stream.
     */
    public void setBookMark(int bookMarkMS);

    /**
     * @param context
     */
    public void setContext(Context context);

    /**
     * [Description:setPlayUrlMP] <br/>
     * 设置URL，在ＰＬＡＹ之前调用
     * 
     * @param url
     * @param headers
     */
    public void setPlayUrlMP(String url, HashMap<String, String> headers,
            boolean isLive, boolean isAd);

    /**
     * [Description:setDisplayRectMP] <br/>
     * 设置窗口
     * 
     * @param srcRect
     */
    public void setDisplayRectMP(Rect srcRect);

    /**
     * [Description:setVolumeMP] <br/>
     * 
     * @param leftVolume
     * @param rightVolume
     */
    public void setVolumeMP(float leftVolume, float rightVolume);

    /**
     * [Description:setSurfaceViewMP] <br/>
     * 设置VIEW
     * 
     * @param view
     */
    public void setSurfaceViewMP(SurfaceView view);

    /**
     * 设置SurfaceHolder
     * 
     * @param surfaceHolder
     */
    public void setSurfaceHolderMP(SurfaceHolder surfaceHolder);
    
    /**
     * [Description:preLoadMP] <br/>
     * 预加载<br/>
     */
    public void preLoadMP();

    /**
     * [Description:playMP] <br/>
     * 开始播放<br/>
     */
    public void playMP();

    /**
     * [Description:stopMP] <br/>
     * 停止播放<br/>
     */
    public void stopMP();

    /**
     * [Description:pauseMP] <br/>
     * 暂停播放<br/>
     */
    public void pauseMP();

    /**
     * [Description:unpauseMP] <br/>
     * 继续播放<br/>
     */
    public void unpauseMP();

    /**
     * [Description:seekToMP] <br/>
     * seek到指定位置<br/>
     * 
     * @param seekTimeMS
     */
    public void seekToMP(int seekTimeMS);

    /**
     * [Description:releaseMP] <br/>
     * 释放播放器<br/>
     */
    public void releaseMP();

    /**
     * [Description:getCurrentTimeMS] <br/>
     * 获取当前时间数<br/>
     * 
     * @return int
     */
    public int getCurrentTimeMS();

    /**
     * [Description:getTotalTimeMS] <br/>
     * 获取总时间数<br/>
     * 
     * @return int
     */
    public int getTotalTimeMS();

    /**
     * [Description:getBufferPercent] <br/>
     * 
     * @return int
     */
    public int getBufferPercent();

    /**
     * [Description:isPlayingMP] <br/>
     * 
     * @return boolean
     */
    public boolean isPlayingMP();

    /**
     * [Description:cacheMP] <br/>
     */
    public void cacheMP();

    
    /**
     * Alternative render target for players that draw to a Surface. FSPlayerAdapter uses it only
     * when no SurfaceView has been set, because the view's holder takes precedence, and only when
     * it creates a new player.
     */
    public void setSurfaceMP(Surface surface);
    /**
     * [Description:setOnEventListenerMP] <br/>
     * 
     * @param listener
     */
    public void setOnEventListenerMP(OnEventListenerMP listener);

}

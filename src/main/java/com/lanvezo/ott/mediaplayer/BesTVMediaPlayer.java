/*
 * Plays one URL as a run of elements. play() resets the figures and flags, reads the playlist and
 * starts element 0. playElement hands http URLs to the P2P proxy, whose callback posts
 * startAdapter to the main handler; other URLs go to startAdapter at once, which builds a fresh
 * FSPlayerAdapter with the stored surface and window. From there the adapter's callbacks drive it:
 * onPrepared starts the one-second playing tick, onCompletion moves to the next element or ends,
 * and onError ends with an error. setContext must come before play(), since it creates the proxy
 * and report() reads mContext.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener.BesTVMediaPlayerEvent;
import com.lanvezo.ott.mediaplayer.m3u.M3UElement;
import com.lanvezo.ott.mediaplayer.m3u.M3UParser;
import com.obrilor.p2p.service.ILoadP2PCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The player the test app drives. play() takes the URL given to setPlayUrl: a local #BESTV_TAG
 * playlist is played element by element (skipping each element's skip_begin), anything else as
 * one element. Each element plays on an FSPlayerAdapter; http URLs are first offered to P2P
 * through MediaProxyServiceStub, which answers with a local URL or leaves the original one.
 * States go to the IBesTVMPEventListener (see BesTVMediaPlayerEvent), events to PlayReport and
 * the figures to LogReport. Time units here are seconds, as in the events.
 */
public class BesTVMediaPlayer implements IMediaPlayerAdapter.OnEventListenerMP {
    private static final String TAG = "BesTVMediaPlayer";

    /**
     * State codes sent as param3 of each event, matching the listener's list; 0 (close) is never
     * sent from here.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_END = 6;
    private static final int STATE_ERROR = 9;
    private static final int TICK_MS = 1000;
    /**
     * Value of M3UElement.type that marks an ad; the one-element fallback in readPlaylist uses
     * type 1, so a plain URL never counts as an ad.
     */
    private static final int AD = 0;

    private Context mContext;
    private IBesTVMPEventListener mListener;
    private SurfaceView mSurfaceView;
    private Rect mWin;
    private String mUrl;
    private IMediaPlayerAdapter mAdapter;
    private MediaProxyServiceStub mProxy;
    /**
     * Refilled by each play(); mIndex points at the element now playing.
     */
    private final List<M3UElement> mElements = new ArrayList<M3UElement>();
    private int mIndex;
    private LogReport mLogReport = new LogReport();
    /**
     * Uptime at the start of the open load, which is either an element start or a buffering
     * stretch; loaded() turns it into a duration.
     */
    private long mLoadStart;
    private long mPauseStart;
    private boolean mPaused;
    /**
     * True while a buffering stretch is open, so loadingCount and the start report count each
     * stretch once however many partial updates arrive.
     */
    private boolean mBuffering;
    /**
     * The tick and the P2P answers both run on this main-looper handler, so every adapter is
     * created and polled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * While the adapter plays, sends total and current seconds in param4 and param5 and the same
     * values in ms in param7 and param8, for example 5400 and 65 for 5400000 and 65400 ms. It
     * reschedules itself every second even when not playing, until release() or finish() removes
     * it.
     */
    private final Runnable mTick = new Runnable() {
        public void run() {
            if (mAdapter != null && mAdapter.isPlayingMP()) {
                int cur = mAdapter.getCurrentTimeMS();
                int total = mAdapter.getTotalTimeMS();
                sendState(STATE_PLAYING, total / 1000, cur / 1000, 0, cur, total);
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public void setContext(Context context) {
        mContext = context;
        // The proxy and its callback are set up once; a later call only replaces the context.
        if (mProxy == null) {
            mProxy = new MediaProxyServiceStub();
            mProxy.init(context.getApplicationContext());
            mProxy.registerCallback(mP2PCallBack);
        }
    }

    public void setEventListener(IBesTVMPEventListener listener) {
        mListener = listener;
    }

    /** The play URL (a media URL or a local #BESTV_TAG playlist) for the next play(). */
    public void setPlayUrl(String url) {
        mUrl = url;
    }

    /** This player draws into the SurfaceView given to setSurfaceView, never into a RenderView. */
    public boolean isBSD() {
        return false;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void setMediaPlayerWin(int x, int y, int w, int h) {
        // Rect takes corners, so (10, 20, 1280, 720) gives right 1290 and bottom 740; it is kept
        // so each new adapter in startAdapter gets it too.
        mWin = new Rect(x, y, x + w, y + h);
        if (mAdapter != null) {
            mAdapter.setDisplayRectMP(mWin);
        }
    }

    public void play() {
        // Runs before the LogReport is replaced, so the previous play's P2P task, whose id is
        // still in taskID, is deleted.
        release();
        mLogReport = new LogReport();
        mLogReport.beginTime = System.currentTimeMillis();
        mPaused = false;
        mBuffering = false;
        mElements.clear();
        // readPlaylist never returns an empty list, so playElement always finds element 0.
        mElements.addAll(readPlaylist(mUrl));
        mIndex = 0;
        playElement();
    }

    public void pause() {
        // Without an adapter, for example while P2P is still answering, or when already paused,
        // nothing happens, so pauseCount counts only real pauses.
        if (mAdapter == null || mPaused) {
            return;
        }
        mAdapter.pauseMP();
        mPaused = true;
        mPauseStart = SystemClock.uptimeMillis();
        mLogReport.pauseCount++;
        report().pauseClicked();
        sendState(STATE_PAUSED);
    }

    public void unpause() {
        if (mAdapter == null || !mPaused) {
            return;
        }
        mAdapter.unpauseMP();
        mPaused = false;
        // Adds the paused ms. No state is sent here; the tick sends playing again once the adapter
        // plays.
        mLogReport.pauseSumTime += SystemClock.uptimeMillis() - mPauseStart;
        report().playClicked();
    }

    public void stop() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.stopMP();
        // Sends stopped with zero params and stops the tick; the adapter itself is freed only by
        // release() or the next play().
        finish(STATE_STOPPED, 0, 0, 0);
    }

    public void release() {
        // The tick is removed first so it can't poll an adapter that is being released.
        mHandler.removeCallbacks(mTick);
        if (mAdapter != null) {
            mAdapter.releaseMP();
            mAdapter = null;
        }
        if (mProxy != null && mLogReport.taskID.length() > 0) {
            mProxy.deleteTask(mLogReport.taskID);
        }
    }

    /** Seeks to t seconds. */
    public void setSeekTimeEx(int t) {
        if (mAdapter == null) {
            return;
        }
        // Reports the drag from the current second to t, then seeks in ms (90 becomes 90000); a
        // seek while paused also resumes through unpause, so the pause time is counted.
        report().playDragFromPlayPos(mAdapter.getCurrentTimeMS() / 1000f, getTotalTime(), t);
        mAdapter.seekToMP(t * 1000);
        if (mPaused) {
            unpause();
        }
    }

    /** Total time of the playing element in seconds, 0 when unknown. */
    public int getTotalTime() {
        // Integer division truncates: 5399999 ms gives 5399.
        return mAdapter == null ? 0 : mAdapter.getTotalTimeMS() / 1000;
    }

    /** Whether the element playing is an ad. */
    public boolean ifAD() {
        // Before play() fills the list, mIndex 0 is not below size 0, so this is false.
        return mIndex < mElements.size() && mElements.get(mIndex).type == AD;
    }

    public LogReport getLogReport() {
        return mLogReport;
    }

    private PlayReport report() {
        return PlayReport.getInstance(mContext.getApplicationContext());
    }

    /** The elements of a local #BESTV_TAG playlist, else the URL as one movie element. */
    private static List<M3UElement> readPlaylist(String url) {
        String path = url != null && url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path != null && new File(path).isFile()) {
            try {
                InputStream in = new FileInputStream(path);
                M3UParser parser = new M3UParser(in);
                parser.close();
                // A file that is no playlist, has no elements or fails to read falls through, so a
                // local media file plays as one element.
                if (parser.isM3U() && !parser.getElementList().isEmpty()) {
                    return parser.getElementList();
                }
            } catch (Exception e) {
                utils.LOGE(TAG, "readPlaylist " + e);
            }
        }
        // Fallback element: type 1 and skip_begin 0, so play starts at the beginning.
        M3UElement movie = new M3UElement();
        movie.url = url;
        movie.type = 1;
        List<M3UElement> list = new ArrayList<M3UElement>();
        list.add(movie);
        return list;
    }

    /**
     * Each element counts as a first load (type 1) and sends connecting before any URL is opened.
     */
    private void playElement() {
        M3UElement element = mElements.get(mIndex);
        mLoadStart = SystemClock.uptimeMillis();
        mLogReport.loadingCount++;
        mLogReport.loadingType = 1;
        sendState(STATE_CONNECTING);
        if (element.url != null && element.url.startsWith("http://")) {
            mProxy.executeP2pPlay(element.url, null, false, null, element.type == AD);
        } else {
            startAdapter(element.url);
        }
    }

    /**
     * The element is looked up again because the P2P answer carries only a URL.
     */
    private void startAdapter(String url) {
        M3UElement element = mElements.get(mIndex);
        // The host of the URL actually played, so a P2P local URL gives the local host;
        // String.valueOf turns a missing host into the text null.
        mLogReport.cdnSource = url == null ? "" : String.valueOf(Uri.parse(url).getHost());
        mAdapter = new FSPlayerAdapter(mContext);
        mAdapter.setSurfaceViewMP(mSurfaceView);
        mAdapter.setOnEventListenerMP(this);
        mAdapter.setPlayUrlMP(url, null, false, element.type == AD);
        // skip_begin is in ms, as the bookmark and here seconds for the report: 15000 becomes
        // 15.0.
        mAdapter.setBookMark(element.skip_begin);
        if (mWin != null) {
            mAdapter.setDisplayRectMP(mWin);
        }
        report().startPlayWithPos(element.skip_begin / 1000f, url, String.valueOf(element.type), "", "", "");
        mAdapter.playMP();
    }

    /** P2P answers: play the local URL, or the original one when P2P can't take it. */
    private final ILoadP2PCallBack mP2PCallBack = new ILoadP2PCallBack() {
        public void loadP2PDataSuccess(String privateFspUrl, String hashId, final String localPlayUrl) {
            // Kept so release() deletes this P2P task.
            mLogReport.taskID = hashId;
            // Posted to the main handler so the adapter is built on the thread where the tick and
            // the other calls run.
            playOnMain(localPlayUrl);
        }

        public void loadP2PDataFail(String failReason, String originPlayUrl) {
            utils.LOGI(TAG, "no p2p: " + failReason);
            playOnMain(originPlayUrl);
        }

        public IBinder asBinder() {
            return null;
        }
    };

    private void playOnMain(final String url) {
        mHandler.post(new Runnable() {
            public void run() {
                startAdapter(url);
            }
        });
    }

    /**
     * Removes the tick so no playing event follows the final state. The position comes from the
     * adapter, which is null after onCompletion, so the end report gives 0.
     */
    private void finish(int state, int errorCode, int what, int extra) {
        mHandler.removeCallbacks(mTick);
        mLogReport.endTime = System.currentTimeMillis();
        // Error code in param5, what in param6, extra in param7 and param4 0; stop and end send
        // all zeros.
        report().playStop(mAdapter == null ? 0 : mAdapter.getCurrentTimeMS() / 1000f, errorCode);
        sendState(state, 0, errorCode, what, extra);
    }

    /**
     * Puts class 2 and type 6 before the state. The event copies into 8 slots, so params left out
     * read as 0; paused, for example, carries only the state. Without a listener nothing is sent,
     * but the reports are still made.
     */
    private void sendState(int state, int... params) {
        if (mListener == null) {
            return;
        }
        int[] all = new int[3 + params.length];
        all[0] = 2;
        all[1] = 6;
        all[2] = state;
        System.arraycopy(params, 0, all, 3, params.length);
        mListener.onBesTVMediaPlayerEvent(new BesTVMediaPlayerEvent(all));
    }

    private void loaded() {
        long spent = SystemClock.uptimeMillis() - mLoadStart;
        // Set by the first nonzero load of this play(); later loads only add to loadingTime.
        if (mLogReport.firstLoadingTime == 0) {
            mLogReport.firstLoadingTime = spent;
        }
        mLogReport.loadingTime += spent;
    }

    /*****************************************************************************************************
     * OnEventListenerMP
     *****************************************************************************************************/
    public void onPrepared(IMediaPlayerAdapter mp) {
        loaded();
        // Removing before run() keeps a second onPrepared from starting a second tick loop; run()
        // sends the first playing state at once.
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    public void onCompletion(IMediaPlayerAdapter mp) {
        // Frees this element's adapter and its P2P task before the next element gets a new one.
        release();
        if (mIndex + 1 < mElements.size()) {
            mIndex++;
            playElement();
        } else {
            finish(STATE_END, 0, 0, 0);
        }
    }

    public boolean onError(IMediaPlayerAdapter mp, int what, int extra) {
        // extra wins when nonzero: what 1 with extra -1004 gives -1004, and what 100 with extra 0
        // gives 100.
        mLogReport.errorCode = extra != 0 ? extra : what;
        finish(STATE_ERROR, mLogReport.errorCode, what, extra);
        return true;
    }

    public boolean onInfo(IMediaPlayerAdapter mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(IMediaPlayerAdapter mp, int percent) {
        // Below 100 opens a stretch once (type 2, count and start report) and sends buffering with
        // the percent in param5 on each update; reaching 100 closes the open stretch and adds its
        // time.
        if (percent < 100) {
            if (!mBuffering) {
                mBuffering = true;
                mLoadStart = SystemClock.uptimeMillis();
                mLogReport.loadingCount++;
                mLogReport.loadingType = 2;
                report().playStartBuffering(mp.getCurrentTimeMS() / 1000f);
            }
            sendState(STATE_BUFFERING, 0, percent);
        } else if (mBuffering) {
            mBuffering = false;
            loaded();
            report().playEndBufferOK("");
        }
    }

    public void onSeekComplete(IMediaPlayerAdapter mp) {
    }

    public void onVideoSizeChanged(IMediaPlayerAdapter mp, int width, int height) {
    }

    public void notifyEvent(IMediaPlayerAdapter mp, int type, int result, int extra, int paidLevel,
            int subPaidLevel, int definition, int liveType, int liveChannelCode) {
    }
}

/*
 * Runs a test playback screen around a BesTVMediaPlayer that it gets from the application.
 * onCreate wires the buttons, seek bar and screen-size spinner, then picks the render view by
 * isBSD(). It either plays at once or lets mHandler poll every 100 ms until a SurfaceView exists.
 * Player events come back through onBesTVMediaPlayerEvent, which posts text and progress updates
 * to the views. onStop stops and releases the player, starts TestBesTVMediaPlayerActivity and
 * finishes, so each exit returns there.
 */
package com.test.bestvmediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;
import com.lanvezo.ott.mediaplayer.LogReport;
import com.lanvezo.ott.mediaplayer.utils;
import com.lanvezo.ott.online.main.RenderView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PlayerActivity extends Activity implements View.OnClickListener, IBesTVMPEventListener, AdapterView.OnItemSelectedListener {	    
	private static final String TAG = "PlayerApplication";
	
	BesTVMediaPlayer mPlayer = null;
	
	MySeekBar mSeekBar = null;

    RenderView mRenderView = null;
	SurfaceView mSurfaceView = null;
	SurfaceHolder mSurfaceHolder = null;
	CaptionSurfaceView mCaptionSurfaceView = null;
	boolean mbCreated = false;
	FrameLayout mFrameLayout = null;
	
	Button mbtnStop = null;
	Button mbtnPause = null;
	Button mbtnResume = null;	
	Button mbtnPrev = null;
	Button mbtnNext = null;
	TextView mtxtTime = null;
	TextView mtxtInfo = null;
	
	String mInfo = "";
	String mTime = "";
	
	Spinner mSpnScreen = null;

	boolean mIsPrepare = false;
    Rect mRect = null;
    
    /**
     * Turns D-pad seeking into one seek. Key down on left or right pauses playback and sets
     * mSeeking. Key up then converts the bar position to a time only if a seek was started. Both
     * callbacks return false.
     */
    class SeekBarKeyListener implements MySeekBar.OnKeyListener {
    	private boolean mSeeking;
    	MySeekBar mSeekBar;
    	public SeekBarKeyListener(MySeekBar seekBar) {
    		mSeekBar = seekBar;
    	}
    	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				mPlayer.pause();
				mSeeking = true;
			}
			return false;
		}
	
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (mSeekBar != null && mSeeking) {
				// Scales the progress back to player time. For example, progress 250 of max 1000
				// with a total of 3600 gives 250*3600/1000 = 900.
				mPlayer.setSeekTimeEx(mSeekBar.getProgress()*mPlayer.getTotalTime()/mSeekBar.getMax());
			}
			mSeeking = false;
			return false;
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.player);
        mFrameLayout = (FrameLayout)findViewById(R.id.flSurface);
        mSeekBar = (MySeekBar)findViewById(R.id.sbProgress);
        mPlayer = ((PlayerApplication)getApplication()).makeMediaPlayer();
        
        mbtnStop = (Button)findViewById(R.id.btnStop);
        mbtnPause = (Button)findViewById(R.id.btnPause);
        mbtnResume = (Button)findViewById(R.id.btnResume);       
        mtxtTime = (TextView)findViewById(R.id.txtTime);
        mtxtInfo = (TextView)findViewById(R.id.txtInfo);
        mSpnScreen = (Spinner)findViewById(R.id.rSSpinnner1); 

        mbtnStop.setOnClickListener(this);
        mbtnPause.setOnClickListener(this);
        mbtnResume.setOnClickListener(this);

    	// A max of 1000 makes progress a per-mille fraction of the total time, in both this
    	// listener and the playing-state update.
    	mSeekBar = (MySeekBar)findViewById(R.id.sbProgress);
    	mSeekBar.setMax(1000);
    	mSeekBar.setOnKeyListener(new SeekBarKeyListener(mSeekBar));
        initView();

        // The player fetched here is the one given this activity as context and event listener, so
        // its events reach onBesTVMediaPlayerEvent.
        mPlayer = ((PlayerApplication)getApplication()).makeMediaPlayer();
        mPlayer.setContext(this);
        mPlayer.setEventListener(this);

        // When isBSD() is true a RenderView is used and play starts immediately. Otherwise a
        // SurfaceView is inflated and message 0 is queued, so play waits until mHandler sees the
        // surface view.
        createView(mPlayer.isBSD());
        if (mPlayer.isBSD()) {
        	mPlayer.play();
        } else {
        	mHandler.sendEmptyMessageDelayed(0, 100);      
        }        
    }
    
	/**
	 * Only the screen-size list is attached to a spinner. Its positions 0 ("full") and 1
	 * ("640*360") are the two cases onItemSelected handles.
	 */
	private void initView(){   
	    //准备数据
	    String[] src=new String[]{"hls_vod", "fsp_live", "hls_live", "ad+movie", "movie+ad", "news_list", "mp4", "4k", "bsd", "ott_play_url.conf"};
	    //声明ArrayAdapter并配置Spinner选中框的样式
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,src);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
        String[] mlItems = {"std", "aml"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mlItems);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    String[] selItems = {"full", "640*360"};
        ArrayAdapter<String> screenTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, selItems);
        screenTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    
	    mSpnScreen.setAdapter(screenTypeAdapter);
	    mSpnScreen.setSelection(0);
	    
	    
	    // The listener is set after setSelection(0).
	    mSpnScreen.setOnItemSelectedListener(this);
	}

	/**
	 * Stops and releases the player held by the application before leaving, then opens the test
	 * launcher activity and finishes this one.
	 */
	@Override
	public
	void onStop() {
		Log.i(TAG, "onStop");
		BesTVMediaPlayer player = ((PlayerApplication)getApplication()).makeMediaPlayer();
		if (player != null) {
			player.stop();
			player.release();
		}
		
		Intent intent = new Intent(this, TestBesTVMediaPlayerActivity.class);
        startActivity(intent);
        super.onStop();
        finish();
	}
	
	/**
	 * position is the spinner position, and the window is always placed at 0,0.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 sizes the window to the whole display, read from the default display. For a
		// 1920x1080 display that is (0,0,1920,1080). Position 1 uses a fixed 640x360, and any
		// other position changes nothing.
		Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p); 
        if (position == 0) {
        	mPlayer.setMediaPlayerWin(0,0,p.x, p.y);
        } else if (position == 1) {
        	mPlayer.setMediaPlayerWin(0, 0, 640, 360);
        }		
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	
	public void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event) {
		// A first parameter other than 2 is only logged; the event is still decoded below.
		if (event.getParam1() != 2) {
			Log.e(TAG, "event.getParam1() != 2");
		}
		switch (event.getParam2()) {
		case 6: // playing status
			// Only the playing-status group is handled. Its third parameter picks the state text
			// shown in mtxtInfo.
			switch (event.getParam3()) {
			case 0:
				setInfo("close...");
				break;
			case 1:
				setInfo("connecting...");										
				break;
			case 2:
				setInfo("buffering..." + event.getParam5());
				break;
			case 3:				
				setInfo("playing... " + event.getParam7() + "/" + event.getParam8());
				// Parameter 5 is the current position and parameter 4 the total. setTime treats
				// both as seconds.
				setTime(event.getParam5(), event.getParam4());
				if (mPlayer != null) {
				    mPlayer.ifAD();
				}
				int totaltime = event.getParam4();
				// The check skips the update when the total is zero, which would otherwise divide
				// by zero. For example, position 900 of total 3600 gives progress 900*1000/3600 =
				// 250.
				if (totaltime > 0) {
					mSeekBar.setProgress(event.getParam5()*mSeekBar.getMax()/totaltime);
				}				
				break;
			case 4:
				setInfo("paused...");
				break;
			case 5:
				setInfo("stopped...");
				break;
			case 6:
				setInfo("end...");
				break;
			case 9:
				setInfo("error...");	
				Log.i(TAG, "errorcode=" + event.getParam5() + ", what=" + event.getParam6() + ", extra=" + event.getParam7());				
				// On an error, the player's LogReport fields are written as one pipe-separated
				// debug line, in the order listed.
				LogReport lr = mPlayer.getLogReport();
				Log.d(TAG, lr.beginTime + 
						"|" + lr.endTime +
						"|" + lr.pauseSumTime +
						"|" + lr.pauseCount +
						"|" + lr.firstLoadingTime +
						"|" + lr.loadingTime +
						"|" + lr.loadingCount +
						"|" + lr.downAvgRate +
						"|" + lr.downMaxRate +
						"|" + lr.downMinRate +
						"|" + lr.downRateShake +
						"|" + lr.errorCode +
						"|" + lr.taskID +
						"|" + lr.playAvgRate +
						"|" + lr.playMaxRate +
						"|" + lr.playMinRate +
						"|" + lr.playRateShake +
						"|" + lr.playRateShakeCount +
						"|" + lr.loadingType +
						"|" + lr.cdnSource							
						);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
        
	}

	/**
	 * Each button maps straight to one player call. The ids are matched against the three buttons
	 * registered in onCreate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStop:
			{
				mPlayer.stop();
			}
			break;
		case R.id.btnPause:
			{
				
				mPlayer.pause();
			}
			break;
		case R.id.btnResume:
			{
				mPlayer.unpause();
			}
			break;
		}
	}
	
    /**
     * Re-posts itself every 100 ms until createView has set mSurfaceView. Then it hands the
     * surface to the player and starts play. This is the only start path when isBSD() is false.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (mSurfaceView != null) {
        		mPlayer.setSurfaceView(mSurfaceView);
                mPlayer.play();        		
        	} else {
        		mHandler.sendEmptyMessageDelayed(0, 100);
        	}
        }
    };
    
    /**
     * Keeps mSurfaceHolder pointing at the live holder. When the surface is destroyed, it clears
     * the holder and stops the player the application returns.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		
    	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    		utils.LOGD(TAG, "sc.surfaceChanged(). holder=" + holder + "; width=" + w + "; height=" + h);
            mSurfaceHolder = holder;

    	}

        public void surfaceCreated(SurfaceHolder holder) {
        	utils.LOGD(TAG, "sc.surfaceCreated()");
            mSurfaceHolder = holder;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        	utils.LOGD(TAG, "sc.surfaceDestroyed()");
            mSurfaceHolder = null;
            mPlayer = ((PlayerApplication)getApplication()).makeMediaPlayer();
            if (mPlayer != null) {
            	mPlayer.stop();
            }
        }    	
    };
    
    /**
     * Swaps the frame's content between a RenderView and a SurfaceView. It removes the other kind
     * first and reuses an existing view of the wanted kind. New views are added at index 0, below
     * the frame's other children.
     */
    private void createView(boolean isUseRenderView) {
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (isUseRenderView) {
            if (mSurfaceView != null) {
            	utils.LOGD(TAG, "enter createSurfaceView() : remove mSurfaceView= " + mSurfaceView);
                mFrameLayout.removeView(mSurfaceView);
                mSurfaceView = null;
            }    	    
            if (mRenderView == null) {
            	
            	mRenderView = (RenderView)inflater.inflate(R.layout.renderview, mFrameLayout, false);
            	utils.LOGD(TAG, "enter createSurfaceView() : add mRenderView= " + mRenderView);
                mFrameLayout.addView(mRenderView, 0);
                
                mRect = new Rect();
                mRenderView.getGlobalVisibleRect(mRect);
            }
    	} else {    		
    		if (mRenderView != null) {
            	utils.LOGD(TAG, "enter createSurfaceView() : remove mRenderView= " + mRenderView);
    			mFrameLayout.removeView(mRenderView);
    			mRenderView = null;
    		}
            if (mSurfaceView == null) {
                mSurfaceView = (SurfaceView)inflater.inflate(R.layout.playersurfaceview, mFrameLayout, false);
                utils.LOGD(TAG, "createSurfaceView() : add mSurfaceView= " + mSurfaceView);
                mSurfaceView.getHolder().addCallback(mSurfaceCallback);
                mFrameLayout.addView(mSurfaceView, 0);
            } else {
                // With an existing SurfaceView no callback is added again, so the holder is read
                // directly.
                mSurfaceHolder = mSurfaceView.getHolder();
            }    		
    	}
    }
    
    private void setTime(long curtime, long totaltime) {
		// Uses the GMT zone so a seconds count formats as a plain duration, with no local offset
		// added. For example, 3725 s becomes 3,725,000 ms, shown as 01:02:05.
		SimpleDateFormat formatter= new SimpleDateFormat ("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String dateTime= formatter.format(curtime*1000);
		String totalTime = formatter.format(totaltime*1000);		
		mTime = dateTime + "/" + totalTime;
		
		// The text is stored in mTime and read when the posted Runnable runs. If a later call
		// happens before the post runs, the newest value is the one shown.
		mtxtTime.post(new Runnable() {
            public void run() {        	
            	mtxtTime.setText(mTime);
            }
        });

    }
    
    
    private void setInfo(String info) {
    	mInfo = info;
        
    	// Like setTime, this queues the setText on the view's thread and shows whatever mInfo
    	// holds when the Runnable runs.
    	mtxtInfo.post(new Runnable() {
            public void run() {        	
            	mtxtInfo.setText(mInfo);
            }
        });
            
    }

}

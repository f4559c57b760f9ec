/*
 * Turns raw touch events into higher-level callbacks on an OnGestureDirListener. OnTouchEvent
 * first passes each event to an Android GestureDetector, which calls back into this class's
 * gesture methods, and then reports press down and press up itself. Scrolls are forwarded as
 * distances scaled by the touchpad size. Flings are sorted into one of four directions by the
 * angle of the path from the first event to the last.
 */
package com.albeno.vr.toolkit;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureMotionDir implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private final static String TAG = "GestureMotionDir";
	/**
	 * Listeners receive ordinal() rather than the constant, so MOVE_FOWRAD arrives as 0 and
	 * MOVE_DOWN as 3, and reordering these entries changes the ints onSwip gets.
	 */
	public static enum SwipEnum {MOVE_FOWRAD, MOVE_BACK, MOVE_UP, MOVE_DOWN};


	private GestureDetector mGestureDetector = null;
	/**
	 * Divisors for scroll distances, so a 64-pixel move on an axis is reported as 0.5.
	 */
	private float TOUCHPAD_Y = 128;
	private float TOUCHPAD_X = 128;

	private float TOUCH_ARGER = 6;

	private float mLastPressX;
	private float mLastPressY;

	private OnGestureDirListener mListener = null;
	private boolean handledScroll = false;
	public GestureMotionDir(Context context, OnGestureDirListener listener) {
		mGestureDetector = new GestureDetector(context, this);
		mListener = listener;
	}

	public void OnTouchEvent(MotionEvent  motionEvent)
	{
		// The detector sees the event before this switch, so on ACTION_UP its single-tap-up and
		// fling callbacks reach the listener before onPressUp.
		mGestureDetector.onTouchEvent(motionEvent);
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handledScroll = false;
			mListener.onPressDown(motionEvent);
			mLastPressY = motionEvent.getY();
			mLastPressX = motionEvent.getX();
			{
				Log.d(TAG,"OnPressDown x:"+mLastPressX+" Y:"+mLastPressY);
			}
			break;
		case MotionEvent.ACTION_UP:
			mListener.onPressUp(motionEvent);
			Log.d(TAG,"OnPressUp X:"+motionEvent.getX()+" Y:"+motionEvent.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			Log.v(TAG, "ACTION_MOVE");
			break;
			default:
		}
	}


	/*
	 * 确保用户只点击一次
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		return false;
	}
	/*
	 * 双击
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.d(TAG, "onDoubleTap");
		mListener.onDoubleTap(e);

		return true;
	}
	/*
	 * 双击事件
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.d(TAG, "onDoubleTapEvent");
		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/*
	 * 按下可用
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		mListener.onPress(e);
	}
	/*
	 * 单击可用
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTap " +e.getX()+","+e.getY());
		mListener.onSingleTap(e);
		return true;
	}

	/* 手指在触摸屏上滑动,松开之前会一直调用这个函数
	 * e1 按下
	 * e2 当前移动事件
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		handledScroll = true;
		if ((e1 == null) || (e2 == null)) {
			return false;
		}
		Log.d(TAG, "MotionEvent  e1X=" + e1.getX() + "  e1Y" + e1.getY() + " e2X=" + e2.getX() + " e2Y=" + e2.getY());
		Log.d(TAG, "onScroll distanceX=" + distanceX + "  distanceY" + distanceY);

		// GestureDetector gives distances as previous position minus current, so a drag right or
		// down yields negative values; a 32-pixel step right gives offsetX -0.25.
		mListener.onScroll(distanceX/TOUCHPAD_X, distanceY/TOUCHPAD_Y);
		return false;
	}


	/*
	 * 长按
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress");
		mListener.onLongPress(e);
	}


	/*
	 * 滑屏，用户按下触摸屏，并迅速滑动，会触发手势
	 * e1：第一个ACTION_DOWN MotionEvent
	 * e2：最后一个ACTION_MOVE MotionEvent
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "onFling");
		handledScroll = true;
		if ((e1 == null) || (e2 == null)) {
			return false;
		}
		Log.d(TAG, "onFling MotionEvent  e1X=" + e1.getX() + "  e1Y=" + e1.getY() + " e2X=" + e2.getX() + " e2Y=" + e2.getY());
		Log.d(TAG, "onFling velocityX=" + velocityX + "  velocityY=" + velocityY);

		double angle ;
		float deltaY = e2.getY() - e1.getY();
		float deltaX = e2.getX() - e1.getX();
		// Angle of the path from vertical, in degrees: dx 30 and dy 100 give about 16.7, a
		// vertical swipe, while dx 100 and dy 20 give about 78.7, a horizontal one. With dy 0 the
		// float division gives infinity and so 90 degrees. With both deltas 0 it gives NaN, which
		// fails the test below and matches no direction.
		angle = (Math.atan(Math.abs(deltaX)/ Math.abs(deltaY)))*180/Math.PI;
		Log.d(TAG, "angle = " + angle);
		// Exactly 45 degrees falls to the horizontal branch; on the vertical branch, downward
		// screen motion (positive deltaY) maps to MOVE_FOWRAD.
		if(angle < 45){
			if(deltaY > 0){
				Log.v(TAG,  "TYPE:MOVE_FOWRAD" );
				mListener.onSwip(SwipEnum.MOVE_FOWRAD.ordinal());
			}
			if(deltaY < 0){
				Log.v(TAG, "TYPE:MOVE_BACK");
				mListener.onSwip(SwipEnum.MOVE_BACK.ordinal());
			}

		}else{
			// On the horizontal branch, rightward motion maps to MOVE_UP and leftward motion to
			// MOVE_DOWN.
			if(deltaX > 0){
				Log.v(TAG,  "TYPE:MOVE_UP");
				mListener.onSwip(SwipEnum.MOVE_UP.ordinal());
			}
			if(deltaX < 0){
				Log.v(TAG,  "TYPE:MOVE_DOWN");
				mListener.onSwip(SwipEnum.MOVE_DOWN.ordinal());
			}
		}
		return false;
	}

	public interface  OnGestureDirListener{
		public void onScroll(float offsetX, float offsetY);
		public void onSwip(int dir);
		public void onLongPress(MotionEvent e);
		public void onDoubleTap(MotionEvent e);
		public void onPressUp(MotionEvent e);
		public void onSingleTap(MotionEvent e);
		public void onPressDown(MotionEvent e);
		public void onPress(MotionEvent e);
	}
}

/*
 * Declares the playback operations a player offers and two factories that both return an
 * FSPlayerImpl. One factory draws through a SurfaceHolder, the other onto a bare Surface. Callers
 * receive results through an FSPlayerCallback passed at creation.
 */
package com.obrilor.player;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

public abstract class FSPlayer {

	/**
	 * Passes TYPE_SOFT as the player type. Throws if the callback, holder or context is null.
	 */
	public static FSPlayer create(FSPlayerCallback callback, SurfaceHolder holder,
			Context ctx) throws Exception {
		Log.e("FSPlayer", "create");
		return new FSPlayerImpl(callback, holder, Type.TYPE_SOFT, ctx);
	}

	/**
	 * Draws onto the given Surface instead of a holder; the same null checks apply.
	 */
	public static FSPlayer create(FSPlayerCallback callback, Surface surface,
			Context ctx) throws Exception {
		Log.e("FSPlayer", "create");
		return new FSPlayerImpl(callback, surface, ctx);
	}
	/***
	 * 枚举定义了播放器的类型
	 */
	public enum Type {
		//系统的解码器
		TYPE_SYSTEM, 
		//软解码器
		TYPE_SOFT
	}
	

	public abstract void seek(int position);
	public abstract void play(String path, int position) throws Exception;
	public abstract void play(String path, Map<String, String> headers, int position) throws Exception;
	public abstract boolean isAvailable();
	public abstract void release() ;
	public abstract void destroy() ;
	public abstract void start();
	public abstract boolean isPlaying();
	public abstract void reset();
	public abstract void pause();
	public abstract int getVideoWidth();
	public abstract int getVideoHeight();
	public abstract int getDuration();
	public abstract int getCurrentPosition();
	public abstract boolean isSoftPlayer();
	public abstract int getBufferedPosition();
}

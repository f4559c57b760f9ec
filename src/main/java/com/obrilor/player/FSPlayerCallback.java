/*
 * Receives a player's events: preparation, completion, size, seek, buffering percent, errors,
 * info, and a switch of decoder type.
 */
package com.obrilor.player;

public interface FSPlayerCallback {
	public void onPrepare();
	public void onComplete();
	public void onVideoSizeChanged(int width, int height);
	public void onSeekComplete();
	public void resetView();
	public void onBufferingUpdate(int per);
	public void onError(int what, int extra);
	public void onInfo(int what, int extra);
	public void onSwitchPlayer(FSPlayer.Type playerType, int what, int extra);
}

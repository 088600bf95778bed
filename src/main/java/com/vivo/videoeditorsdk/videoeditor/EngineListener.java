/*
 * Callbacks an editing engine raises for state, time, seek, pause and resume, playback end, clip
 * errors, and export progress and completion; VideoConverter implements it to forward export
 * results to its own listeners.
 */
package com.vivo.videoeditorsdk.videoeditor;

public abstract interface EngineListener
{
  public abstract void onClipError(int errorCode, int clipIndex);
  
  public abstract void onEncodingDone(boolean isError, int result);
  
  public abstract void onEncodingProgress(int ratio, int pts);
  
  public abstract void onPause();
  
  public abstract void onPlayEnd();
  
  public abstract void onResume();
  
  public abstract void onSeekComplete(int seekTarget);
  
  public abstract void onStateChange(int oldState, int newState);
  
  public abstract void onTimeChange(int currentTime);
}

/*
 * Lets a component register one listener that is told when the video output Surface changes size
 * or is destroyed.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.view.Surface;

public abstract interface SurfaceProvider
{
  public abstract void setVideoSurfaceListener(SurfaceListener listener);
  
  public static abstract interface SurfaceListener
  {
    public abstract void onSurfaceChanged(Surface surface, int width, int height);
    
    public abstract void onSurfaceDestroyed();
  }
}

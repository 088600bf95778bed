/*
 * Abstract base for editor clips that holds a lifecycle state, width, duration and scale factor,
 * and supplies do-nothing defaults for render parameters, callback and listener registration and
 * reset, which subclasses may override.
 */
package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.videoeditor.ErrorCode;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;

public abstract class BaseClip {
    State state = State.Idle;
    protected int width;
    /** Length of the clip in ms. */
    protected int duration;
    int defaultWidth = 1280;
    int defaultHeight = 720;
    float scale = 1.0f;

    public int getWidth(){
        return width;
    }

    /**
     * The default reports ErrorCode.NONE without using the renderer, time or layer index.
     */
    public ErrorCode getRenderParam(LayerRenderer r, int time, int layerIndex){
        return ErrorCode.NONE;
    }

    public int registerCallback(int index, Callback callback) {
        return 0;
    }

    public int registerListener(int index, MediaSample listener) {
        return 0;
    }

    public void reset() {

    }

    /**
     * Lifecycle stages of a clip; a new clip starts at Idle.
     */
    enum State {
        Idle,
        Prepared,
        Started,
        Stoped
    }

    public interface Callback {
        void onResult(Object param);
    }
}

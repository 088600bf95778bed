/*
 * Base class for layers. Its default methods do nothing and report success (ErrorCode.NONE or 0),
 * so subclasses override only what they need. Each layer carries an index, a status starting at
 * Idle, and a default 1280x720 size at scale 1.
 */
package com.vivo.videoeditorsdk.layer;

import com.vivo.videoeditorsdk.render.RenderTarget;
import com.vivo.videoeditorsdk.videoeditor.ErrorCode;
import com.vivo.videoeditorsdk.videoeditor.MediaFrame;

public abstract class Layer {
    enum Status {
        Idle,
        Prepared,
        Started,
        Stoped
    }

    Status status = Status.Idle;

    protected int index;

    int width = 1280;
    int height = 720;
    float scale = 1.0f;

    public int getIndex() {
        return this.index;
    }

    public ErrorCode initialize(RenderTarget target, int mainLayerDuration, int playMode) {
        return ErrorCode.NONE;
    }
    public int setCallback(int type, Callback callback) {
        return 0;
    }
    public int feedFrame(int stream, MediaFrame o) {
        return 0;
    }

    public void release() {
    }
    public interface Callback {
        void onEvent(Object e);
    }

}

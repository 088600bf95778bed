/*
 * Single type for a render stage that is also a media track.
 */
package com.vivo.videoeditorsdk.videoeditor;

import com.vivo.videoeditorsdk.render.RenderStage;

public interface EncoderSource extends RenderStage, MediaTrack {
}

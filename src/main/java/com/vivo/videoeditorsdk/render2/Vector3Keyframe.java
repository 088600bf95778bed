package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.ItemLayer;

/**
 * A keyframe of a three-component animated value.
 */
public class Vector3Keyframe extends ItemLayer {
}

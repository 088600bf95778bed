/*
 * Supplies the geometry, with texture name and bounds, that renderers draw from.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;

public interface TextureRenderSource {
	Geometry getRenderData();
}

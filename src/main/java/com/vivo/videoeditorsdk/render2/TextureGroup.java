/*
 * Groups three lists of texture entries under a name, with a refresh hook.
 */
package com.vivo.videoeditorsdk.render2;

import java.util.List;

public interface TextureGroup {
	
	List<TextureInfo> getFirst();
	List<TextureInfo> getSecond();
	List<TextureInfo> getThird();

	String getName();

	void  refresh();
}

/*
 * Handles any tag that createBuilder does not know. It ignores attributes and passes each child's
 * value to a FallbackLayer as a MaskLayer. On close it hands that layer to the parent, so the
 * element still takes a place in the parent.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render.FallbackLayer;
import com.vivo.videoeditorsdk.render2.MaskLayer;

public class UnsupportedTagBuilder extends ItemBuilder{

	FallbackLayer fallbackValue = new FallbackLayer();

	@Override
	protected void addChild(ItemBuilder child) {
		fallbackValue.setMask((MaskLayer)child.getValue());
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	@Override
	Object getValue() {
		return fallbackValue;
	}

	@Override
	void setAttribute(String key, String value) {		
	}

}

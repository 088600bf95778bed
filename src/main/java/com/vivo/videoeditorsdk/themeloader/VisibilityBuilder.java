/*
 * Builds a VisibilityLayer from a "visibility" element. It reads float start and end attributes
 * and passes each child's value to setMask as a MaskLayer. The layer goes to the parent on close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render.VisibilityLayer;

public class VisibilityBuilder extends ItemBuilder{

	VisibilityLayer visibilityValue = new VisibilityLayer();

	@Override
	protected void addChild(ItemBuilder child) {
		
		visibilityValue.setMask((MaskLayer)child.getValue());
	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "start":
			// Float.parseFloat accepts forms that ItemBuilder.parseFloat rejects, such as "1e-3"
			// and ".5". It throws NumberFormatException on text it cannot read.
			visibilityValue.setStart(Float.parseFloat(value));
			break;
		case "end":
			visibilityValue.setEnd(Float.parseFloat(value));
			break;
		}
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	@Override
	Object getValue() {
		return visibilityValue;
	}

}

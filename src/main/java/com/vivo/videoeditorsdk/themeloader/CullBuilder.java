/*
 * Builds a CullLayer from a "cull" element. It stores the face attribute and passes each child's
 * value to setMask, which needs that value to be a MaskLayer. The finished layer goes to the
 * parent on close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render.CullLayer;
import com.vivo.videoeditorsdk.render2.MaskLayer;

public class CullBuilder extends ItemBuilder{

	CullLayer cullValue = new CullLayer();

	@Override
	protected void addChild(ItemBuilder child) {
		cullValue.setMask((MaskLayer) child.getValue());
	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "face":
			cullValue.setFace(value);
			break;
		}
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	@Override
	Object getValue() {
		return cullValue;
	}

}

/*
 * Builds a Part from a "part" element. The type attribute is stored, ItemLayer children are added
 * as layers and other children are ignored. The finished Part goes to the parent builder on close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render.ItemLayer;
import com.vivo.videoeditorsdk.render.Part;

public class PartBuilder extends ItemBuilder{

	Part partValue = new Part();
	
	PartBuilder(){
	}
	@Override
	protected void addChild(ItemBuilder child) {
		Object childValue = child.getValue();
		if(childValue instanceof ItemLayer){
			partValue.addLayer((ItemLayer)childValue);
		}
	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "type":
			partValue.setType(value);
			break;
		}
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	@Override
	Object getValue() {
		return partValue;
	}

}

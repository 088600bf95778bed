package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render.ItemLayer;
import com.vivo.videoeditorsdk.render.Part;

public class PartBuilder extends ItemBuilder{

	Part partValue = new Part();
	
	PartBuilder(){
	}
	@Override
	protected void addChild(ItemBuilder child) {
		Object obj = child.getValue();
		// This is an exact class match, so subclasses of ItemLayer and other child types are
		// ignored.
		if(obj instanceof ItemLayer){
			partValue.addLayer((ItemLayer)obj);
		}
	}

	@Override
	void setAttribute(String key, String str) {
		switch(key){
		case "type":
			partValue.setType(str);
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

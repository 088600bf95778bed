package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.AnimatedValue;
import com.vivo.videoeditorsdk.render.ItemLayer;
import com.vivo.videoeditorsdk.render.Part;

public class AnimatedValueBuilder extends ItemBuilder{

	AnimatedValue animatedValue = new AnimatedValue();
	String id;
	
	AnimatedValueBuilder(){
	}
	
	@Override
	public void setAttribute(String key, String str) {
		switch(key){
		case "id":
			id = new String(str);
			break;
		}
	}
	@Override
	void endElement() {
		// finish runs before the value is registered. Without an id attribute the value is stored
		// under a null id.
		animatedValue.finish();
		getEffect().addAnimatedValue(id, animatedValue);
	}
	@Override
	protected void addChild(ItemBuilder child) {
		Object obj = child.getValue();
		// Exact class match: subclasses and other types are ignored.
		if(obj instanceof ItemLayer){
			animatedValue.addLayer((ItemLayer)obj);
		}else if(obj.getClass() == Part.class){
			animatedValue.addPart((Part)obj);
		}
		
	}
	@Override
	Object getValue() {
		// Returns null because the value is registered on the effect, not passed to a parent.
		return null;
	}

}

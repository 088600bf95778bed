/*
 * Collects the layer and part children of an "animatedvalue" element into one AnimatedValue. When
 * the element closes, it finishes that value and registers it with the enclosing effect under its
 * id. Nothing is passed to the parent builder.
 */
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
	public void setAttribute(String key, String value) {
		switch(key){
		case "id":
			id = new String(value);
			break;
		}
	}
	@Override
	void endElement() {
		animatedValue.finish();
		getEffect().addAnimatedValue(id, animatedValue);
	}
	@Override
	protected void addChild(ItemBuilder child) {
		Object childValue = child.getValue();
		if(childValue instanceof ItemLayer){
			animatedValue.addLayer((ItemLayer)childValue);
		}else if(childValue.getClass() == Part.class){
			animatedValue.addPart((Part)childValue);
		}
		
	}
	@Override
	Object getValue() {
		return null;
	}

}

/*
 * Root builder for an "effect" element. Its attributes set integer fields and the enabled flag on
 * a new ExtensibleEffect, each child's value is added as a MaskLayer renderable, and
 * applyDimensions runs on close. ItemBuilder.getEffect stops walking up the parents at this class.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.util.Logger;

public class EffectBuilder extends ItemBuilder{

	String tag = "XMLEffectBuilder";

	ExtensibleEffect effect = new ExtensibleEffect();
	
	EffectBuilder(){
	}
	
	@Override
	public void setAttribute(String key, String value) {
		switch(key){
		case "intime":
			// Integer.parseInt throws NumberFormatException for a value that is not an integer.
			effect.setWidth(Integer.parseInt(value));
			break;
		case "outime":
			effect.setHeight(Integer.parseInt(value));
			break;
		case "cycleTime":
			effect.setDuration(Integer.parseInt(value));
			break;
		case "repeat":
			// Only the exact lowercase "yes" enables; any other value disables.
			if(value.equals("yes")){
				effect.setEnabled(true);
			}else{
				effect.setEnabled(false);
			}
			break;
		case "id":
			effect.setEffectId(value);
			break;
		}
	}

	@Override
	Object getValue() {
		return effect;
	}

	@Override
	void endElement() {
		effect.applyDimensions();
	}

	@Override
	protected void addChild(ItemBuilder child) {
		Logger.info(tag,"addChild");
		effect.addRenderable((MaskLayer)child.getValue());
	}

}

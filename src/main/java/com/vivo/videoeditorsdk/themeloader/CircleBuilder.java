/*
 * Builds a CircleShape from a "circle" element. Center and radius go through parseValue, so each
 * may be a constant, a space-separated vector or an @ reference. Color goes through parseColor.
 * Children are ignored, and on close the shape is handed to the parent builder's addChild.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render.CircleShape;
import com.vivo.videoeditorsdk.render2.FloatValue;

public class CircleBuilder extends ItemBuilder{

	CircleShape circleValue = new CircleShape();
	
	@Override
	protected void addChild(ItemBuilder child) {
	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "center":
			setCenter(value);
			break;
		case "radius":
			setRadius(value);
			break;
		case "color":
			setColor(value);
			break;
		}
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	@Override
	Object getValue() {
		return circleValue;
	}
	
	void setRadius(String radiusStr){
		FloatValue value = parseValue(radiusStr);
		circleValue.setRadius(value);
	}
	
	void setCenter(String centerStr){
		FloatValue value = parseValue(centerStr);
		circleValue.setCenter(value);
	}
	
	void setColor(String colorStr){
		FloatValue value = parseColor(colorStr);
		circleValue.setColor(value);
	}
}

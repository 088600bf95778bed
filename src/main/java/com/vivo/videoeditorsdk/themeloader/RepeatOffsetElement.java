/*
 * Builds a TranslateNode from one theme XML element: the "offset", "maskoffset" and "repeat"
 * attributes configure the node, a child builder supplies its mask layer, and when the element
 * closes the node is handed to the parent builder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.TranslateNode;

public class RepeatOffsetElement extends ItemBuilder {

	TranslateNode maskInfo = new TranslateNode();
    RepeatOffsetElement(){
    }
   
	@Override
	protected void addChild(ItemBuilder child) {
	    // The child's value is cast to MaskLayer, so a child that yields any other type throws
	    // ClassCastException here.
	    maskInfo.setMask((MaskLayer) child.getValue());
	}
    
	
	@Override
	void setAttribute(String name, String value) {
		switch (name) {
		case "offset":
			setOffset(value);
			break;
		case "maskoffset":
			setMaskOffset(value);
			break;	
		case "repeat":
			// Integer.parseInt throws NumberFormatException when the text is not a whole number.
			maskInfo.setRepeat( Integer.parseInt(value));
			break;	
		}
	}
	
	
	@Override
	void endElement() {
		getParent().addChild(this);
	}
	
	@Override
	Object getValue() {
		return maskInfo;
	}

	void  setOffset(String value){
		// When parseValue returns null, the current translation stays as it was.
		FloatValue floatValue =  parseValue( value );
		if( floatValue != null ){
			maskInfo.setTranslation(floatValue);
		}
	}
	
	void  setMaskOffset(String value){
		FloatValue floatValue =  parseValue( value );
		if( floatValue != null ){
			maskInfo.setRelativeTranslation(floatValue);
		}
	}
}

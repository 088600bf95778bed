/*
 * Builds a TriangleStripNode from a "trianglestrip" element. Point children (MeshElement) supply
 * the vertices. The texture and mask attributes name textures looked up in the enclosing effect.
 * The node is handed to the parent on close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.TextureRenderSource;
import com.vivo.videoeditorsdk.render2.TriangleStripNode;
import com.vivo.videoeditorsdk.render.VertexPoint;

public class TriangleStripBuilder extends ItemBuilder{

	TriangleStripNode triangleStripValue = new TriangleStripNode();

	
	@Override
	protected void addChild(ItemBuilder child) {
		if(child instanceof MeshElement){
			triangleStripValue.addPoint((VertexPoint)child.getValue());
		}
	}

	@Override
	void endElement() {
		getParent().addChild(this);
	}

	void setTexture(String texPath) {
		// Only "@" references are looked up; any other texture value is ignored.
		if(texPath.charAt(0) == '@'){
			TextureRenderSource texSrc = getEffect().findTexture(texPath.substring(1));
			triangleStripValue.setTexSource(texSrc);
		}
	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "texture":
			setTexture(value);
			break;
		case "mask":
			// The first character is dropped without being checked, so "@mask1" and "#mask1" both
			// look up "mask1".
			TextureRenderSource maskSrc = getEffect().findTexture(value.substring(1));
			triangleStripValue.setMaskSource(maskSrc);
			break;
		}
	}

	@Override
	Object getValue() {
		return triangleStripValue;
	}
}

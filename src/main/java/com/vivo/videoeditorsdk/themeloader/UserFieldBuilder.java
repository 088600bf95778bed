/*
 * Collects the id, type and default attributes of a "userfield" element. On close it registers the
 * item with the enclosing effect under its id. Children are ignored and getValue returns null, so
 * nothing reaches the parent.
 */
package com.vivo.videoeditorsdk.themeloader;

public class UserFieldBuilder extends ItemBuilder{

	UserFieldItem userField = new UserFieldItem();
	
	@Override
	protected void addChild(ItemBuilder child) {

	}

	@Override
	void setAttribute(String key, String value) {
		switch(key){
		case "id":
			userField.setId(value);
			break;
		case "type":
			userField.setType(value);
			break;
		case "default":
			userField.setDefaultValue(value);
			break;
		}
	}

	@Override
	void endElement() {
		getEffect().addCustomEffect(userField.getId(), userField);
	}

	@Override
	Object getValue() {
		return null;
	}

}

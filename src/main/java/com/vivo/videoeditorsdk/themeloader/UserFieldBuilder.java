package com.vivo.videoeditorsdk.themeloader;

public class UserFieldBuilder extends ItemBuilder{

	UserFieldItem userField = new UserFieldItem();
	
	@Override
	protected void addChild(ItemBuilder child) {

	}

	@Override
	void setAttribute(String key, String str) {
		switch(key){
		case "id":
			userField.setId(str);
			break;
		case "type":
			userField.setType(str);
			break;
		case "default":
			userField.setDefaultValue(str);
			break;
		}
	}

	@Override
	void endElement() {
		// The field is registered on the effect under its id rather than attached to the parent,
		// so getValue returns null.
		getEffect().addCustomEffect(userField.getId(), userField);
	}

	@Override
	Object getValue() {
		return null;
	}

}

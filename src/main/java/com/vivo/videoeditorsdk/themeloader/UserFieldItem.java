/*
 * Holds one user field's id, type and default value as raw strings. setType accepts any string,
 * not only the three constants below.
 */
package com.vivo.videoeditorsdk.themeloader;

public class UserFieldItem{
	String id;
	public static String textType = "text";
	public static String typefaceType = "typeface";
	public static String colorType = "color";
	
	String type;
	String defaultValue;
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setDefaultValue(String value){
		this.defaultValue = value;
	}
}
